package app.auth

/** The server's answer to a code being sent or checked. */
data class GenericResponse(
    val response: Boolean? = null,
    val message: String? = null,
    val otp: String? = null,
    val otpRequired: Boolean? = null
)
