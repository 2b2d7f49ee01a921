// Stand-in for the meeting engine (native, not available): ChatMainboardLite, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ChatMainboardLite extends ChatModule {
}
