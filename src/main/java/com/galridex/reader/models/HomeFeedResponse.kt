package com.galridex.reader.models

/** The public store feed: curated sections, categories, the media base and the course count. */
data class HomeFeedResponse(
    val storeFilters: List<StoreFilters>?,
    val cloudFrontDomain: String?,
    val courseCount: Int?,
    val categories: List<HomeFeedCategories>?
)
