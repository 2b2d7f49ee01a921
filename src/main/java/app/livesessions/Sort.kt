package app.livesessions

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Defaults sort by startTime ascending when the caller supplies no sort.
 */
data class Sort(
    @JsonName("field")
    private val field: String? = "startTime",
    @JsonName("order")
    private val order: String? = "ascend"
)
