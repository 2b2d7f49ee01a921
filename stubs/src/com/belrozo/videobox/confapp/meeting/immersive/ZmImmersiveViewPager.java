// Stand-in for the meeting engine (native, not available): ZmImmersiveViewPager, with only the members the meeting UI calls.
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.ViewPager;
import us.zoom.uicommon.activity.ZMActivity;

public class ZmImmersiveViewPager extends ViewPager {
    public ZmImmersiveViewPager(Context a0) { super(a0); }
    public ZmImmersiveViewPager(Context a0, AttributeSet a1) { super(a0, a1); }
    public void lockImmersiveGalleryView(boolean a0) { }
    public void applyView(ZMActivity a0) { }
    public void destroyView() { }
}
