package app.livesessions

import com.google.gson.annotations.SerializedName

/**
 * One filter condition. loadSessions sends value false with ascending order and true with
 * descending.
 */
data class PastSession(
    @SerializedName("operator")
    val operator: String? = null,

    @SerializedName("value")
    val value: Boolean? = null
)
