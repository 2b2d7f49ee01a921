// Stand-in for the meeting engine (native, not available): ZmMyselfHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class ZmMyselfHelper {
    public static CmmUser getMyself() { return null; }
}
