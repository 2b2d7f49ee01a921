// Stand-in for the meeting engine (native, not available): ZMConfComponentMgr, with only the members the meeting UI calls.
// It holds the components of the conference screen in front (its share component).
package com.belrozo.videobox.confapp.component;

import android.content.Intent;

import com.belrozo.videobox.ConfActivity;

import us.zoom.proguard.ZmShareVideoScene;

public class ZMConfComponentMgr {
    private static final ZMConfComponentMgr INSTANCE = new ZMConfComponentMgr();
    public static ZMConfComponentMgr getInstance() { return INSTANCE; }
    private ZmConfShareComponentInVideobox shareComponent;

    public ZmConfShareComponentInVideobox getConfShareComponentInVideobox() { return shareComponent; }

    public void onConfActivityCreate(ConfActivity activity) {
        shareComponent = new ZmConfShareComponentInVideobox(activity);
        shareComponent.onActivityCreate(null);
    }

    public void onConfActivityDestroy(ConfActivity activity) {
        if (shareComponent == null || shareComponent.mContext != activity) return;
        shareComponent.onActivityDestroy();
        shareComponent = null;
    }
    public void onShareEdit(boolean a0) { }
    public Object stopShare() { return null; }
    public Object sinkShareUserSendingStatus(int a0, long a1) { return null; }
    public Object sinkInMuteVideo(boolean a0) { return null; }
    public Object shareByPathExtension(String a0, boolean a1) { return null; }
    public Object refreshAudioSharing(boolean a0) { return null; }
    public ZmShareVideoScene getShareVideoScene() { return null; }
    public Object onBeforeRemoteControlEnabled(boolean a0) { return null; }
    public Object showShareSheet() { return null; }
    public Object startShareWebview(String a0) { return null; }
    public Object startShareScreen(Intent a0) { return null; }
}
