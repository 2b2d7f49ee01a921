// Stand-in for the meeting engine (native, not available): ZmCloudWhiteBoardToolbar, with only the members the meeting UI calls.
// The whiteboard's tools: a shape picked from the shape popup or the text tool becomes the tool in
// use; Save exports the page to the album; Close closes the whiteboard.
package com.belrozo.annotate.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrozo.annotate.AnnoToolType;
import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.data.ZmAnnoUtils;
import com.belrozo.annotate.popup.toolbarpopup.ShapePopup;

import us.zoom.proguard.CloudAnnoController;
import us.zoom.videomeetings.R;

public class ZmCloudWhiteBoardToolbar extends LinearLayout {
    private ShapePopup shapePopup;

    public ZmCloudWhiteBoardToolbar(Context a0) { super(a0); }
    public ZmCloudWhiteBoardToolbar(Context a0, AttributeSet a1) { super(a0, a1); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        onClick(R.id.btnWbShapes, this::showShapes);
        onClick(R.id.btnWbText, v -> setTool(AnnoToolType.ANNO_TOOL_TYPE_TEXTBOX.ordinal()));
        onClick(R.id.btnWbSave, v -> ZmAnnoUtils.notifyToSave());
        onClick(R.id.btnWbClose, v -> CloudAnnoController.cancelDoc());
    }

    private void onClick(int id, View.OnClickListener listener) {
        View button = findViewById(id);
        if (button != null) button.setOnClickListener(listener);
    }

    private void showShapes(View anchor) {
        if (shapePopup == null) {
            shapePopup = new ShapePopup(getContext());
            shapePopup.setListener((type, extra) -> {
                setTool(type);
                shapePopup.dismiss();
            });
        }
        shapePopup.showMenubarPopup(anchor, 0, 0);
    }

    public ShapePopup getShapePopup() { return shapePopup; }

    private static void setTool(int type) {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        if (instance != null) instance.getAnnoUIControllerMgr().setAnnoTool(type);
    }

    /** Back to selecting objects (after a note was made with one tap). */
    public void switchToSelectMode() { setTool(AnnoToolType.ANNO_TOOL_TYPE_PICKER.ordinal()); }
}
