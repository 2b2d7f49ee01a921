// Stand-in for the meeting engine (native, not available): MessageCardHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;
import com.belrozo.videobox.view.mm.MMMessageItem;

public class MessageCardHelper {
    public static void show(Activity a0, MMMessageItem a1) { }
}
