// Stand-in for the meeting engine (native, not available): QAWebinarAttendeeListFragment, with only the members the meeting UI calls.
package com.belrozo.videobox.fragment;

import us.zoom.proguard.BaseFragment;
import us.zoom.uicommon.activity.ZMActivity;

public class QAWebinarAttendeeListFragment extends BaseFragment {
    public static void show(ZMActivity a0, int a1) { }
}
