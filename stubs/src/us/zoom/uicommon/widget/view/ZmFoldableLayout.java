// Stand-in for the meeting engine (native, not available): ZmFoldableLayout, with only the members the meeting UI calls.
package us.zoom.uicommon.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.window.layout.WindowLayoutInfo;

public class ZmFoldableLayout extends FrameLayout {
    public ZmFoldableLayout(Context a0) { super(a0); }
    public ZmFoldableLayout(Context a0, AttributeSet a1) { super(a0, a1); }
    public void onWindowLayoutInfoChanged(WindowLayoutInfo a0) { }
}
