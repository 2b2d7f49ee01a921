// Stand-in for the meeting module's annotation menu bars (not available): the base of the
// contextual menu bars, a popup window holding the bar's layout and its colour swatch and popup.
package com.belrozo.annotate.popup.menubar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belrozo.annotate.AnnoUIControllerMgr;
import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.popup.icon.ShapeIconView;
import com.belrozo.annotate.popup.menupopup.ColorShadowAdapter;
import com.belrozo.annotate.popup.menupopup.CommonPopupModel;
import com.belrozo.annotate.popup.menupopup.MenuListPopup;

import java.util.ArrayList;
import java.util.List;

import us.zoom.videomeetings.R;

public abstract class CommonSimpleMenuBar extends PopupWindow implements View.OnClickListener {
    /** Colour, icon and description of each swatch a colour popup offers. */
    public static final int[][] sColorList = {
            {0xFF000000, R.color.zm_anno_color_black, R.string.zm_anno_color_black},
            {0xFFE02828, R.color.zm_anno_color_red, R.string.zm_anno_color_red},
            {0xFFFFBF39, R.color.zm_anno_color_yellow, R.string.zm_anno_color_yellow},
            {0xFF2BA146, R.color.zm_anno_color_green, R.string.zm_anno_color_green},
            {0xFF0E72ED, R.color.zm_anno_color_blue, R.string.zm_anno_color_blue},
            {0xFF252A30, R.color.zm_anno_color_dark, R.string.zm_anno_color_dark},
    };

    protected int mColor;
    protected int showLocX;
    protected int showLocY;
    protected ShapeIconView mIvColor;
    protected MenuListPopup mColorPopup;

    public CommonSimpleMenuBar(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(shouldDismissWhenTouchOutSide());
        mIvColor = content.findViewById(R.id.ivColor);
        if (mIvColor != null) {
            mIvColor.setBaseDrawableWithResId(getColorBgDrawable());
            mIvColor.setOnClickListener(this);
        }
    }

    protected abstract int getLayoutId();

    protected int getColorBgDrawable() { return R.drawable.zm_ic_whiteboard_shape_color_fill; }

    protected boolean shouldDismissWhenTouchOutSide() { return true; }

    protected int getColorPopupSpanCount() { return sColorList.length; }

    protected List<CommonPopupModel> getColorLists() {
        List<CommonPopupModel> list = new ArrayList<>();
        for (int[] item : sColorList) list.add(new CommonPopupModel(item[0], item[1], item[2]));
        return list;
    }

    /** The swatches as the colour popups show them: the same colours, with their shadow icons. */
    protected List<CommonPopupModel> getShadowColorLists() { return getColorLists(); }

    protected int getColorPopupShowColor() { return mColor; }

    protected void onColorPopupSelected(int color) {
        setShowColor(color);
        if (mColorPopup != null) mColorPopup.dismiss();
    }

    public AnnoUIControllerMgr getAnnoUIControllerMgr() {
        ZmAnnotationInstance instance = ZmAnnotationMgr.getInstance();
        return instance == null ? null : instance.getAnnoUIControllerMgr();
    }

    public void setShowColor(int color) {
        mColor = color;
        if (mIvColor != null) mIvColor.setShowColor(color);
    }

    /** Shows color on icon, and marks it in popup. */
    protected void setShowColor(MenuListPopup popup, ShapeIconView icon, int color) {
        if (icon != null) icon.setShowColor(color);
        if (popup != null) popup.setSelectedValue(color);
    }

    protected void showColorPopup(Context context, View anchor, int color) {
        if (mColorPopup == null) {
            mColorPopup = new MenuListPopup(context, getColorPopupSpanCount(), new ColorShadowAdapter(new ArrayList<>(), true, 0));
            mColorPopup.setData(getShadowColorLists());
            mColorPopup.setListener((value, type) -> onColorPopupSelected(value));
        }
        mColorPopup.setSelectedValue(color);
        mColorPopup.showMenubarPopup(anchor, showLocX, showLocY);
    }

    public void showMenubarPopup(View anchor, int x, int y) {
        showLocX = x;
        showLocY = y;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v == mIvColor) showColorPopup(v.getContext(), v, getColorPopupShowColor());
    }
}
