// Stand-in for the meeting engine (native, not available): MessageOpenHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.view.mm.MMMessageItem;
import us.zoom.uicommon.activity.ZMActivity;

public class MessageOpenHelper {
    public static void show(ZMActivity a0, MMMessageItem a1) { }
}
