// Stand-in for the meeting module's annotation popups (not available): the shape picker, one item
// per shape tool; a pick reports the tool's AnnoToolType ordinal.
package com.belrozo.annotate.popup.toolbarpopup;

import android.content.Context;

import com.belrozo.annotate.AnnoToolType;
import com.belrozo.annotate.popup.menupopup.ColorShadowAdapter;
import com.belrozo.annotate.popup.menupopup.CommonPopupModel;
import com.belrozo.annotate.popup.menupopup.MenuListPopup;

import java.util.ArrayList;
import java.util.List;

import us.zoom.videomeetings.R;

public class ShapePopup extends MenuListPopup {
    public ShapePopup(Context context) {
        super(context, 4, new ColorShadowAdapter(new ArrayList<>(), false, 0));
        List<CommonPopupModel> shapes = new ArrayList<>();
        shapes.add(new CommonPopupModel(AnnoToolType.ANNO_TOOL_TYPE_RECTANGLE.ordinal(), R.drawable.zm_ic_whiteboard_shape_rectangle, 0));
        shapes.add(new CommonPopupModel(AnnoToolType.ANNO_TOOL_TYPE_OVAL.ordinal(), R.drawable.zm_ic_whiteboard_shape_oval, 0));
        shapes.add(new CommonPopupModel(AnnoToolType.ANNO_TOOL_TYPE_LINE.ordinal(), R.drawable.zm_ic_whiteboard_shape_line, 0));
        shapes.add(new CommonPopupModel(AnnoToolType.ANNO_TOOL_TYPE_ARROW.ordinal(), R.drawable.zm_ic_whiteboard_shape_arrow, 0));
        setData(shapes);
    }
}
