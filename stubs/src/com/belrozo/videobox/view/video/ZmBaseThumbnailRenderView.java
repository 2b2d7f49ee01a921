// Stand-in for the meeting engine (native, not available): ZmBaseThumbnailRenderView, with only the members the meeting UI calls.
package com.belrozo.videobox.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZmBaseThumbnailRenderView extends FrameLayout {
    public ZmBaseThumbnailRenderView(Context a0) { super(a0); }
    public ZmBaseThumbnailRenderView(Context a0, AttributeSet a1) { super(a0, a1); }
    public static interface IEventListener {
        void onDoubleClick();
        void onLongClick();
        void onClick();
    }
}
