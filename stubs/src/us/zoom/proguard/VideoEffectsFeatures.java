// Stand-in for the meeting engine (native, not available): VideoEffectsFeatures, with only the members the meeting UI calls.
package us.zoom.proguard;

public class VideoEffectsFeatures {
    public static boolean isVirtualBkgndSupported() { return false; }
    public static boolean isVideoFilterSupported() { return false; }
    public static boolean isStudioEffectSupported() { return false; }
    public static boolean is3DAvatarSupported() { return false; }
}
