package app.torvobex

/**
 * The row kinds of the store feed. Each row carries its routeName as dataType; the adapters turn
 * it into the RecyclerView view type code and back.
 */
enum class FeedItemType(val routeName: String, val code: Int) {
    BLANK("blank", 0),
    STORE_CAROUSEL("store_carousel", 1),
    CONTINUE_WATCHING("continue_watching", 2),
    LIVE_SESSIONS("live_sessions", 3),
    MEMBERSHIP("membership", 4),
    CATEGORY("category", 5),
    COURSE("course", 6),
    PACKAGE("package", 7),
    LOADING("loading", 8),
    FOOTER("footer", 9);

    companion object {
        /** An unknown or missing name gives BLANK, which the adapters show as an empty row. */
        fun fromRouteName(name: String?): FeedItemType = values().firstOrNull { it.routeName == name } ?: BLANK

        fun fromCode(code: Int): FeedItemType = values().firstOrNull { it.code == code } ?: BLANK
    }
}
