// Stand-in for the meeting engine (native, not available): ConfUIPreloadUtils, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ConfUIPreloadUtils {
    public static void onConfUIShown() { }
}
