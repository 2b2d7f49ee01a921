package app.livesessions

import com.google.gson.annotations.SerializedName as c_2

/**
 * One filter condition. loadSessions sends value false with ascending order and true with
 * descending.
 */
data class PastSession(
    @c_2("operator")
    val operator: String? = null,

    @c_2("value")
    val value: Boolean? = null
)
