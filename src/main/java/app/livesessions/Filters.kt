package app.livesessions

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds the past-session filter. Its entry's value depends on the chosen sort direction.
 */
data class Filters(
    @c_2("pastSessions")
    var pastSessions: List<PastSession>? = null
)
