// Stand-in for the meeting engine (native, not available): ZmImmersiveMgr, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive;

import androidx.fragment.app.Fragment;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomDataModel;

public class ZmImmersiveMgr {
    private static final ZmImmersiveMgr INSTANCE = new ZmImmersiveMgr();
    public static ZmImmersiveMgr getInstance() { return INSTANCE; }
    public boolean isInImmersiveShareFragment() { return false; }
    public CustomDataModel getDataMgr() { return null; }
    public Object setCurrentResumedFragment(Object a0) { return null; }
    public Object setCurrentResumedFragment(Fragment a0) { return null; }
}
