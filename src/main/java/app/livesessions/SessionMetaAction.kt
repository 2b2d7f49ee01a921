/*
 * Session metadata requests, each carrying a login flag and a session id.
 */
package app.livesessions

sealed class SessionMetaAction {

    data class GetLiveSessionMetaById(
        val isLoggedIn: Boolean? = false,
        val liveSessionId: String? = null
    ) : SessionMetaAction()
}
