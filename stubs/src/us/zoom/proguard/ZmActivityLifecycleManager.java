// Stand-in for the meeting engine (native, not available): ZmActivityLifecycleManager, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Intent;
import android.os.Bundle;
import com.belrozo.videobox.conference.context.ZmContextGroupSessionType;
import us.zoom.uicommon.activity.ZMActivity;

public class ZmActivityLifecycleManager {
    private static final ZmActivityLifecycleManager INSTANCE = new ZmActivityLifecycleManager();
    public static ZmActivityLifecycleManager getInstance() { return INSTANCE; }
    public Object onActivityResult(ZMActivity a0, int a1, int a2, Intent a3) { return null; }
    public Object onActivityDestroy(ZMActivity a0) { return null; }
    public Object onActivityPause(ZMActivity a0) { return null; }
    public Object onActivityRestoreInstanceState(ZMActivity a0, Bundle a1) { return null; }
    public Object onActivityResume(ZMActivity a0) { return null; }
    public Object onActivitySaveInstanceState(ZMActivity a0, Bundle a1) { return null; }
    public Object onActivityStart(ZMActivity a0) { return null; }
    public Object onActivityStop(ZMActivity a0) { return null; }
    public Object onActivityCreate(ZMActivity a0, ZmContextGroupSessionType a1, Object a2) { return null; }
}
