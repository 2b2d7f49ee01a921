package app.livesessions

/**
 * Holds the live session state for the screen, which is null until a state is supplied.
 */
data class LiveSessionsViewState(val liveSessionResult: LiveSessionState? = null)
