// Stand-in for the meeting engine (native, not available): ThumbnailRenderView, with only the members the meeting UI calls.
package com.belrozo.videobox.view.video;

import android.content.Context;
import android.util.AttributeSet;

public class ThumbnailRenderView extends ZmBaseThumbnailRenderView {
    public ThumbnailRenderView(Context a0) { super(a0); }
    public ThumbnailRenderView(Context a0, AttributeSet a1) { super(a0, a1); }
    public Object setEventListener(ZmBaseThumbnailRenderView.IEventListener a0) { return null; }
    public Object setShowShare(boolean a0) { return null; }
    public Object getConfInstType() { return null; }
    public Object getUserId() { return null; }
    public void stopRunning() { }
    public void startRunning(int a0, long a1) { }
    public void release() { }
    public void updateLayout(boolean a0, Object a1, Object a2) { }
    public void init(Object a0, Object a1, boolean a2, boolean a3) { }
}
