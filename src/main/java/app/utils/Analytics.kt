/*
 * Every public function funnels into event, which writes one log line of the event name followed
 * by its arguments. Most pass their arguments through unchanged; trackMemberProfileViewed fixes
 * five, and start and clear share startedAt to time the audio room session.
 */
package app.utils

import android.content.Context
import android.util.Log

/**
 * Community analytics events. The analytics service itself is outside the app; each event is
 * written to the log under the "Analytics" tag with its properties.
 */
object Analytics {
    internal fun event(name: String, vararg properties: Any?) {
        // For example, event("mention", 3, null) logs "mention {3, null}", and with no properties
        // it logs the name followed by " {}".
        Log.i("Analytics", name + properties.joinToString(", ", " {", "}"))
    }

    fun logChannelViewed(vararg properties: Any?) = event("channel_viewed", *properties)

    fun logMediaViewed(vararg properties: Any?) = event("media_viewed", *properties)

    // Message, member and channel events.
    fun logAttachment(vararg p: Any?) = event("attachment", *p)
    fun logBlockUser(vararg p: Any?) = event("block_user", *p)
    fun logChannelOpen(vararg p: Any?) = event("channel_open", *p)
    fun logCopyText(vararg p: Any?) = event("copy_text", *p)
    fun logGroupToggle(vararg p: Any?) = event("group_toggle", *p)
    fun logMediaClosed(vararg p: Any?) = event("media_closed", *p)
    fun logMessageReported(vararg p: Any?) = event("message_reported", *p)
    fun logReportMessage(vararg p: Any?) = event("report_message", *p)
    fun logUserReported(vararg p: Any?) = event("user_reported", *p)
    fun trackCommunityOpened(vararg p: Any?) = event("community_opened", *p)
    fun trackMemberProfileViewed(channel: Any?, courseUuid: String?, courseName: String?, source: String?, messageUuid: String?) =
        event("member_profile_viewed", channel, courseUuid, courseName, source, messageUuid)
    fun trackMention(vararg p: Any?) = event("mention", *p)
    fun trackPlayback(vararg p: Any?) = event("audio_playback", *p)
    fun trackStop(vararg p: Any?) = event("audio_stop", *p)

    // Screen events and the audio room's session timing.
    private var startedAt = 0L

    /**
     * Logs the same event name as trackCommunityOpened, with the context's simple class name as
     * its only property.
     */
    fun init(context: Context) = event("community_opened", context.javaClass.simpleName)
    fun start(context: Context) {
        startedAt = System.currentTimeMillis()
        event("audio_room_started", context.javaClass.simpleName)
    }
    fun clear() {
        // Logs elapsed milliseconds only after start has run. For example, a start at 10000 and a
        // clear at 25000 log 15000. A second clear, or one without start, logs nothing because
        // startedAt is reset to 0.
        if (startedAt > 0) event("audio_room_left", System.currentTimeMillis() - startedAt)
        startedAt = 0L
    }
    fun logChannelsLoaded(vararg p: Any?) = event("channels_loaded", *p)
    fun logRecentFilesViewed(vararg p: Any?) = event("recent_files_viewed", *p)
    fun onMembersLoaded(vararg p: Any?) = event("members_loaded", *p)
    fun track(vararg p: Any?) = event("members", *p)
}
