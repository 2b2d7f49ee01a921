// Stand-in for the meeting engine (native, not available): FoldableUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

import androidx.window.layout.WindowLayoutInfo;

public class FoldableUtils {
    public static WindowLayoutInfo createMockWindowLayoutInfo(Object a0, Boolean a1) { return null; }
}
