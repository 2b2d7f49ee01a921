// Stand-in for the meeting engine (native, not available): ShareVideoViewModel, with only the members the meeting UI calls.
package us.zoom.proguard;

import com.belrozo.videobox.conference.viewmodel.livedata.ZmShareLiveDataType;

public class ShareVideoViewModel {
    public void setPauseState(boolean a0) { }
    public ShareStatusLiveData getLiveData(ZmShareLiveDataType a0) { return null; }
}
