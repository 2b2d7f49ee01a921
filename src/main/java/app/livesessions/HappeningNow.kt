/*
 * One Gson-serialized operator and value condition, used to select sessions happening now.
 */
package app.livesessions

import com.google.gson.annotations.SerializedName

data class HappeningNow(
    @SerializedName("operator")
    val operator: String? = null,

    @SerializedName("value")
    val value: Boolean? = null
)
