// Stand-in for the meeting engine (native, not available): ZmRemoteControlHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.widget.ImageButton;
import android.widget.ImageView;
import com.belrozo.videobox.ConfActivity;

public class ZmRemoteControlHelper {
    public static boolean isInRemoteControlMode(ZmAbsVideoSceneMgr a0) { return false; }
    public static void updateRemoteControlButton(ConfActivity a0, ImageView a1) { }
    public static void updateRemoteControlButton(ConfActivity a0, ImageButton a1) { }
}
