// Stand-in for the meeting engine (native, not available): ConfToolbar, with only the members the meeting UI calls.
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ConfToolbar extends LinearLayout {
    public ConfToolbar(Context a0) { super(a0); }
    public ConfToolbar(Context a0, AttributeSet a1) { super(a0, a1); }
}
