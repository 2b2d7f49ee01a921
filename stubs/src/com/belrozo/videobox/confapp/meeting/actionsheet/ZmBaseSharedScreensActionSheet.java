// Stand-in for the meeting module's shared-screens sheet (not available): lists the screens being
// shared in the meeting, by sharer; picking one shows that share.
package com.belrozo.videobox.confapp.meeting.actionsheet;

import android.content.Context;

import com.belrozo.videobox.confapp.CmmUser;

import java.util.ArrayList;

import us.zoom.proguard.BaseActionSheetFragment;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.ShareActionItem;
import us.zoom.proguard.ShareSourceInfo;
import us.zoom.videomeetings.R;

public class ZmBaseSharedScreensActionSheet extends BaseActionSheetFragment {
    public static final int ACTION_SHARE_SOURCE = 97;


    @SuppressWarnings("unchecked")
    @Override
    protected void setData(Context context) {
        if (mMenuAdapter == null) return;
        int textColor = context.getResources().getColor(R.color.zm_v2_txt_primary);
        ArrayList<ShareActionItem> items = new ArrayList<>();
        for (ShareSourceInfo source : ConfController.getInstance().getConfInst().getShareSources()) {
            CmmUser user = ConfController.getInstance().getUserList(source.getInstType()).getUserById(source.getUserId());
            if (user == null) continue;
            ShareActionItem item = new ShareActionItem(user.getScreenName(), ACTION_SHARE_SOURCE, textColor);
            item.putExtraData(ACTION_SHARE_SOURCE, source);
            items.add(item);
        }
        mMenuAdapter.setData(items);
    }

    @Override
    public boolean onActionClick(Object item) {
        if (!(item instanceof ShareActionItem)) return false;
        Object source = ((ShareActionItem) item).getExtraData(ACTION_SHARE_SOURCE);
        if (!(source instanceof ShareSourceInfo)) return false;
        return ConfController.getInstance().getConfInst().viewShareSource((ShareSourceInfo) source);
    }
}
