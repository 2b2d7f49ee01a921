// Stand-in for the meeting engine (native, not available): ZmCloudWhiteBoardTopbar, with only the members the meeting UI calls.
package com.belrozo.annotate.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ZmCloudWhiteBoardTopbar extends LinearLayout {
    public ZmCloudWhiteBoardTopbar(Context a0) { super(a0); }
    public ZmCloudWhiteBoardTopbar(Context a0, AttributeSet a1) { super(a0, a1); }
}
