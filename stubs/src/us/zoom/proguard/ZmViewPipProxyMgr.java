// Stand-in for the meeting engine (native, not available): ZmViewPipProxyMgr, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyOwnerType;
import com.belrozo.videobox.conference.model.pip.ZmViewPipProxyType;

public class ZmViewPipProxyMgr {
    private static final ZmViewPipProxyMgr INSTANCE = new ZmViewPipProxyMgr();
    public static ZmViewPipProxyMgr getInstance() { return INSTANCE; }
    public Object setVisibility(ZmViewPipProxyOwnerType a0, ZmViewPipProxyType a1, int a2) { return null; }
}
