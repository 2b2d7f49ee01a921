package customfields

import app.auth.GenericResponse
import app.auth.ResetPasswordResponse
import app.auth.VerifyOtpResponse
import app.network2.ErrorInfo

/**
 * One answer of CustomFieldsViewModel: the state of the one call that changed, the others null,
 * so a screen acts on each answer once.
 */
data class CustomFieldsViewState(
    val authState: AuthState? = null,
    val loginState: LoginState? = null,
    val resetPasswordState: ResetPasswordState? = null,
    val verifyPhoneState: VerifyPhoneState? = null,
    val otpState: OtpState? = null,
    val sendOtpState: SendOtpState? = null,
    val emailOtpState: EmailOtpState? = null,
    val signUpState: SignUpState? = null,
    val registerState: RegisterState? = null,
    val uploadState: UploadState? = null,
    val userState: UserState? = null,
    val updateProfileState: UpdateProfileState? = null
)

/** The signed-in user's record (JSON). */
sealed class AuthState {
    object Loading : AuthState()
    data class Success(val data: String) : AuthState()
    data class Error(val error: ErrorInfo) : AuthState()
}

/** A sign-in: the server's session answer (JSON). */
sealed class LoginState {
    object Loading : LoginState()
    data class Success(val data: String) : LoginState() {
        val response: String get() = data
    }
    data class Error(val error: ErrorInfo) : LoginState()
}

sealed class ResetPasswordState {
    object Loading : ResetPasswordState()
    data class Success(val data: ResetPasswordResponse?) : ResetPasswordState()
    data class Error(val error: ErrorInfo?) : ResetPasswordState()
}

sealed class VerifyPhoneState {
    object Success : VerifyPhoneState()
    data class Error(val error: ErrorInfo?) : VerifyPhoneState()
}

/** A code sent to, or checked for, a phone or an e-mail. */
sealed class OtpState {
    object Loading : OtpState()
    data class Success(val data: GenericResponse) : OtpState()
    data class Error(val error: ErrorInfo) : OtpState()
}

/** An e-mail sign-up/sign-in code sent: the server's answer (JSON). */
sealed class SendOtpState {
    object Loading : SendOtpState()
    data class Success(val data: String) : SendOtpState()
    data class Error(val error: ErrorInfo?) : SendOtpState()
}

sealed class EmailOtpState {
    object Loading : EmailOtpState()
    data class Success(val data: VerifyOtpResponse) : EmailOtpState()
    data class Error(val error: ErrorInfo?) : EmailOtpState()
}

/** An account created and signed in, or the user loaded after it (JSON). */
sealed class SignUpState {
    object Idle : SignUpState()
    object Loading : SignUpState()
    data class Success(val response: String?) : SignUpState()
    data class Error(val error: ErrorInfo) : SignUpState()
}

/** An account created after a payment. */
sealed class RegisterState {
    data class Success(val response: String?) : RegisterState()
    data class Error(val error: ErrorInfo?) : RegisterState()
}

sealed class UploadState {
    object Idle : UploadState()
    object Loading : UploadState()
    data class Success(val response: String?) : UploadState()
}

/** The signed-in user's record (JSON). */
sealed class UserState {
    object Loading : UserState()
    data class Success(val response: String) : UserState()
    data class Error(val error: ErrorInfo) : UserState()
}

sealed class UpdateProfileState {
    object Loading : UpdateProfileState()
    object Success : UpdateProfileState()
    data class Error(val error: ErrorInfo?) : UpdateProfileState()
}
