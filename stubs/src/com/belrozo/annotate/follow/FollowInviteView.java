// Stand-in for the meeting engine (native, not available): FollowInviteView, with only the members the meeting UI calls.
package com.belrozo.annotate.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FollowInviteView extends LinearLayout {
    public FollowInviteView(Context a0) { super(a0); }
    public FollowInviteView(Context a0, AttributeSet a1) { super(a0, a1); }
}
