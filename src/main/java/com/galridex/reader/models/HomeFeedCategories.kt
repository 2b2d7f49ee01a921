package com.galridex.reader.models

import com.google.gson.annotations.SerializedName

/** A top-level store category of the home feed, with its course count and a cover course. */
data class HomeFeedCategories(
    val label: String?,
    val count: Int?,
    val courses: List<Course>?
) {
    data class Course(
        @SerializedName("_id") val id: String?,
        val coverVersion: Int?,
        @SerializedName("coverUrl") val defaultCover: String?
    )
}
