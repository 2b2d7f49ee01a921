// Stand-in for the meeting engine (native, not available): PanelInflateUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import us.zoom.uicommon.activity.ZMActivity;

public class PanelInflateUtils {
    public static ViewGroup inflatePanel(ZMActivity a0, ConstraintLayout a1, int a2, int a3) { return null; }
    public static void removePanel(ConstraintLayout a0, int a1) { }
}
