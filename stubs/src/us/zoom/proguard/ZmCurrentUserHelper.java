// Stand-in for the meeting engine (native, not available): ZmCurrentUserHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class ZmCurrentUserHelper {
    public static CmmUser getCurrentUser() { return null; }
}
