package app.chat.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Both fields default to null, so callers must handle a missing count or list.
 */
data class RecentFilesMainResponse(
    @c_2("count")
    val count: Int? = null,
    @c_2("results")
    val results: List<Asset>? = null
)
