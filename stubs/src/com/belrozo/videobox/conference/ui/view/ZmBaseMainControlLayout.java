// Stand-in for the meeting engine (native, not available): ZmBaseMainControlLayout, with only the members the meeting UI calls.
package com.belrozo.videobox.conference.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import us.zoom.proguard.ConfPaddings;
import us.zoom.proguard.ConfUIStatus;
import us.zoom.uicommon.activity.ZMActivity;

public class ZmBaseMainControlLayout extends FrameLayout {
    public ZmBaseMainControlLayout(Context a0) { super(a0); }
    public ZmBaseMainControlLayout(Context a0, AttributeSet a1) { super(a0, a1); }
    public void setConnectingVisible(boolean a0) { }
    public void updateUIStatus(ZMActivity a0, ConfUIStatus a1, boolean a2) { }
    public boolean handleRequestPermissionResult(int a0, String a1, int a2) { return false; }
    public void setPaddings(ConfPaddings a0) { }
    public void onStart() { }
    public void onStop() { }
    /**
     * Returns false for every key, skipping View.onKeyDown, which would press an enabled clickable
     * layout on confirm keys.
     */
    public boolean onKeyDown(int a0, KeyEvent a1) { return false; }
    public boolean handleActivityResult(int a0, int a1, Intent a2) { return false; }
}
