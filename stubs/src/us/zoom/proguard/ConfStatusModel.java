// Stand-in for the meeting module's conference models (not available): the conference's state as
// the screen shows it: ready, folded, immersive, and the meeting's parameters.
package us.zoom.proguard;

import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;

public class ConfStatusModel extends ConfModel {
    private final ConfParams confParams = new ConfParams();
    private boolean ready;
    private boolean folding;
    private boolean immersiveMode;

    public ConfStatusModel(ZmBaseConfViewModel viewModel) { }

    public void onConfReady() { ready = true; }
    public boolean isConfReady() { return ready; }
    public void setFolding(boolean folding) { this.folding = folding; }
    public boolean isFolding() { return folding; }
    public boolean isImmersiveMode() { return immersiveMode; }
    public void setImmersiveMode(boolean immersive) { immersiveMode = immersive; }
    public ConfParams getConfParams() { return confParams; }
}
