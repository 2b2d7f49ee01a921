/*
 * Gson request payload whose fields all have defaults, so a bare LiveSessionApiModel() sends an
 * empty query and Sort's default ordering.
 */
package app.livesessions

import com.google.gson.annotations.SerializedName
import app.util.GeneralUtils

data class LiveSessionApiModel(
    @SerializedName("filters")
    private val filters: Any? = null,
    @SerializedName("p")
    private val p: Int? = 0,
    @SerializedName("query")
    private val query: String? = "",
    @SerializedName("s")
    private val s: Int? = 10,
    @SerializedName("scroll")
    private val scroll: Boolean? = true,
    @SerializedName("sort")
    private val sort: Sort? = Sort(),
    @SerializedName("timeZone")
    private val timeZone: String? = GeneralUtils.instance.getDeviceTimeZone().toString()
)
