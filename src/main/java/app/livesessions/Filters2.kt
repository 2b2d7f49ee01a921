package app.livesessions

import com.google.gson.annotations.SerializedName as c_2

/**
 * Holds the happening-now filter. The fragment sends a single EQUALS true entry.
 */
data class Filters2(
    @c_2("happeningNow")
    var happeningNow: List<HappeningNow>? = null
)
