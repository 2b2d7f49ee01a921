/*
 * Holds an API failure's parsed error body, HTTP status and message, built empty, from a message,
 * or from an ApiResult.
 */
package app.network2

class ErrorInfo {

  /**
   * Only the ApiResult constructor sets this.
   */
  var errorBody: ErrorResponse? = null
    private set

  var message: String? = null
  var statusCode:Int? = null

  /** The server's error code, else the HTTP status. */
  val code: Int?
    get() = errorBody?.code ?: statusCode

  constructor()
  constructor(message:String?){
    this.message = message
  }

  /**
   * Any result other than Failure leaves every field null.
   */
  constructor(error: ApiResult<*, *>) {
    if (error is ApiResult.Failure) {
      errorBody = error.errorResponse()
      statusCode = error.statusCode()
      message = error.errorResponse()?.message
    }
  }
}
