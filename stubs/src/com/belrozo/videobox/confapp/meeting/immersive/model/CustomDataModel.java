// Stand-in for the meeting engine (native, not available): CustomDataModel, with only the members the meeting UI calls.
// A part of the immersive scene's data: the scene's layout (its templates) and the parts inside
// it, each with the render unit that draws it (the stand-in draws none).
package com.belrozo.videobox.confapp.meeting.immersive.model;

import java.util.ArrayList;
import java.util.List;

import us.zoom.common.render.units.ZmBaseRenderUnit;

public class CustomDataModel {
    private final CustomLayout customLayout = new CustomLayout();
    protected final List<CustomDataModel> children = new ArrayList<>();

    public CustomDataModel.Iterator iterator() { return new Iterator(children); }
    public ZmBaseRenderUnit getRenderUnit() { return null; }
    public CustomLayout getCustomLayout() { return customLayout; }

    public static class Iterator {
        private final List<CustomDataModel> items;
        private int next;

        Iterator(List<CustomDataModel> items) { this.items = new ArrayList<>(items); }

        public boolean hasNext() { return next < items.size(); }
        public CustomDataModel next() { return items.get(next++); }
    }
}
