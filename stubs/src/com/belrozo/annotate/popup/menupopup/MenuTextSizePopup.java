// Stand-in for the meeting module's annotation popups (not available): the text size popup, one
// row per size; a pick reports the size.
package com.belrozo.annotate.popup.menupopup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.zoom.videomeetings.R;

public class MenuTextSizePopup extends PopupWindow {
    public static final int SIZE_MIX_DRAWABLE = R.drawable.zm_ic_whiteboard_text_size_mix;

    public interface OnPopupFuncSelectedListener {
        void onPopupFuncSelect(int type, int size);
    }

    /** A size as shown (showSize) and as sent to the engine (size). */
    public static class SizePopupModel {
        private final int showSize;
        private final int size;

        public SizePopupModel(int showSize, int size) {
            this.showSize = showSize;
            this.size = size;
        }

        public int getShowSize() { return showSize; }
        public int getSize() { return size; }
    }

    private final LinearLayout root;
    private final List<TextView> rows = new ArrayList<>();
    private final List<SizePopupModel> data = new ArrayList<>();
    private OnPopupFuncSelectedListener listener;

    public MenuTextSizePopup(Context context) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    public void setData(List<SizePopupModel> list) {
        data.clear();
        data.addAll(list);
        root.removeAllViews();
        rows.clear();
        for (SizePopupModel model : list) {
            TextView row = new TextView(root.getContext());
            row.setText(String.valueOf(model.getSize()));
            row.setOnClickListener(v -> {
                setSelectedValue(model.getSize());
                if (listener != null) listener.onPopupFuncSelect(0, model.getSize());
            });
            rows.add(row);
            root.addView(row);
        }
    }

    public void setListener(OnPopupFuncSelectedListener listener) { this.listener = listener; }

    public void setSelectedValue(int size) {
        for (int i = 0; i < rows.size(); i++) rows.get(i).setSelected(data.get(i).getSize() == size);
    }

    public void showMenubarPopup(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
