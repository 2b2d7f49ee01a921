// Stand-in for the meeting engine (native, not available): KeyboardUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.app.Activity;
import android.view.View;

public class KeyboardUtils {
    public static void hideSoftKeyboard(Activity a0, View a1) { }
}
