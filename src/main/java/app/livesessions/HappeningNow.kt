package app.livesessions

import com.google.gson.annotations.SerializedName as c_2

/**
 * One filter condition. The fragment always sends operator EQUALS with value true.
 */
data class HappeningNow(
    @c_2("operator")
    val operator: String? = null,

    @c_2("value")
    val value: Boolean? = null
)
