package customfields

/**
 * What the onboarding screens ask of CustomFieldsViewModel; each intent names the server call it
 * makes and the view state its answer comes back in.
 */
sealed class CustomFieldsIntent {
    /** Password sign-in (LoginState). */
    data class LoginWithEmail(val email: String, val password: String) : CustomFieldsIntent()
    data class Login(val email: String, val password: String) : CustomFieldsIntent()
    data class SignIn(val email: String, val password: String) : CustomFieldsIntent()

    /** Google or Facebook sign-in after sign-up (LoginState). */
    data class SocialLogin(
        val group: String?, val userID: String?, val accessToken: String?,
        val idToken: String?, val authCode: String?
    ) : CustomFieldsIntent()

    /** Sign-in with a phone whose code was checked, or with a phone and e-mail (LoginState). */
    data class SendOtp(val group: String, val phone: String, val email: String? = null) : CustomFieldsIntent()

    /** Sends a code to a phone (OtpState). */
    data class LoginWithPhone(
        val phone: String, val token: String, val loginPhone: Boolean, val resend: Boolean
    ) : CustomFieldsIntent()

    /** Checks a phone sign-in code (OtpState). */
    data class VerifyPhoneOtp(val phone: String, val token: String, val otp: String) : CustomFieldsIntent()

    /** Sends the verify-e-mail code (OtpState). */
    data class ForgotPassword(val email: String) : CustomFieldsIntent()

    /** Checks the verify-e-mail code (OtpState). */
    data class VerifyOtp(val code: String) : CustomFieldsIntent()

    /** Signs in with an e-mail code (EmailOtpState). */
    data class LoginWithEmailOtp(val email: String, val otp: String) : CustomFieldsIntent()

    /** Mails a new password (ResetPasswordState). */
    data class ResetPassword(val email: String) : CustomFieldsIntent()

    /** Saves a verified phone on the profile (VerifyPhoneState). */
    data class UpdatePhone(val userId: String, val userData: String) : CustomFieldsIntent()

    /** Saves the custom fields on the profile (UpdateProfileState). */
    data class SubmitUser(val userId: String, val userData: String) : CustomFieldsIntent()

    /** Creates the account and signs in (SignUpState). */
    data class SubmitSignUp(val user: String) : CustomFieldsIntent()

    /**
     * Four or five values: sends an e-mail sign-up/sign-in code (SendOtpState). Two: creates the
     * account after a payment (RegisterState). One: creates the account (SignUpState).
     */
    class SignUp private constructor(
        val email: String?, val type: String?, val name: String?, val clientIp: String,
        val userData: String?, val userId: String?, val afterPayment: Boolean
    ) : CustomFieldsIntent() {
        constructor(email: String, type: String, name: String, clientIp: String, userData: String) :
            this(email, type, name, clientIp, userData, null, false)
        constructor(email: String, type: String, name: String, userData: String) :
            this(email, type, name, "", userData, null, false)
        constructor(userId: String?, user: String) : this(null, null, null, "", user, userId, true)
        constructor(user: String) : this(null, null, null, "", user, null, false)
    }

    /** Loads the signed-in user (AuthState). */
    object Load : CustomFieldsIntent()

    /** Loads the signed-in user (UserState). */
    object GetUserProfile : CustomFieldsIntent()

    /** Loads the signed-in user once signed in after sign-up, to go on (SignUpState). */
    object Navigate : CustomFieldsIntent()
}
