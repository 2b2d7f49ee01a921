// Stand-in for the meeting engine (native, not available): EmojiCountItem, with only the members the meeting UI calls.
package us.zoom.proguard;

public class EmojiCountItem {
}
