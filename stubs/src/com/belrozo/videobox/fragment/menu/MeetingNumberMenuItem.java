// Stand-in for the meeting module's menu rows (not available): a row of a meeting number's menu.
package com.belrozo.videobox.fragment.menu;

import us.zoom.proguard.ContextMenuItem;

public class MeetingNumberMenuItem extends ContextMenuItem {
    public MeetingNumberMenuItem(String label, int action) { super(label, action); }
}
