// Stand-in for the meeting module's conference layout (not available): what the conference screen
// shows: the connecting indicator, the rejoin panel with its texts, the split layout and the UI
// element flags.
package us.zoom.proguard;

import us.zoom.videomeetings.R;

public class ConfUIStatus {
    /** Sizes of the start (content) and end (controls) panes. */
    public static class LayoutInfo {
        private final int startSize;
        private final int endSize;

        public LayoutInfo(int startSize, int endSize) {
            this.startSize = startSize;
            this.endSize = endSize;
        }

        public int getStartSize() { return startSize; }
        public int getEndSize() { return endSize; }
    }

    private boolean connectingVisible = true;
    private boolean rejoinPanelVisible;
    private LayoutInfo layoutInfo;
    private int uiElements;

    public boolean isConnectingVisible() { return connectingVisible; }
    public void setConnectingVisible(boolean visible) { connectingVisible = visible; }
    public boolean isRejoinPanelVisible() { return rejoinPanelVisible; }
    public void setRejoinPanelVisible(boolean visible) { rejoinPanelVisible = visible; }
    public int getRejoinTitleRes() { return R.string.zm_msg_conf_rejoin_title; }
    public int getRejoinMessageRes() { return R.string.zm_msg_conf_rejoin_message; }
    public LayoutInfo getLayoutInfo() { return layoutInfo; }
    public void setLayoutInfo(LayoutInfo info) { layoutInfo = info; }
    public int getUIElements() { return uiElements; }
    public void setUIElements(int elements) { uiElements = elements; }
}
