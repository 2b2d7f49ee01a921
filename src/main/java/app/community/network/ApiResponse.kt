package app.community.network

/** What a community call gave: its body, or the HTTP code and message of a failure. */
sealed class ApiResponse<out T> {
    data class Success<T>(val data: T?) : ApiResponse<T>()

    data class Failure(val code: Int, val message: String?) : ApiResponse<Nothing>()
}
