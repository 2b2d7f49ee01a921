/*
 * Shows the activity_components layout and nothing else; viewCache starts as an empty
 * insertion-ordered map that the code here never reads or writes.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ComponentsActivity extends AppCompatActivity {

    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_components);
    }

}
