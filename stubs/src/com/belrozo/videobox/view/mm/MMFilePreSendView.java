// Stand-in for the meeting engine (native, not available): MMFilePreSendView, with only the members the meeting UI calls.
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.widget.LinearLayout;
import us.zoom.proguard.LinkPreviewData;

public class MMFilePreSendView extends LinearLayout {
    public MMFilePreSendView(Context a0) {super(a0);}
    public void setIClickListener(MMFilePreSendView.ClickListener a0) { }
    public void bindData(LinkPreviewData a0) { }
    public static interface ClickListener {
    }
}
