// Stand-in for the meeting engine (native, not available): FragmentRouter, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

public class FragmentRouter {
    public static void show(Fragment a0, Bundle a1, boolean a2, boolean a3, int a4, boolean a5, boolean a6) { }
}
