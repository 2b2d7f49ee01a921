// Stand-in for the meeting engine (native, not available): ZmImmersiveVideoView, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomCanvas;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomDataModel;
import com.belrozo.videobox.view.video.VideoRenderer;

public class ZmImmersiveVideoView extends FrameLayout {
    public ZmImmersiveVideoView(Context a0) { super(a0); }
    public ZmImmersiveVideoView(Context a0, AttributeSet a1) { super(a0, a1); }
    public void setCustomCanvas(CustomCanvas a0) { }
    public int getGroupIndex() { return 0; }
    public void release() { }
    public void startRunning() { }
    public void stopRunning(boolean a0) { }
    public CustomDataModel getCustomCanvas() { return null; }
    public void updateCanvas(Object a0) { }
    public Object init(VideoBoxApplication a0, VideoRenderer.Type a1, boolean a2) { return null; }
}
