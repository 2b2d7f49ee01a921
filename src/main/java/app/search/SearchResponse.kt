package app.search

/** Search-box suggestions: a JSON array of {suggestion, title}. */
class SearchResponse : ArrayList<SearchResponse.Suggestion>() {
    data class Suggestion(val suggestion: String?, val title: String?)
}
