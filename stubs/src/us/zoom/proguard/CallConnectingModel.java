// Stand-in for the meeting module's conference models (not available): while a call connects the
// connecting panel shows and the meeting content does not.
package us.zoom.proguard;

import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;

public class CallConnectingModel extends ConfModel {
    public CallConnectingModel(ZmBaseConfViewModel viewModel) { }

    public boolean isShowContentView() { return false; }
    public boolean isShowConnectingPanel() { return true; }
}
