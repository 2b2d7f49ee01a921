// Stand-in for the meeting engine (native, not available): ZmCloudDocumentView, with only the members the meeting UI calls.
// The conference screen's panel for a cloud whiteboard: it shows the whiteboard view, or nothing.
package com.belrozo.annotate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belrozo.annotate.newannoview.ZmNewAnnoCloudView;

public class ZmCloudDocumentView extends FrameLayout {
    public ZmCloudDocumentView(Context a0) { super(a0); }
    public ZmCloudDocumentView(Context a0, AttributeSet a1) { super(a0, a1); }

    public boolean isShowingWhiteboard() { return getChildCount() > 0; }

    public void showWhiteboard() {
        if (getChildCount() == 0) addView(new ZmNewAnnoCloudView(getContext()));
        setVisibility(VISIBLE);
    }

    public void hideWhiteboard() {
        removeAllViews();
        setVisibility(GONE);
    }
}
