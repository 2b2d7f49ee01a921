// Stand-in for the meeting module's attachment rows (not available): a link's preview attached to
// a message being written.
package us.zoom.proguard;

import com.belrozo.videobox.view.mm.MMFilePreSendView;

public class LinkPreview extends ListItem {
    public final LinkPreviewData linkPreviewData;
    public final MMFilePreSendView.ClickListener clickListener;

    public LinkPreview(LinkPreviewData linkPreviewData, MMFilePreSendView.ClickListener clickListener) {
        this.linkPreviewData = linkPreviewData;
        this.clickListener = clickListener;
    }
}
