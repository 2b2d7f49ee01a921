// Stand-in for the meeting module's annotation popups (not available): the fill colour popup, a
// colour grid with a seek bar for the fill alpha.
package com.belrozo.annotate.popup.menupopup;

import android.content.Context;
import android.widget.SeekBar;

import us.zoom.videomeetings.R;

public class ShapeColorFillPopup extends MenuListPopup {
    public static final int SEEKBAR_ENABLE = R.drawable.zm_seekbar_thumb_enable;
    public static final int SEEKBAR_DISENABLE = R.drawable.zm_seekbar_thumb_disable;

    private final SeekBar seekBar;

    public ShapeColorFillPopup(Context context, int spanCount, ColorShadowAdapter adapter, SeekBar.OnSeekBarChangeListener seekListener) {
        super(context, spanCount, adapter);
        seekBar = new SeekBar(context);
        seekBar.setMax(0xFF);
        seekBar.setOnSeekBarChangeListener(seekListener);
        root.addView(seekBar);
    }

    public SeekBar getSeekBar() { return seekBar; }
    public void setSeekBarProgress(int progress) { seekBar.setProgress(progress); }
}
