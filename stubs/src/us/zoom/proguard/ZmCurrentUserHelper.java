// Stand-in for the meeting engine (native, not available): ZmCurrentUserHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class ZmCurrentUserHelper {
    /** The user this app joined the meeting as; null outside a meeting. */
    public static CmmUser getCurrentUser() { return ConfController.getInstance().getConfInst().getMyself(); }
}
