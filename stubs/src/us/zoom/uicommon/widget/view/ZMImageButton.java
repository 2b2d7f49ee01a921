// Stand-in for the meeting engine (native, not available): ZMImageButton, with only the members the meeting UI calls.
package us.zoom.uicommon.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageButton;

public class ZMImageButton extends AppCompatImageButton {
    public ZMImageButton(Context a0) { super(a0); }
    public ZMImageButton(Context a0, AttributeSet a1) { super(a0, a1); }
}
