// Stand-in for the meeting engine (native, not available): ConfStatePanelHelper, with only the members the meeting UI calls.
package us.zoom.proguard;

import android.content.res.Configuration;
import androidx.constraintlayout.widget.ConstraintLayout;
import us.zoom.uicommon.activity.ZMActivity;

public class ConfStatePanelHelper {
    public void showStatePanel(ZMActivity a0, ConstraintLayout a1, int a2) { }
    public void showJoinFlowStatePanel(ZMActivity a0, ConstraintLayout a1, int a2, boolean a3) { }
    public void setPaddings(ConfPaddings a0) { }
    public void onConfigurationChanged(Configuration a0) { }
    public void onStop() { }
}
