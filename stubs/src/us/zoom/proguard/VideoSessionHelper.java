// Stand-in for the meeting engine (native, not available): VideoSessionHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.confapp.VideoSessionMgr;

public class VideoSessionHelper {
    public static VideoSessionMgr getVideoSessionMgr() { return null; }
}
