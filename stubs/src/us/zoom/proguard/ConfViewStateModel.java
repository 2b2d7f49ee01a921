// Stand-in for the meeting module's conference models (not available): which view the conference
// screen shows, its paddings and its UI status.
package us.zoom.proguard;

import com.belrozo.videobox.conference.model.data.ZmConfViewMode;
import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;

public class ConfViewStateModel extends ConfModel {
    private final ConfUIStatus uiStatus = new ConfUIStatus();
    private ZmConfViewMode viewMode;
    private ConfPaddings paddings;

    public ConfViewStateModel(ZmBaseConfViewModel viewModel) { }

    public void setViewMode(ZmConfViewMode viewMode) { this.viewMode = viewMode; }
    public ZmConfViewMode getViewMode() { return viewMode; }
    public ConfUIStatus getUIStatus() { return uiStatus; }
    public void setPaddings(ConfPaddings paddings) { this.paddings = paddings; }
    public ConfPaddings getPaddings() { return paddings; }

    /** The session is up: the connecting indicator and the rejoin panel go away. */
    public void onConfSessionReady() {
        uiStatus.setConnectingVisible(false);
        uiStatus.setRejoinPanelVisible(false);
    }
}
