// Stand-in for the meeting engine (native, not available): ZmImmersiveViewPager, with only the members the meeting UI calls.
// It shows the immersive scene once applied (until destroyed), and keeps whether its gallery is locked.
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.ViewPager;
import us.zoom.uicommon.activity.ZMActivity;

public class ZmImmersiveViewPager extends ViewPager {
    private boolean applied;
    private boolean galleryLocked;

    public ZmImmersiveViewPager(Context a0) { super(a0); }
    public ZmImmersiveViewPager(Context a0, AttributeSet a1) { super(a0, a1); }
    public void lockImmersiveGalleryView(boolean lock) { galleryLocked = lock; }
    public boolean isGalleryLocked() { return galleryLocked; }
    public void applyView(ZMActivity activity) { applied = true; }
    public void destroyView() { applied = false; }
    public boolean isApplied() { return applied; }
}
