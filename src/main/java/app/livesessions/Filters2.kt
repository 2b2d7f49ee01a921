/*
 * Gson-serialized filter carrying the happening-now conditions of a live-session query.
 */
package app.livesessions

import com.google.gson.annotations.SerializedName

data class Filters2(
    @SerializedName("happeningNow")
    var happeningNow: List<HappeningNow>? = null
)
