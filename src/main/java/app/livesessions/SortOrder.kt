package app.livesessions

/** Orders a live-session list: a field (startTime) and ascend or descend. */
data class SortOrder(val sortField: String? = null, val sortValue: String? = null)
