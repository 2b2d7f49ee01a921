package app.events

/** Tells a screen that the permissions it asked for were granted. */
data class UiEvent(val permissions: List<String>)
