/*
 * Shows a reader guide in a ViewFlipper. The first button moves to the next page and the second
 * closes the screen.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;

public class ReaderScreenOverlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_screen_overlay);

        final ViewFlipper readerGuideLineFlipper = (ViewFlipper) findViewById(R.id.readerGuidelineFlipper);
        final Button gotItButton1 = (Button) findViewById(R.id.guideLineGotItButton);
        Button gotItButton2 = (Button) findViewById(R.id.guideLineGotItButton2);

        gotItButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the flipper to its next child view; showNext wraps back to the first child
                // after the last one.
                readerGuideLineFlipper.showNext();
            }
        });

        gotItButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Returning true lets the menu be shown, but no items are added to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
}
