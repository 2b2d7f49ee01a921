// Stand-in for the meeting engine (native, not available): ZmPipProxyMgr, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyOwnerType;
import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyType;

public class ZmPipProxyMgr {
    private static final ZmPipProxyMgr INSTANCE = new ZmPipProxyMgr();
    public static ZmPipProxyMgr getInstance() { return INSTANCE; }
    public Object switchScene(ZmViewPipProxyOwnerType a0, ZmViewPipProxyType a1, int a2) { return null; }
}
