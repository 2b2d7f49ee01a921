// Stand-in for the meeting engine (native, not available): ZmMyselfHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class ZmMyselfHelper {
    /** The user this app joined the meeting as; null outside a meeting. */
    public static CmmUser getMyself() { return ConfController.getInstance().getConfInst().getMyself(); }
}
