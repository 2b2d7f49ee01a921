// Stand-in for the meeting module's end-breakout-rooms sheet (not available): asks to end all
// breakout rooms; confirming brings everyone back (ends the user's breakout room).
package us.zoom.proguard;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.confapp.gr.GRMgr;

import java.util.ArrayList;

import us.zoom.videomeetings.R;

public class EndAllSheet extends BaseActionSheetFragment {
    private static final String TAG = EndAllSheet.class.getName();
    public static final int ACTION_END_ALL = 1;

    public static void show(FragmentManager fm) {
        if (ZmFragmentShowHelper.shouldShow(fm, TAG, null)) new EndAllSheet().show(fm, TAG);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void setData(Context context) {
        if (mMenuAdapter == null) return;
        ArrayList<ActionSheetEvent> items = new ArrayList<>();
        items.add(new ActionSheetEvent(context.getString(R.string.zm_btn_end_all_breakout_rooms), ACTION_END_ALL,
                context.getResources().getColor(R.color.zm_v2_txt_desctructive)));
        mMenuAdapter.setData(items);
    }

    @Override
    public boolean onActionClick(Object item) {
        if (!(item instanceof ActionSheetEvent) || ((ActionSheetEvent) item).getAction() != ACTION_END_ALL) return false;
        return GRMgr.getInstance().moveToGR(false);
    }
}
