package app.livesessions

import com.google.gson.annotations.SerializedName as JsonName
import app.util.GeneralUtils

/**
 * Every field has a default, so an empty constructor gives a complete request; timeZone is read
 * from the device when the object is built.
 */
data class LiveSessionApiModel(
    @JsonName("filters")
    private val filters: Any? = null,
    @JsonName("p")
    private val p: Int? = 0,
    @JsonName("query")
    private val query: String? = "",
    @JsonName("s")
    private val s: Int? = 10,
    @JsonName("scroll")
    private val scroll: Boolean? = true,
    @JsonName("sort")
    private val sort: Sort? = Sort(),
    @JsonName("timeZone")
    private val timeZone: String? = GeneralUtils.instance.getDeviceTimeZone().toString()
)
