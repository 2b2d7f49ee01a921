// Stand-in for the meeting engine (native, not available): VideoEffectsRestrictions, with only the members the meeting UI calls.
package us.zoom.proguard;

public class VideoEffectsRestrictions {
    private static final VideoEffectsRestrictions INSTANCE = new VideoEffectsRestrictions();
    public static VideoEffectsRestrictions getInstance() { return INSTANCE; }
    public boolean isRestricted() { return false; }
}
