// Stand-in for the meeting engine (native, not available): SimpleZoomMessengerUIListener, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.GroupAction;

public class SimpleZoomMessengerUIListener implements IZoomMessengerUIListener {
    public void onGroupAction(int a0, GroupAction a1, String a2) { }
}
