// Stand-in for the meeting engine (native, not available): PbxAudioHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class PbxAudioHelper {
    public static String getMimeType(String a0) { return null; }
    public static boolean isVideo(String a0) { return false; }
}
