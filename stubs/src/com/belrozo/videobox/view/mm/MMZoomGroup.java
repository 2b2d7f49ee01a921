// Stand-in for the meeting engine (native, not available): MMZoomGroup, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import com.belrozo.videobox.ptapp.mm.ZoomGroup;

public class MMZoomGroup {
    public boolean e2e;
    public String groupId;
    public static MMZoomGroup initWithZoomGroup(ZoomGroup a0) { MMZoomGroup g = new MMZoomGroup(); g.groupId = a0.getGroupId(); g.e2e = a0.isE2E(); return g; }
    public String getGroupId() { return groupId; }
    public boolean isE2E() { return e2e; }
}
