/*
 * Forwards named chat events to Analytics.event. Most methods pass their varargs on unchanged,
 * while trackLoadMore reduces the channel to its id.
 */
package app.community.helpers

import app.chat.model.ChannelModel
import app.utils.Analytics

/** Chat events of an open channel (see app.utils.Analytics). */
object Channel2Analytics {
    fun trackAttachmentClicked() = Analytics.event("attachment_clicked")
    fun trackFileUploaded(vararg p: Any?) = Analytics.event("file_uploaded", *p)
    /**
     * A null channel logs a null id.
     */
    fun trackLoadMore(channel: ChannelModel?, firstMessageTime: String?, lastMessageTime: String?) =
        Analytics.event("load_more", channel?.id, firstMessageTime, lastMessageTime)
    fun trackMessageSent(vararg p: Any?) = Analytics.event("message_sent", *p)
    fun trackReaction(vararg p: Any?) = Analytics.event("reaction", *p)
    fun trackRecording(action: String) = Analytics.event("recording", action)
    fun trackRepliesClosed(vararg p: Any?) = Analytics.event("replies_closed", *p)
    fun trackRepliesOpened(vararg p: Any?) = Analytics.event("replies_opened", *p)
}
