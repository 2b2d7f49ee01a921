// Stand-in for the meeting engine (native, not available): CloudDocumentShareHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class CloudDocumentShareHelper {
    public static void reset() { }
}
