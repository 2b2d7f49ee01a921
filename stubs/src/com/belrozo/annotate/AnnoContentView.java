// Stand-in for the meeting engine (native, not available): AnnoContentView, with only the members the meeting UI calls.
package com.belrozo.annotate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AnnoContentView extends FrameLayout {
    public AnnoContentView(Context a0) { super(a0); }
    public AnnoContentView(Context a0, AttributeSet a1) { super(a0, a1); }
}
