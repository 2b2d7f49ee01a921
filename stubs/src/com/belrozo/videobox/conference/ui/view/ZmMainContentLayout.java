// Stand-in for the meeting engine (native, not available): ZmMainContentLayout, with only the members the meeting UI calls.
package com.belrozo.videobox.conference.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class ZmMainContentLayout extends FrameLayout {
    public ZmMainContentLayout(Context a0) { super(a0); }
    public ZmMainContentLayout(Context a0, AttributeSet a1) { super(a0, a1); }
    public void setContentVisible(boolean a0) { }
    public void handleRequestPermissionResult(int a0, String a1, int a2) { }
    public void onResume() { }
    public boolean onKeyDown(int a0, KeyEvent a1) { return false; }
    public boolean handleActivityResult(int a0, int a1, Intent a2) { return false; }
}
