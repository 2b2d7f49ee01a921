// Stand-in for the meeting module's conference models (not available): what the screen was opened
// for. Joining asks the engine stand-in to join and tells the screen the session is ready.
package us.zoom.proguard;

import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;
import com.belrozo.videobox.conference.viewmodel.livedata.ZmConfLiveDataType;

public class ConfIntentModel extends ConfModel {
    private final ZmBaseConfViewModel viewModel;
    private boolean inBackground;
    private boolean finishAll;

    public ConfIntentModel(ZmBaseConfViewModel viewModel) { this.viewModel = viewModel; }

    public void setInBackground(boolean inBackground) { this.inBackground = inBackground; }
    public boolean isInBackground() { return inBackground; }

    /** Whether leaving closes the meeting's other screens too. */
    public boolean shouldFinishAll() { return finishAll; }

    /** Joins meetingNo as screenName; false when the engine refuses (no meeting number). */
    @SuppressWarnings("unchecked")
    public boolean joinMeeting(String meetingNo, String password, String screenName) {
        if (!ConfController.getInstance().joinMeeting(meetingNo, password, screenName)) {
            viewModel.getLiveDataHolder().getConfLiveData(ZmConfLiveDataType.PT_CUSTOM_EVENT_CALL_ERROR).setValue(ConfCallErrorHandler.ERROR_INVALID_MEETING_NUMBER);
            return false;
        }
        finishAll = true;
        viewModel.getLiveDataHolder().getConfLiveData(ZmConfLiveDataType.CONF_SESSION_READY).setValue(Boolean.TRUE);
        return true;
    }
}
