// Stand-in for the meeting engine (native, not available): ZMCommonTextView, with only the members the meeting UI calls.
package us.zoom.uicommon.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

public class ZMCommonTextView extends AppCompatTextView {
    public ZMCommonTextView(Context a0) { super(a0); }
    public ZMCommonTextView(Context a0, AttributeSet a1) { super(a0, a1); }
}
