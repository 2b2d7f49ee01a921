// Stand-in for the meeting engine (native, not available): MessageCardTabletHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;
import com.belrozo.videobox.view.mm.MMMessageItem;

public class MessageCardTabletHelper {
    public static void show(FragmentManager a0, MMMessageItem a1) { }
}
