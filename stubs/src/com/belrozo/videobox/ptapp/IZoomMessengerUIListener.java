// Stand-in for the meeting engine (native, not available): IZoomMessengerUIListener, with only the members the meeting UI calls.
package com.belrozo.videobox.ptapp;

import com.belrozo.videobox.ptapp.mm.GroupAction;

public interface IZoomMessengerUIListener {
    void onGroupAction(int a0, GroupAction a1, String a2);
}
