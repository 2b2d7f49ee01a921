/*
 * Shows the full emoji sheet under the tag "ZmBaseFullEmojiSheet" when
 * ZmFragmentShowHelper.shouldShow allows it, using showNow. When the host is a ConfActivity,
 * hideMoreActionSheet dismisses the MoreActionSheet from its fragment manager.
 */
package com.belrozo.videobox.confapp.meeting.reaction;

import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.ConfActivity;
import com.belrozo.videobox.confapp.meeting.actionsheet.MoreActionSheet;

import us.zoom.proguard.ZmBaseEmojiSheet;
import us.zoom.proguard.ZmFragmentShowHelper;

public class ZmFullEmojiSheet extends ZmBaseEmojiSheet {
    static public void show(FragmentManager fm) {
        if (ZmFragmentShowHelper.shouldShow(fm, "ZmBaseFullEmojiSheet", null)) {
            new ZmFullEmojiSheet().showNow(fm, "ZmBaseFullEmojiSheet");
        }
    }

    @Override
    protected void hideMoreActionSheet() {
        if (getActivity() instanceof ConfActivity) {
            MoreActionSheet.dismiss(((ConfActivity)getActivity()).getSupportFragmentManager());
        }
    }
}
