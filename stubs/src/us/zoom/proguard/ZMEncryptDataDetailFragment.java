// Stand-in for the meeting engine (native, not available): ZMEncryptDataDetailFragment, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.fragment.app.Fragment;

public class ZMEncryptDataDetailFragment {
    public static void launch(Fragment a0, int a1, Object a2) { }
    public static void launchAsChild(Fragment a0, int a1, Object a2) { }
}
