/*
 * Gson-serialized filter carrying the past-session conditions of a live-session query.
 */
package app.livesessions

import com.google.gson.annotations.SerializedName

data class Filters(
    @SerializedName("pastSessions")
    var pastSessions: List<PastSession>? = null
)
