// Stand-in for the meeting engine (native, not available): ConfCallErrorHandler, with only the members the meeting UI calls.
// A call that failed (a meeting number the engine cannot join) is told to the user and its screen closes.
package us.zoom.proguard;

import android.widget.Toast;

import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public class ConfCallErrorHandler {
    public static final long ERROR_INVALID_MEETING_NUMBER = 1;

    public static void handleError(ZMActivity activity, long error) {
        Toast.makeText(activity, activity.getString(R.string.zm_msg_conf_call_failed, error), Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
