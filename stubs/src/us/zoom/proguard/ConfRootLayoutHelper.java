// Stand-in for the meeting engine (native, not available): ConfRootLayoutHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConfRootLayoutHelper {
    public Object init(ConstraintLayout a0) { return null; }
    public void updateLayout(Object a0, Object a1) { }
}
