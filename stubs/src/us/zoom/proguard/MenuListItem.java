// Stand-in for the meeting engine (native, not available): MenuListItem, with only the members the meeting UI calls.
package us.zoom.proguard;

import java.util.List;

public class MenuListItem {
    public MenuListItem(String a0, int a1) {}
    public MenuListItem(String a0, int a1, List<IconSpanItem> a2) {}
}
