// Stand-in for the meeting engine (native, not available): CustomDataModel, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive.model;

import us.zoom.common.render.units.ZmBaseRenderUnit;

public class CustomDataModel {
    public CustomDataModel.Iterator iterator() { return null; }
    public ZmBaseRenderUnit getRenderUnit() { return null; }
    public CustomLayout getCustomLayout() { return null; }
    public static class Iterator {
        public boolean hasNext() { return false; }
        public CustomDataModel next() { return null; }
    }
}
