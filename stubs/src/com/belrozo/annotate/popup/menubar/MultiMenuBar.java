// Stand-in for the meeting module's annotation menu bars (not available): the contextual bar of a
// multiple selection: its colour (or "colourful" for mixed colours) and grouping.
package com.belrozo.annotate.popup.menubar;

import android.content.Context;

import us.zoom.videomeetings.R;

public class MultiMenuBar extends CommonSimpleMenuBar {
    protected boolean mColorful;
    protected boolean mGroupEnable;
    protected boolean mGroup;

    public MultiMenuBar(Context context) { super(context); }

    @Override
    protected int getLayoutId() { return R.layout.zm_whiteboard_multi_menu; }

    public void changeToColorful() {
        mColorful = true;
        if (mIvColor != null) mIvColor.setShowDrawable(R.drawable.zm_ic_whiteboard_color_colorful);
    }

    @Override
    public void setShowColor(int color) {
        mColorful = false;
        super.setShowColor(color);
    }

    public void setGroupEnable(boolean enable) { mGroupEnable = enable; }
    public void setGroupState(boolean group) { mGroup = group; }
}
