// Stand-in for the meeting engine (native, not available): ZmHostUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.CmmUser;

public class ZmHostUtils {
    /** Whether the user this app joined as is the meeting's host. */
    public static boolean isHost() {
        CmmUser myself = ConfController.getInstance().getConfInst().getMyself();
        return myself != null && myself.isHost();
    }
}
