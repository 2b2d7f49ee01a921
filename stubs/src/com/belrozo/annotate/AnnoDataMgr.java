// Stand-in for the meeting engine (native, not available): AnnoDataMgr, with only the members the meeting UI calls.
// The part of the screen the whiteboard is drawn in.
package com.belrozo.annotate;

import android.graphics.Rect;

public class AnnoDataMgr {
    private final Rect screenRect = new Rect();

    public void setScreenRect(int left, int top, int right, int bottom) { screenRect.set(left, top, right, bottom); }
    public Rect getScreenRect() { return new Rect(screenRect); }
}
