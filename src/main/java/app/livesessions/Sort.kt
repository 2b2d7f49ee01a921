/*
 * Gson sort clause defaulting to ascending order on startTime.
 */
package app.livesessions

import com.google.gson.annotations.SerializedName

data class Sort(
    @SerializedName("field")
    private val field: String? = "startTime",
    @SerializedName("order")
    private val order: String? = "ascend"
)
