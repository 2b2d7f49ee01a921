// Stand-in for the meeting module's action sheets (not available): a list adapter over items of
// type T; a subclass binds each item, a click is reported with its position.
package us.zoom.proguard;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ActionSheetViewHolder> {
    public interface OnRecyclerViewListener {
        void onItemClick(View view, int position);
    }

    public static class ActionSheetViewHolder extends RecyclerView.ViewHolder {
        public ActionSheetViewHolder(@NonNull View itemView) { super(itemView); }
    }

    protected final Context mContext;
    protected final List<T> mData = new ArrayList<>();
    protected OnRecyclerViewListener mListener;

    public BaseRecyclerAdapter(Context context) { mContext = context; }

    public void setData(List<? extends T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener listener) { mListener = listener; }

    protected abstract void bind(ActionSheetViewHolder holder, T item);

    @Override
    public void onBindViewHolder(@NonNull ActionSheetViewHolder holder, int position) {
        bind(holder, getItem(position));
    }

    @Override
    public int getItemCount() { return mData.size(); }
}
