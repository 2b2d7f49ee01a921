// Stand-in for the meeting engine (native, not available): ZMGifView, with only the members the meeting UI calls.
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class ZMGifView extends AppCompatImageView {
    public ZMGifView(Context a0) { super(a0); }
    public ZMGifView(Context a0, AttributeSet a1) { super(a0, a1); }
    public void loadGif(String a0, Object a1, Object a2) { }
}
