// Stand-in for the meeting engine (native, not available): ZmPreviewVideoView, with only the members the meeting UI calls.
package us.zoom.feature.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZmPreviewVideoView extends FrameLayout {
    public ZmPreviewVideoView(Context a0) { super(a0); }
    public ZmPreviewVideoView(Context a0, AttributeSet a1) { super(a0, a1); }
}
