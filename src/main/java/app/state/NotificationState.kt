package app.state

/**
 * Whether posted push notifications are held back (NotificationHelper skips them while set).
 */
object NotificationState {
    @JvmStatic
    var suppressed: Boolean = false

    @JvmStatic
    fun isSuppressed(): Boolean = suppressed
}
