// Stand-in for the meeting engine (native, not available): SortHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

public class SortHelper {
    public static int getSortType() { return 0; }
}
