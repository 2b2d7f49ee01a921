/*
 * Runs the onboarding screens' server calls. handleEvent maps each CustomFieldsIntent to one
 * ApiService call, or to a sign-up followed by a sign-in. Every path goes through run, which shows
 * a loading state at once and sets the answer's state when the coroutine ends. login and otp wrap
 * the calls that share LoginState or OtpState. The only state kept between calls is signedIn: each
 * successful call through login overwrites it and Navigate reads it.
 */
package customfields

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.mvi.MviViewModel
import app.network2.ApiClient
import app.network2.ApiResult
import app.network2.ApiService
import app.network2.ErrorInfo
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The onboarding screens' server calls (sign-in, codes, sign-up, profile): each intent runs one
 * call, or two in a row, and its answer comes back as a CustomFieldsViewState.
 */
class CustomFieldsViewModel(application: Application) :
    MviViewModel<CustomFieldsViewState, CustomFieldsIntent>(application) {

    /** The last sign-in answer, which Navigate hands on with the loaded user. */
    private var signedIn: String? = null

    /**
     * This is a getter, not a stored value: each use asks ApiClient.factory again and calls
     * create.
     */
    private val api: ApiService get() = ApiClient.factory.get().create(ApiService::class.java)

    /**
     * dispatch, processIntent and submit are three names for the same entry, and each only
     * forwards to handleEvent.
     */
    fun dispatch(intent: CustomFieldsIntent) = handleEvent(intent)

    fun processIntent(intent: CustomFieldsIntent) = handleEvent(intent)

    fun submit(intent: CustomFieldsIntent) = handleEvent(intent)

    /**
     * Each branch starts its work and returns at once, and the answer arrives later through
     * setState. The three password intents all reach the same api.login call.
     */
    override fun handleEvent(viewEvent: CustomFieldsIntent) {
        when (viewEvent) {
            is CustomFieldsIntent.LoginWithEmail -> login { api.login(viewEvent.email, viewEvent.password) }
            is CustomFieldsIntent.Login -> login { api.login(viewEvent.email, viewEvent.password) }
            is CustomFieldsIntent.SignIn -> login { api.login(viewEvent.email, viewEvent.password) }
            is CustomFieldsIntent.SocialLogin -> login {
                api.socialLogin(viewEvent.group, viewEvent.idToken, viewEvent.authCode, viewEvent.userID, viewEvent.accessToken)
            }
            is CustomFieldsIntent.SendOtp -> login { api.loginPhone(viewEvent.group, viewEvent.phone, viewEvent.email) }
            is CustomFieldsIntent.LoginWithPhone -> otp { api.sendPhoneOtp(viewEvent.phone, viewEvent.token, viewEvent.resend) }
            is CustomFieldsIntent.VerifyPhoneOtp -> otp { api.validateLoginOtp(viewEvent.phone, viewEvent.token, viewEvent.otp) }
            is CustomFieldsIntent.ForgotPassword -> otp { api.sendVerificationEmail(viewEvent.email) }
            is CustomFieldsIntent.VerifyOtp -> otp { api.verifyEmailCode(viewEvent.code) }
            is CustomFieldsIntent.LoginWithEmailOtp -> run(CustomFieldsViewState(emailOtpState = EmailOtpState.Loading)) {
                when (val r = api.verifyEmailOtp(viewEvent.email, viewEvent.otp)) {
                    is ApiResult.Success -> CustomFieldsViewState(emailOtpState = EmailOtpState.Success(r.data!!))
                    is ApiResult.Failure -> CustomFieldsViewState(emailOtpState = EmailOtpState.Error(ErrorInfo(r)))
                }
            }
            is CustomFieldsIntent.ResetPassword -> run(CustomFieldsViewState(resetPasswordState = ResetPasswordState.Loading)) {
                when (val r = api.resetPassword(viewEvent.email)) {
                    is ApiResult.Success -> CustomFieldsViewState(resetPasswordState = ResetPasswordState.Success(r.data))
                    is ApiResult.Failure -> CustomFieldsViewState(resetPasswordState = ResetPasswordState.Error(ErrorInfo(r)))
                }
            }
            is CustomFieldsIntent.UpdatePhone -> run(null) {
                // run gets null here, so no loading state is shown first; VerifyPhoneState has no
                // Loading case. UpdatePhone and SubmitUser make the same updateProfileAsync call
                // and differ only in the state that carries the answer.
                when (val r = api.updateProfileAsync(viewEvent.userId, viewEvent.userData)) {
                    is ApiResult.Success -> CustomFieldsViewState(verifyPhoneState = VerifyPhoneState.Success)
                    is ApiResult.Failure -> CustomFieldsViewState(verifyPhoneState = VerifyPhoneState.Error(ErrorInfo(r)))
                }
            }
            is CustomFieldsIntent.SubmitUser -> run(CustomFieldsViewState(updateProfileState = UpdateProfileState.Loading)) {
                when (val r = api.updateProfileAsync(viewEvent.userId, viewEvent.userData)) {
                    is ApiResult.Success -> CustomFieldsViewState(updateProfileState = UpdateProfileState.Success)
                    is ApiResult.Failure -> CustomFieldsViewState(updateProfileState = UpdateProfileState.Error(ErrorInfo(r)))
                }
            }
            is CustomFieldsIntent.SubmitSignUp -> signUpAndSignIn(viewEvent.user)
            is CustomFieldsIntent.SignUp -> signUp(viewEvent)
            is CustomFieldsIntent.Load -> run(CustomFieldsViewState(authState = AuthState.Loading)) {
                when (val r = api.fetchUserById()) {
                    is ApiResult.Success -> CustomFieldsViewState(authState = AuthState.Success(r.data!!))
                    is ApiResult.Failure -> CustomFieldsViewState(authState = AuthState.Error(ErrorInfo(r)))
                }
            }
            is CustomFieldsIntent.GetUserProfile -> run(CustomFieldsViewState(userState = UserState.Loading)) {
                when (val r = api.fetchUserById()) {
                    is ApiResult.Success -> CustomFieldsViewState(userState = UserState.Success(r.data!!))
                    is ApiResult.Failure -> CustomFieldsViewState(userState = UserState.Error(ErrorInfo(r)))
                }
            }
            is CustomFieldsIntent.Navigate -> run(CustomFieldsViewState(signUpState = SignUpState.Loading)) {
                // This builds on signedIn. For example, signedIn {"authToken":"t"} and a user
                // {"_id":"u"} give {"authToken":"t","data":{"_id":"u"}}. With no sign-in yet the
                // answer is just {"data":{...}}, and put replaces any "data" already present.
                when (val r = api.fetchUserById()) {
                    // answered as a sign-in answer with the user under "data", as the screens store it
                    is ApiResult.Success -> CustomFieldsViewState(signUpState = SignUpState.Success(
                        JSONObject(signedIn ?: "{}").put("data", JSONObject(r.data!!)).toString()))
                    is ApiResult.Failure -> CustomFieldsViewState(signUpState = SignUpState.Error(ErrorInfo(r)))
                }
            }
        }
    }

    /**
     * The order of the tests picks the call. Any SignUp with an e-mail, from the four- or
     * five-value constructor, sends the e-mail code; the four-value one sends clientIp as "". The
     * two-value constructor sets afterPayment and answers in RegisterState with no loading state.
     * The one-value constructor falls to else.
     */
    private fun signUp(intent: CustomFieldsIntent.SignUp) {
        when {
            intent.email != null -> run(CustomFieldsViewState(sendOtpState = SendOtpState.Loading)) {
                when (val r = api.signUpWithEmailOtp(intent.email, intent.type, intent.name, intent.clientIp, intent.userData)) {
                    is ApiResult.Success -> CustomFieldsViewState(sendOtpState = SendOtpState.Success(r.data!!))
                    is ApiResult.Failure -> CustomFieldsViewState(sendOtpState = SendOtpState.Error(ErrorInfo(r)))
                }
            }
            intent.afterPayment -> run(null) {
                // userData is non-null on both remaining paths, because both constructors that
                // reach them pass the user string there.
                when (val r = api.signUp(intent.userData!!)) {
                    is ApiResult.Success -> CustomFieldsViewState(registerState = RegisterState.Success(r.data))
                    is ApiResult.Failure -> CustomFieldsViewState(registerState = RegisterState.Error(ErrorInfo(r)))
                }
            }
            else -> run(CustomFieldsViewState(signUpState = SignUpState.Loading)) {
                when (val r = api.signUp(intent.userData!!)) {
                    is ApiResult.Success -> CustomFieldsViewState(signUpState = SignUpState.Success(r.data))
                    is ApiResult.Failure -> CustomFieldsViewState(signUpState = SignUpState.Error(ErrorInfo(r)))
                }
            }
        }
    }

    /** Creates the account, then signs in with its e-mail and password; the answer carries the new user as "data". */
    private fun signUpAndSignIn(user: String) = run(CustomFieldsViewState(signUpState = SignUpState.Loading)) {
        // The account is created first. Only on success are the e-mail and password read back out
        // of the user JSON to sign in. So user must be a JSON object, and a missing key becomes ""
        // through optString.
        when (val created = api.signUp(user)) {
            is ApiResult.Failure -> CustomFieldsViewState(signUpState = SignUpState.Error(ErrorInfo(created)))
            is ApiResult.Success -> {
                val fields = JSONObject(user)
                // This calls api.login directly, not the login helper, so signedIn keeps its
                // previous value. A sign-in that fails after the account was created still ends as
                // SignUpState.Error.
                when (val session = api.login(fields.optString("email"), fields.optString("password"))) {
                    is ApiResult.Failure -> CustomFieldsViewState(signUpState = SignUpState.Error(ErrorInfo(session)))
                    is ApiResult.Success -> {
                        // The sign-in answer is the base and the created account goes under
                        // "data", the same shape Navigate builds.
                        val answer = JSONObject(session.data!!)
                        answer.put("data", JSONObject(created.data!!))
                        CustomFieldsViewState(signUpState = SignUpState.Success(answer.toString()))
                    }
                }
            }
        }
    }

    private fun login(call: suspend () -> ApiResult<String, ErrorInfo>) =
        run(CustomFieldsViewState(loginState = LoginState.Loading)) {
            // The session answer is stored in signedIn as it is shown, so a later Navigate sees
            // it.
            when (val r = call()) {
                is ApiResult.Success -> CustomFieldsViewState(loginState = LoginState.Success(r.data!!.also { signedIn = it }))
                is ApiResult.Failure -> CustomFieldsViewState(loginState = LoginState.Error(ErrorInfo(r)))
            }
        }

    /**
     * Phone-code and e-mail-code intents share OtpState, so the state alone does not tell which of
     * them answered.
     */
    private fun otp(call: suspend () -> ApiResult<app.auth.GenericResponse, ErrorInfo>) =
        run(CustomFieldsViewState(otpState = OtpState.Loading)) {
            when (val r = call()) {
                is ApiResult.Success -> CustomFieldsViewState(otpState = OtpState.Success(r.data!!))
                is ApiResult.Failure -> CustomFieldsViewState(otpState = OtpState.Error(ErrorInfo(r)))
            }
        }

    /** Shows the loading state (if any), runs the call and shows its answer. */
    private fun run(loading: CustomFieldsViewState?, call: suspend () -> CustomFieldsViewState) {
        // The loading state is set synchronously before the launch, so it reaches observers ahead
        // of the answer. Separate launches are not ordered among themselves, so two intents in
        // flight can answer in either order.
        loading?.let { setState(it) }
        viewModelScope.launch { setState(call()) }
    }
}
