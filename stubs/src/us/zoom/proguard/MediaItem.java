// Stand-in for the meeting engine (native, not available): MediaItem, with only the members the meeting UI calls.
package us.zoom.proguard;

public interface MediaItem {
    int mediaType();
}
