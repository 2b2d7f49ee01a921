package app.community.error

import app.community.network.ApiResponse

/** A failed community call as the screens read it: the HTTP code and the server's message. */
class ApiError(failure: ApiResponse.Failure) {
    val code = failure.code
    val details = Details(failure.message)

    data class Details(val message: String?)
}
