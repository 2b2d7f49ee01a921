// Stand-in for the meeting module's menu rows (not available): a row of a link's menu.
package com.belrozo.videobox.fragment.menu;

import us.zoom.proguard.ContextMenuItem;

public class LinkMenuItem extends ContextMenuItem {
    public LinkMenuItem(String label, int action) { super(label, action); }
}
