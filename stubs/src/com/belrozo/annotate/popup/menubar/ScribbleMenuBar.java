// Stand-in for the meeting module's annotation menu bars (not available): the contextual bar of a
// selected scribble, its colour and pen thickness.
package com.belrozo.annotate.popup.menubar;

import android.content.Context;

import us.zoom.videomeetings.R;

public class ScribbleMenuBar extends CommonSimpleMenuBar {
    protected int mThickness;

    public ScribbleMenuBar(Context context) { super(context); }

    @Override
    protected int getLayoutId() { return R.layout.zm_whiteboard_scribble_menu; }

    public void setThickness(int thickness) { mThickness = thickness; }

    public int getThickness() { return mThickness; }
}
