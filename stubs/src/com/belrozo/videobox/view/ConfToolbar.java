// Stand-in for the meeting engine (native, not available): the conference screen's toolbar. Its
// buttons open the meeting's sheets: more actions, the screens being shared, and the participants.
package com.belrozo.videobox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.confapp.meeting.actionsheet.SharedScreensActionSheet;
import com.belrozo.videobox.confapp.meeting.newactionsheet.MoreActionNormalNewSheet;
import com.belrozo.videobox.plist.ZmPListSheet;

import us.zoom.proguard.ClickUtils;
import us.zoom.videomeetings.R;

public class ConfToolbar extends LinearLayout {
    public ConfToolbar(Context a0) { super(a0); }
    public ConfToolbar(Context a0, AttributeSet a1) { super(a0, a1); }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        opens(R.id.btnMore, MoreActionNormalNewSheet::show);
        opens(R.id.btnSharedScreens, SharedScreensActionSheet::show);
        opens(R.id.btnParticipants, ZmPListSheet::show);
    }

    private void opens(int buttonId, Consumer<FragmentManager> sheet) {
        View button = findViewById(buttonId);
        if (button == null) return;
        button.setOnClickListener(v -> {
            FragmentActivity activity = ClickUtils.getActivity(this);
            if (activity != null) sheet.accept(activity.getSupportFragmentManager());
        });
    }
}
