// Stand-in for the meeting engine (native, not available): ZmBaseConfComponent, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.component;

import android.os.Bundle;
import com.belrozo.videobox.ConfActivity;
import us.zoom.proguard.ZmAbsVideoSceneMgr;

public abstract class ZmBaseConfComponent {
    public ConfActivity mContext;
    public ZmBaseConfComponent(ConfActivity a0) { mContext = a0; }
    public ZmAbsVideoSceneMgr getAbsVideoSceneMgr() { return null; }
    public boolean isInShareVideoScene() { return false; }
    public void onActivityCreate(Bundle a0) { }
    public void onActivityDestroy() { }
    public void onActivityPause() { }
    public void onActivityResume() { }
    public void onActivityStop() { }
    public void onModeViewChanged(ZMConfEnumViewMode a0) { }
    public void onSaveInstanceState(Bundle a0) { }
}
