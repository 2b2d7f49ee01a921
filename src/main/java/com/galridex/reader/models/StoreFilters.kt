package com.galridex.reader.models

/** A curated store section of the home feed: its label and the store link it lists. */
data class StoreFilters(
    val label: String?,
    val url: String?,
    val graphyCurated: Boolean = true
)
