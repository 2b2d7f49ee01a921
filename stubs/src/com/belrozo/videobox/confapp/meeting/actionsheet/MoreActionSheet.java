// Stand-in for the meeting module's more-actions sheet helper (not available): closes the
// more-actions sheet (shown under the tag "MoreActionSheet").
package com.belrozo.videobox.confapp.meeting.actionsheet;

import androidx.fragment.app.FragmentManager;

import us.zoom.proguard.ZmFragmentShowHelper;

public class MoreActionSheet {
    public static final String TAG = "MoreActionSheet";

    public static boolean dismiss(FragmentManager fm) { return ZmFragmentShowHelper.dismiss(fm, TAG); }
}
