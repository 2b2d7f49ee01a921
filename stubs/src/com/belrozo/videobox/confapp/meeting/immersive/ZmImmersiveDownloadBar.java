// Stand-in for the meeting engine (native, not available): ZmImmersiveDownloadBar, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class ZmImmersiveDownloadBar extends PopupWindow {
    public ZmImmersiveDownloadBar(Context a0, int a1) { super(a0); setHeight(a1); }
    public void show(View a0) { }
    public void dismiss() { }
}
