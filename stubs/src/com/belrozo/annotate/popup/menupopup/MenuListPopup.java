// Stand-in for the meeting module's annotation popups (not available): a popup window listing the
// items of a ColorShadowAdapter in a grid; a pick reports the item's value to the listener.
package com.belrozo.annotate.popup.menupopup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MenuListPopup extends PopupWindow {
    public interface OnPopupFuncSelectedListener {
        void onPopupFuncSelect(int type, int extra);
    }

    protected final LinearLayout root;
    protected final ColorShadowAdapter adapter;
    protected OnPopupFuncSelectedListener listener;

    public MenuListPopup(Context context, int spanCount, ColorShadowAdapter adapter) {
        super(context);
        this.adapter = adapter;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, Math.max(1, spanCount)));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.setOnItemClickListener(item -> {
            if (listener != null) listener.onPopupFuncSelect(item.getValue(), adapter.getType());
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    protected boolean isColorItem() { return false; }

    public void setData(List<CommonPopupModel> data) { adapter.setData(data); }
    public void setListener(OnPopupFuncSelectedListener listener) { this.listener = listener; }
    public void setSelectedValue(int value) { adapter.setSelectedValue(value); }

    public void showMenubarPopup(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
