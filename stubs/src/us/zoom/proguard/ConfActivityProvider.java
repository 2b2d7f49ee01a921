// Stand-in for the meeting engine (native, not available): ConfActivityProvider, with only the members the meeting UI calls.
// The conference screen is the foldable conference activity.
package us.zoom.proguard;

import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

public class ConfActivityProvider {
    public static Class<?> getConfActivityClass() { return ZmFoldableConfActivity.class; }
}
