// Stand-in for the meeting engine (native, not available): ShareToChatHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.FragmentManager;
import java.util.ArrayList;

public class ShareToChatHelper {
    public static void show(FragmentManager a0, ArrayList<String> a1, Object a2, String a3, String a4, String a5, Object a6, int a7) { }
}
