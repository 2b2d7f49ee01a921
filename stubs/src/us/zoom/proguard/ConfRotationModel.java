// Stand-in for the meeting module's conference models (not available): the screen's rotation.
package us.zoom.proguard;

import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;

public class ConfRotationModel extends ConfModel {
    private int rotation;

    public ConfRotationModel(ZmBaseConfViewModel viewModel) { }

    public void setRotation(int rotation) { this.rotation = rotation; }
    public int getRotation() { return rotation; }
}
