// Stand-in for the meeting engine (native, not available): ForwardPicker, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.util.ArrayList;

public class ForwardPicker {
    public static void show(FragmentManager a0, ArrayList<String> a1, String a2, String a3, Fragment a4, int a5) { }
}
