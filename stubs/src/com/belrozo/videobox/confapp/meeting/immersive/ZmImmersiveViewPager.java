// Stand-in for the meeting engine (native, not available): ZmImmersiveViewPager, with only the members the meeting UI calls.
// Once the immersive scene is applied it pages through the scene's templates (one page each, until
// destroyed), and keeps whether its gallery is locked.
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import us.zoom.uicommon.activity.ZMActivity;

public class ZmImmersiveViewPager extends ViewPager {
    private boolean galleryLocked;

    public ZmImmersiveViewPager(Context a0) { super(a0); }
    public ZmImmersiveViewPager(Context a0, AttributeSet a1) { super(a0, a1); }
    public void lockImmersiveGalleryView(boolean lock) { galleryLocked = lock; }
    public boolean isGalleryLocked() { return galleryLocked; }

    public void applyView(ZMActivity activity) {
        setAdapter(new FragmentStatePagerAdapter(activity.getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) { return ZmImmersiveTemplateFragment.newInstance(position); }

            @Override
            public int getCount() { return ZmImmersiveMgr.getInstance().getDataMgr().getCustomLayout().getTemplates().size(); }
        });
    }

    public void destroyView() { setAdapter(null); }
    public boolean isApplied() { return getAdapter() != null; }
}
