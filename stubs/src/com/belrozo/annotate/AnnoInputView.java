// Stand-in for the meeting engine (native, not available): AnnoInputView, with only the members the meeting UI calls.
package com.belrozo.annotate;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

public class AnnoInputView extends AppCompatEditText {
    public AnnoInputView(Context a0) { super(a0); }
    public AnnoInputView(Context a0, AttributeSet a1) { super(a0, a1); }
}
