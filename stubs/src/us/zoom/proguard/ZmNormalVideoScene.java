// Stand-in for the meeting engine (native, not available): ZmNormalVideoScene, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ZmNormalVideoScene extends VideoScene {
    public void onThumbnailClicked() { }
}
