// Stand-in for the meeting module's share sheet (not available): the share choices of
// BaseShareActionSheet; sharing the screen, the camera or a whiteboard shares the user's content
// in the meeting (a share source of the user), other choices are kept as the last one asked for.
package com.belrozo.videobox.confapp.meeting.actionsheet;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.conference.jni.confinst.IConfInst;
import com.belrozo.videobox.conference.model.data.ShareOptionType;

import us.zoom.proguard.BaseShareActionSheet;
import us.zoom.proguard.ShareSourceInfo;
import us.zoom.proguard.ZmFragmentShowHelper;
import us.zoom.proguard.ConfController;

public class ShareActionSheet extends BaseShareActionSheet {
    private static final String TAG = ShareActionSheet.class.getName();
    private static ShareOptionType lastShareType;

    public static void show(FragmentManager fm) {
        if (ZmFragmentShowHelper.shouldShow(fm, TAG, null)) new ShareActionSheet().show(fm, TAG);
    }

    public static boolean dismiss(FragmentManager fm) { return ZmFragmentShowHelper.dismiss(fm, TAG); }

    public static ShareOptionType getLastShareType() { return lastShareType; }

    @Override
    protected void onClickShareByType(ShareOptionType type) {
        lastShareType = type;
        if (type == ShareOptionType.SHARE_SCREEN || type == ShareOptionType.SHARE_CAMERA || type == ShareOptionType.SHARE_WHITEBOARD) {
            IConfInst confInst = ConfController.getInstance().getConfInst();
            CmmUser myself = confInst.getMyself();
            if (myself != null) confInst.addShareSource(new ShareSourceInfo(1, myself.getNodeId()));
        }
    }

    @Override
    protected void handleRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults, long requestTimeval) { }
}
