// Stand-in for the meeting engine (native, not available): AbsMessageView, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import com.belrozo.videobox.ptapp.IMProtos;

public class AbsMessageView extends LinearLayout {
    public AbsMessageView(Context a0) { super(a0); }
    public AbsMessageView(Context a0, AttributeSet a1) { super(a0, a1); }
    public static class ScheduleMeetingListener {
        public void onStartMeeting(String a0, IMProtos.ScheduleMeetingInfo a1) { }
        public void onJoinMeeting(String a0, IMProtos.ScheduleMeetingInfo a1) { }
        public Object onShowMembers(Object a0, int a1) { return null; }
    }
}
