// Stand-in for the meeting module's annotation popups (not available): the text alignment popup,
// three horizontal (start, centre, end) and three vertical (top, middle, bottom) choices.
package com.belrozo.annotate.popup.menupopup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import us.zoom.videomeetings.R;

public class AlignPopup extends PopupWindow {
    public static final int TYPE_HORIZONTAL = 0;
    public static final int TYPE_VERTICAL = 1;
    public static final int ALIGN_START_RESOURCE_ID = R.drawable.zm_ic_whiteboard_align_start;
    private static final int[] HOR_RES = {R.drawable.zm_ic_whiteboard_align_start, R.drawable.zm_ic_whiteboard_align_center, R.drawable.zm_ic_whiteboard_align_end};
    private static final int[] VER_RES = {R.drawable.zm_ic_whiteboard_align_top, R.drawable.zm_ic_whiteboard_align_middle, R.drawable.zm_ic_whiteboard_align_bottom};

    private final ImageView[] hor = new ImageView[3];
    private final ImageView[] ver = new ImageView[3];
    private MenuListPopup.OnPopupFuncSelectedListener listener;

    public AlignPopup(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            hor[i] = item(context, root, HOR_RES[i], i, TYPE_HORIZONTAL);
        }
        for (int i = 0; i < 3; i++) {
            ver[i] = item(context, root, VER_RES[i], i, TYPE_VERTICAL);
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    private ImageView item(Context context, LinearLayout root, int res, int align, int type) {
        ImageView v = new ImageView(context);
        v.setImageResource(res);
        v.setOnClickListener(x -> {
            if (type == TYPE_HORIZONTAL) setCurrentHorAlign(align); else setCurrentVerAlign(align);
            if (listener != null) listener.onPopupFuncSelect(align, type);
        });
        root.addView(v);
        return v;
    }

    /** The toolbar icon for a horizontal alignment, or -1 for one that has none. */
    public static int getToolbarResIdByAligh(int align) {
        return align >= 0 && align < HOR_RES.length ? HOR_RES[align] : -1;
    }

    public static boolean isHorizontal(int type) { return type == TYPE_HORIZONTAL; }
    public static boolean isVertical(int type) { return type == TYPE_VERTICAL; }

    public void setListener(MenuListPopup.OnPopupFuncSelectedListener listener) { this.listener = listener; }

    public void setCurrentHorAlign(int align) {
        for (int i = 0; i < 3; i++) hor[i].setSelected(i == align);
    }

    public void setCurrentVerAlign(int align) {
        for (int i = 0; i < 3; i++) ver[i].setSelected(i == align);
    }

    public void showMenubarPopup(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
