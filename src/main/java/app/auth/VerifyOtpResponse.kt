package app.auth

/** The session the server opens when an e-mail sign-in code is right. */
data class VerifyOtpResponse(
    val success: Boolean? = null,
    val userToken: String? = null,
    val userId: String? = null,
    val sessionToken: String? = null,
    val microToken: String? = null,
    val communityToken: String? = null
)
