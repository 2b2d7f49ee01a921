package app.utils

import android.content.Context

/** Screen events of the community and the audio room's session timing (see Analytics). */
object Analytics3 {
    private var startedAt = 0L

    fun init(context: Context) = Analytics.event("community_opened", context.javaClass.simpleName)
    fun start(context: Context) {
        startedAt = System.currentTimeMillis()
        Analytics.event("audio_room_started", context.javaClass.simpleName)
    }
    fun clear() {
        if (startedAt > 0) Analytics.event("audio_room_left", System.currentTimeMillis() - startedAt)
        startedAt = 0L
    }
    fun logChannelsLoaded(vararg p: Any?) = Analytics.event("channels_loaded", *p)
    fun logRecentFilesViewed(vararg p: Any?) = Analytics.event("recent_files_viewed", *p)
    fun onMembersLoaded(vararg p: Any?) = Analytics.event("members_loaded", *p)
    fun track(vararg p: Any?) = Analytics.event("members", *p)
}
