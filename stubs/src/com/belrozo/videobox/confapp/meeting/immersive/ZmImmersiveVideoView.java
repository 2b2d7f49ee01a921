// Stand-in for the meeting engine (native, not available): ZmImmersiveVideoView, with only the members the meeting UI calls.
// The view an immersive template's video is drawn in: the canvas it shows and whether it runs.
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomCanvas;
import com.belrozo.videobox.confapp.meeting.immersive.model.CustomDataModel;
import com.belrozo.videobox.view.video.VideoRenderer;

public class ZmImmersiveVideoView extends FrameLayout {
    private CustomCanvas canvas;
    private boolean initialized;
    private boolean running;

    public ZmImmersiveVideoView(Context a0) { super(a0); }
    public ZmImmersiveVideoView(Context a0, AttributeSet a1) { super(a0, a1); }
    public void setCustomCanvas(CustomCanvas canvas) { this.canvas = canvas; }
    public CustomDataModel getCustomCanvas() { return canvas; }
    public void updateCanvas(Object canvas) { if (canvas instanceof CustomCanvas) this.canvas = (CustomCanvas) canvas; }
    public void init(VideoBoxApplication app, VideoRenderer.Type type, boolean drawOnSurface) { initialized = true; }
    public boolean isInitialized() { return initialized; }
    /** Each view draws its units in its own group. */
    public int getGroupIndex() { return System.identityHashCode(this); }
    public void startRunning() { running = initialized; }
    public void stopRunning(boolean release) { running = false; }
    public boolean isRunning() { return running; }
    public void release() {
        running = false;
        initialized = false;
        canvas = null;
    }
}
