// Stand-in for the meeting engine (native, not available): ZmShareCameraBtn, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.confhelper;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageButton;

public class ZmShareCameraBtn extends AppCompatImageButton {
    public ZmShareCameraBtn(Context a0) { super(a0); }
    public ZmShareCameraBtn(Context a0, AttributeSet a1) { super(a0, a1); }
    public void refreshUI(Object a0) { }
}
