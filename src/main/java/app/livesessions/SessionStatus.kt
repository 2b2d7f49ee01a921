package app.livesessions

enum class SessionStatus(val label: String) {
    ENDED("ended"),
    LIVE("live"),
    EXPIRED("expired"),
    SCHEDULED("scheduled"),
    NONE("none"); // Custom value for missing labels

    companion object {

        /**
         * Matching is exact and case-sensitive; a null label also gives NONE.
         */
        fun fromLabel(label: String?): SessionStatus {
            return values().firstOrNull { it.label == label } ?: NONE // Return NONE if no match found
        }
    }
}
