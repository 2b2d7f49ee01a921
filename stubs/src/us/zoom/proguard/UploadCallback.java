// Stand-in for the meeting engine (native, not available): UploadCallback, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface UploadCallback {
}
