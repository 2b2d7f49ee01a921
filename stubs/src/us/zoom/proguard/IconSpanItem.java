// Stand-in for the meeting engine (native, not available): IconSpanItem, with only the members the meeting UI calls.
package us.zoom.proguard;

public class IconSpanItem {
    public IconSpanItem(String a0, int a1, int a2, int a3) {}
}
