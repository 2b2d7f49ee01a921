// Stand-in for the meeting engine (native, not available): AvatarView, with only the members the meeting UI calls.
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AvatarView extends FrameLayout {
    public AvatarView(Context a0) { super(a0); }
    public AvatarView(Context a0, AttributeSet a1) { super(a0, a1); }
    public void setAvatarParams(AvatarView.AvatarParams a0) { }
    public void setAvatar(AvatarView.AvatarParams a0) { }
    public static class AvatarParams {
        public void setAvatarUrl(String a0) { }
        public void setName(String a0, String a1) { }
        public void setAvatarPath(String a0) { }
        public void setNames(Object a0, Object a1) { }
        public void setResId(int a0, Object a1) { }
        public AvatarView.AvatarParams setResource(int a0, Object a1) { return null; }
        public void setAvatarRes(int a0, Object a1) { }
    }
}
