// Stand-in for the meeting module's UI state helpers (not available): the state of a screen's
// list (loading, or loaded with its data; Empty is loaded with no items), and `exhaustive`, which
// makes a `when` over such a state an expression so that it must cover every case.
package us.zoom.proguard

sealed class UiState<out T> {
    object Loading : UiState<Nothing>()

    data class Success<out T>(val data: T) : UiState<T>()

    companion object {
        val Empty: UiState<List<Nothing>> = Success(emptyList())
    }
}

val <T> T.exhaustive: T
    get() = this
