package app.network2

/**
 * The outcome of a backend call made through [ApiService]: the body of a 2xx answer, or the
 * failure (HTTP status and error body, or the exception when no answer came).
 */
sealed class ApiResult<out T, out E> {

  class Success<T>(val data: T?) : ApiResult<T, Nothing>()

  class Failure(
      private val statusCode: Int?,
      private val errorResponse: ErrorResponse?,
      val throwable: Throwable? = null
  ) : ApiResult<Nothing, Nothing>() {
    fun statusCode(): Int? = statusCode
    fun errorResponse(): ErrorResponse? = errorResponse
  }
}
