// Stand-in for the meeting module's conference models (not available): the requests to leave the
// meeting, one stream per kind of leaving. A request to leave for good leaves the engine stand-in's
// meeting and closes the conference screens.
package us.zoom.proguard;

import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;
import com.belrozo.videobox.conference.viewmodel.livedata.LeaveLiveDataType;

import java.util.EnumMap;

public class LeaveConfModel extends ConfModel {
    private final EnumMap<LeaveLiveDataType, ConfLiveData<Boolean>> liveDatas = new EnumMap<>(LeaveLiveDataType.class);

    public LeaveConfModel(ZmBaseConfViewModel viewModel) {
        getLiveData(LeaveLiveDataType.FOREVER_LEAVE_WITH_NORMAL).observeForever(leave -> {
            if (Boolean.TRUE.equals(leave)) {
                ConfController.getInstance().reset();
                ConfActivityRegistry.finishAll();
            }
        });
    }

    public synchronized ConfLiveData getLiveData(LeaveLiveDataType type) {
        ConfLiveData<Boolean> data = liveDatas.get(type);
        if (data == null) {
            data = new ConfLiveData<>();
            liveDatas.put(type, data);
        }
        return data;
    }
}
