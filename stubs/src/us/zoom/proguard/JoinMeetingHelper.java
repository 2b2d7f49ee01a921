// Stand-in for the meeting engine (native, not available): JoinMeetingHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.Context;

public class JoinMeetingHelper {
    public static void checkBeforeJoin(Context a0, JoinMeetingHelper.Callback a1) { }
    public static interface Callback {
        void onConfirmed();
    }
}
