// Stand-in for the meeting engine (native, not available): MMFilePreSendView, the preview of a link
// in a message being written (it shows the link), with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import us.zoom.proguard.LinkPreviewData;

public class MMFilePreSendView extends LinearLayout {
    private final TextView link;

    public MMFilePreSendView(Context a0) {
        super(a0);
        link = new TextView(a0);
        addView(link);
    }
    public void setIClickListener(MMFilePreSendView.ClickListener a0) { }
    public void bindData(LinkPreviewData data) { link.setText(data.getPath()); }
    public static interface ClickListener {
    }
}
