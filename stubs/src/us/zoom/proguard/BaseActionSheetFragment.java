// Stand-in for the meeting module's action sheets (not available): a bottom sheet listing the items
// its subclass sets on mMenuAdapter (by default in the zm_action_sheet layout); a pick goes to onActionClick, and the sheet closes when the
// pick was used.
package us.zoom.proguard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.videobox.confapp.meeting.actionsheet.ZmBaseMenuActionSheetAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import us.zoom.core.event.IUIElement;
import us.zoom.videomeetings.R;

public abstract class BaseActionSheetFragment extends BottomSheetDialogFragment implements IUIElement, View.OnClickListener {
    @SuppressWarnings("rawtypes")
    protected BaseMenuActionSheetAdapter mMenuAdapter;
    private EventTaskManager eventTaskManager;

    protected int onGetlayout() { return R.layout.zm_action_sheet; }

    /** Makes mMenuAdapter and fills it. */
    protected void initDataSet() {
        Context context = getContext();
        if (context == null) return;
        mMenuAdapter = new ZmBaseMenuActionSheetAdapter<ActionSheetEvent>(context);
        setData(context);
    }

    protected abstract void setData(Context context);

    /** A pick of item; true when it was used (the sheet then closes). */
    public abstract boolean onActionClick(Object item);

    public EventTaskManager getNonNullEventTaskManagerOrThrowException() {
        if (eventTaskManager == null) eventTaskManager = new EventTaskManager(this);
        return eventTaskManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(onGetlayout(), container, false);
        initDataSet();
        RecyclerView list = root.findViewById(R.id.menu_list);
        if (list != null && mMenuAdapter != null) {
            list.setLayoutManager(new LinearLayoutManager(root.getContext()));
            list.setAdapter(mMenuAdapter);
            mMenuAdapter.setOnRecyclerViewListener((view, position) -> {
                if (onActionClick(mMenuAdapter.getItem(position))) dismiss();
            });
        }
        return root;
    }

    /** Re-reads the items. */
    public void refresh() {
        Context context = getContext();
        if (context != null) setData(context);
    }

    @Override
    public void onClick(View v) { }
}
