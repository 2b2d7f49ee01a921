// Stand-in for the meeting engine (native, not available): ContentRouter, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

public class ContentRouter {
    public static void show(FragmentManager a0, String a1, Bundle a2, boolean a3, boolean a4, boolean a5, int a6, boolean a7, boolean a8) { }
}
