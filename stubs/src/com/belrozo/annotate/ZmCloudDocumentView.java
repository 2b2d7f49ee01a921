// Stand-in for the meeting engine (native, not available): ZmCloudDocumentView, with only the members the meeting UI calls.
package com.belrozo.annotate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZmCloudDocumentView extends FrameLayout {
    public ZmCloudDocumentView(Context a0) { super(a0); }
    public ZmCloudDocumentView(Context a0, AttributeSet a1) { super(a0, a1); }
}
