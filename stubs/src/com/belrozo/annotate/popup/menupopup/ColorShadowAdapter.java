// Stand-in for the meeting module's annotation popups (not available): the list of colour items a
// popup shows; the selected one is marked, a click reports its value.
package com.belrozo.annotate.popup.menupopup;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ColorShadowAdapter extends RecyclerView.Adapter<ColorShadowAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(CommonPopupModel item);
    }

    private final List<CommonPopupModel> items = new ArrayList<>();
    private final boolean showShadow;
    private final int type;
    private int selectedValue;
    private OnItemClickListener listener;

    public ColorShadowAdapter(List<CommonPopupModel> items, boolean showShadow, int type) {
        this.items.addAll(items);
        this.showShadow = showShadow;
        this.type = type;
    }

    public void setData(List<CommonPopupModel> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setSelectedValue(int value) {
        selectedValue = value;
        notifyDataSetChanged();
    }

    public int getSelectedValue() { return selectedValue; }
    public int getType() { return type; }
    public boolean isShowShadow() { return showShadow; }
    public void setOnItemClickListener(OnItemClickListener l) { listener = l; }
    public CommonPopupModel getItem(int position) { return items.get(position); }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // each swatch a 40dp square: a colour item's drawable has no size of its own
        ImageView swatch = new ImageView(parent.getContext());
        int side = Math.round(40 * parent.getResources().getDisplayMetrics().density);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        swatch.setPadding(side / 10, side / 10, side / 10, side / 10);
        return new Holder(swatch);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CommonPopupModel item = items.get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(item.getSrcResId());
        view.setSelected(item.getValue() == selectedValue);
        // the picked swatch framed in grey
        view.setBackgroundColor(item.getValue() == selectedValue ? 0xFF7A7A7A : 0);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item);
        });
    }

    @Override
    public int getItemCount() { return items.size(); }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull ImageView itemView) { super(itemView); }
    }
}
