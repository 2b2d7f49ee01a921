package app.chat.model

/** A user blocked or unblocked by the current user. */
data class MuteEntry(var userUuid: String? = null, var isBlocked: Boolean = false)
