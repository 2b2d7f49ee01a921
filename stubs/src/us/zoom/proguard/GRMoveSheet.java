// Stand-in for the meeting module's breakout room sheet (not available): joins the breakout room,
// or leaves it for the main meeting.
package us.zoom.proguard;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.confapp.gr.GRMgr;

import java.util.ArrayList;

import us.zoom.videomeetings.R;

public class GRMoveSheet extends BaseActionSheetFragment {
    private static final String TAG = GRMoveSheet.class.getName();
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_LEAVE = 2;

    public static void show(FragmentManager fm) {
        if (ZmFragmentShowHelper.shouldShow(fm, TAG, null)) new GRMoveSheet().show(fm, TAG);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void setData(Context context) {
        if (mMenuAdapter == null) return;
        int textColor = context.getResources().getColor(R.color.zm_v2_txt_primary);
        ArrayList<ActionSheetEvent> items = new ArrayList<>();
        if (GRMgr.getInstance().isInGR()) {
            items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_leave_breakout_room), ACTION_LEAVE, textColor));
        } else {
            items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_join_breakout_room), ACTION_JOIN, textColor));
        }
        mMenuAdapter.setData(items);
    }

    @Override
    public boolean onActionClick(Object item) {
        if (!(item instanceof ActionSheetEvent)) return false;
        int action = ((ActionSheetEvent) item).getAction();
        if (action == ACTION_JOIN) return GRMgr.getInstance().moveToGR(true);
        if (action == ACTION_LEAVE) return GRMgr.getInstance().moveToGR(false);
        return false;
    }
}
