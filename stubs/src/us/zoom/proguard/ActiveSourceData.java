// Stand-in for the meeting engine (native, not available): ActiveSourceData, with only the members the meeting UI calls.
package us.zoom.proguard;

public class ActiveSourceData {
    public ActiveSourceData(String a0, long a1) {}
}
