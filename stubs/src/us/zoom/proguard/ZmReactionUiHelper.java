// Stand-in for the meeting engine (native, not available): ZmReactionUiHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmReactionUiHelper {
    public static void onReactionPanelClicked() { }
}
