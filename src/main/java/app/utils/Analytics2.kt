package app.utils

/** Message, member and channel events of the community (see Analytics). */
object Analytics2 {
    fun logAttachment(vararg p: Any?) = Analytics.event("attachment", *p)
    fun logBlockUser(vararg p: Any?) = Analytics.event("block_user", *p)
    fun logChannelOpen(vararg p: Any?) = Analytics.event("channel_open", *p)
    fun logCopyText(vararg p: Any?) = Analytics.event("copy_text", *p)
    fun logGroupToggle(vararg p: Any?) = Analytics.event("group_toggle", *p)
    fun logMediaClosed(vararg p: Any?) = Analytics.event("media_closed", *p)
    fun logMessageReported(vararg p: Any?) = Analytics.event("message_reported", *p)
    fun logReportMessage(vararg p: Any?) = Analytics.event("report_message", *p)
    fun logUserReported(vararg p: Any?) = Analytics.event("user_reported", *p)
    fun trackCommunityOpened(vararg p: Any?) = Analytics.event("community_opened", *p)
    fun trackMemberProfileViewed(channel: Any?, courseUuid: String?, courseName: String?, source: String?, messageUuid: String?) =
        Analytics.event("member_profile_viewed", channel, courseUuid, courseName, source, messageUuid)
    fun trackMention(vararg p: Any?) = Analytics.event("mention", *p)
    fun trackPlayback(vararg p: Any?) = Analytics.event("audio_playback", *p)
    fun trackStop(vararg p: Any?) = Analytics.event("audio_stop", *p)
}
