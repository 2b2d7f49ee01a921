// Stand-in for the meeting engine (native, not available): CloudAnnoHelper, with only the members the meeting UI calls.
// Releasing ends the annotation session.
package us.zoom.proguard;

import com.belrozo.annotate.ZmAnnotationMgr;

public class CloudAnnoHelper {
    public static void release() { ZmAnnotationMgr.stop(); }
}
