package app.auth

/** The server's answer to a password reset; the screen fills in its own message when none came. */
data class ResetPasswordResponse(var message: String? = null)
