// Stand-in for the meeting engine's effect support check (native, not available): this device
// can show virtual backgrounds and video filters; studio effects and 3D avatars need models the
// stand-in doesn't have.
package us.zoom.proguard;

public class VideoEffectsFeatures {
    public static boolean isVirtualBkgndSupported() { return true; }
    public static boolean isVideoFilterSupported() { return true; }
    public static boolean isStudioEffectSupported() { return false; }
    public static boolean is3DAvatarSupported() { return false; }
}
