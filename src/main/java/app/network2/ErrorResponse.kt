package app.network2

/** The error body the backend sends with a refusal: {message, code, type}. */
class ErrorResponse(val message: String?, val code: Int? = null, val type: String? = null)
