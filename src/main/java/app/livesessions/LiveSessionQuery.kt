package app.livesessions

/**
 * The body of a live-session list request: filters (Filters, Filters2), paging (page with
 * pageSize or size, or skip with limit) and the order (sort or sortOrder).
 */
data class LiveSessionQuery(
    val filters: Any? = null,
    val page: Int? = null,
    val pageSize: Int? = null,
    val size: Int? = null,
    val sort: SortOrder? = null,
    val _id: Any? = null,
    val skip: Int? = null,
    val limit: Int? = null,
    val sortOrder: SortOrder? = null
)
