/*
 * Gson model of a counted set of recent files, each result parsed as an Asset.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class RecentFilesMainResponse(
    @SerializedName("count")
    val count: Int? = null,
    @SerializedName("results")
    val results: List<Asset>? = null
)
