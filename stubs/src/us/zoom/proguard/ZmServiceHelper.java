// Stand-in for the meeting engine (native, not available): ZmServiceHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.ConfService;

public class ZmServiceHelper {
    public static void doServiceAction(Object a0, String a1, Object a2, Class<ConfService> a3) { }
}
