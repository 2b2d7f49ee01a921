/*
 * Runs several sign-in and verification screens in one activity, with the mode picked by boolean
 * intent extras: email and password login, email OTP login or signup, phone OTP login, phone
 * verification and email verification. init reads the extras and shows the matching fields. The
 * submit button goes through onSubmitAction, which checks the input and dispatches a
 * CustomFieldsIntent to the view model. renderState reacts to each view-state slice by revealing
 * the OTP boxes, starting the resend countdown, saving session data or navigating away. Flags such
 * as resendRequested, multipleAccountsFound and otpCode carry a flow's progress between submit and
 * render, and the SMS consent receiver is registered in onStart and removed in onStop.
 */
package com.galridex.reader.onboarding.activities

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.mukesh.OtpView
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.utility.SmsBroadcastReceiver
import customfields.AuthState
import customfields.CustomFieldsIntent
import customfields.CustomFieldsViewModel
import customfields.CustomFieldsViewState
import customfields.EmailOtpState
import customfields.LoginModel
import customfields.LoginState
import customfields.OtpState
import customfields.ResetPasswordState
import customfields.SendOtpState
import customfields.VerifyPhoneState
import app.home.HomeTab
import app.ids.ViewIds
import app.network2.ErrorInfo
import user.UserModel
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.Utility
import app.util.DownloadHelper
import app.util.StoreApi
import java.io.File
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The base activity ties this screen to CustomFieldsViewModel: user actions go out as
 * CustomFieldsIntent values and results come back through renderState as CustomFieldsViewState.
 */
class EmailPhoneLoginActivity : BaseMviActivity<CustomFieldsViewState, CustomFieldsIntent, CustomFieldsViewModel>() {

    /**
     * Holds the raw IS_CART_READY extra. After a successful auth, only the exact string "true"
     * routes the user to BillingDetailsActivity.
     */
    private var cartReady: String? = null
    /**
     * Tab name forwarded as GO_TO_TAB to HomeActivity after login. When it equals
     * HomeTab.ORDER_DETAILS, every incoming extra is copied onto the home intent as well.
     */
    private var goToTab: String? = null
    /**
     * When true, and neither a course URL nor a ready cart applies, a successful auth only
     * finishes this screen and does not start HomeActivity.
     */
    private var bookEntityFlag: Boolean = false
    /**
     * Set only when the config value alternateLoginSupport is "true" and the mode is not email
     * OTP, giving for example "Email/<altLoginDispName>". It stays null otherwise and feeds the
     * empty-email error text and the login-name prefix rule.
     */
    private var alternateLoginHint: String? = null
    /**
     * The countdown that drives the resend-code subtitle. cancelResendTimer cancels it and sets it
     * back to null.
     */
    private var resendTimer: CountDownTimer? = null
    /**
     * The mode flags below are read once in init. onSubmitAction tests them in a fixed order, so
     * when several are set, the earlier branch wins (emailLogin before the others).
     */
    private var emailLogin = false
    private var fromCustomFields = false
    private var loginPhone = false
    private var loginWithEmailOtp = false
    private var showNameField = true
    private var fromLoginPage = false
    private var verifyEmail = false
    /**
     * Set in phone login when the server answers an OTP check with otpRequired false. From then
     * on, submit asks for an email and sends the OTP together with that email.
     */
    private var multipleAccountsFound = false
    private var verifyPhone = false
    /**
     * True between a tap on the resend subtitle and the next startResendTimer. While set, submit
     * sends the phone number again instead of verifying the typed code.
     */
    private var resendRequested = false
    /**
     * Phone verification only: the code the server just accepted. onSubmitAction compares it with
     * the OTP boxes to tell the first pass (ask the server) from the second pass (finish). It is
     * cleared on every OtpState success.
     */
    private var otpCode: String? = null
    private var postPayment = false
    private var emailId: String? = null
    private var userName: String? = null
    /**
     * Set by the skip link so that onBackPressed does not also log a back-pressed event for the
     * same exit.
     */
    private var skipped = false
    /**
     * When true, onBackPressed hides the keyboard and returns without leaving. init sets it for
     * verification flows.
     */
    private var backBlocked = false
    private var courseWebUrl: String? = null
    private val logTag: String = "EmailPhoneNumberActivit"
    /**
     * Receives the SMS user-consent broadcast. registerSmsReceiver attaches a new listener to it
     * on every start.
     */
    private val smsReceiver = SmsBroadcastReceiver()

    /**
     * Declared as a property so that registration happens during construction, before the activity
     * is started, as registerForActivityResult requires. The consent intent from smsReceiver is
     * launched here, and on RESULT_OK the SMS text is passed to fillOtpFromSms. A cancelled
     * consent or a missing message does nothing.
     */
    val smsResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val message = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (message != null) {
                fillOtpFromSms(message)
            }
        }
    }

    override val viewModel: CustomFieldsViewModel by viewModels()

    /**
     * The order matters: the layout must be set before init calls findViewById. setLabels runs
     * after init, so the email hint it sets replaces any hint init gave that field. The SMS
     * consent request then starts once per creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_phone_login)
        init()
        setLabels()
        bindClickListeners()
        startSmsRetriever()
    }

    /**
     * Stops the countdown so that onTick and onFinish stop writing to views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelResendTimer()
    }

    /**
     * Paired with onStop, so the receiver is registered only while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        registerSmsReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsReceiver)
    }

    /**
     * Copies the intent extras into fields and picks one of four layouts. Email OTP is checked
     * first, then email login, then email verification, and otherwise the phone layout, used for
     * both phone login and phone verification. Hint and back-button rules come after that.
     */
    private fun init() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        loginPhone = intent.getBooleanExtra("IS_LOGIN_PHONE", false)
        loginWithEmailOtp =
            intent.getBooleanExtra("is_login_with_email_otp", false)
        showNameField = intent.getBooleanExtra("SHOW_NAME_FIELD", true)
        fromLoginPage = intent.getBooleanExtra("is_from_login_page", false)
        postPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        emailId = intent.getStringExtra("EMAIL_ID")
        userName = intent.getStringExtra("NAME")
        fromCustomFields = intent.getBooleanExtra("IS_FROM_CUSTOM_FIELDS", false)
        emailLogin = intent.getBooleanExtra("IS_EMAIL_LOGIN", false)
        verifyEmail = intent.getBooleanExtra("IS_VERIFY_EMAIL", false)
        verifyPhone = intent.getBooleanExtra("IS_VERIFY_PHONE", false)


        // courseWebUrl stays null when the extra is absent. The post-login routing uses that null
        // to skip the course-detail route.
        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        }

        cartReady = intent.getStringExtra("IS_CART_READY")

        if (intent.hasExtra("GO_TO_TAB")) {
            goToTab = intent.getStringExtra("GO_TO_TAB")
        }

        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
        }

        // Email OTP layout: optional name, email, and an OTP view of five boxes that stays hidden
        // until an OTP has been sent. Password, phone, skip and the subtitle are hidden.
        if (loginWithEmailOtp) {
            if (showNameField) {
                findViewById<TextInputLayout>(ViewIds.input_layout_name).visibility =
                    View.VISIBLE
                if (!userName.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(ViewIds.edt_name).setText(userName)
                }

            } else {
                findViewById<TextInputLayout>(ViewIds.input_layout_name).visibility = View.GONE
            }
            if (!emailId.isNullOrEmpty()) {
                findViewById<TextInputEditText>(ViewIds.edt_email).setText(emailId)
            }

            findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                mApp.getLocalizedString(R.string.enter_details, "enter_details")
            findViewById<AppCompatTextView>(ViewIds.txt_sub_title).visibility = View.GONE
            findViewById<TextInputLayout>(ViewIds.input_layout_email).visibility = View.VISIBLE
            findViewById<TextInputLayout>(ViewIds.input_layout_password).visibility = View.GONE
            findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.txt_skip).visibility = View.GONE
            findViewById<OtpView>(ViewIds.otp_view).visibility = View.GONE

            findViewById<OtpView>(ViewIds.otp_view).visibility = View.GONE
            // Five boxes here match the length checks for this mode in onSubmitAction, which
            // accept exactly 5 characters.
            findViewById<OtpView>(ViewIds.otp_view).setItemCount(5)
            findViewById<OtpView>(ViewIds.otp_view)
                .setItemWidth(AppUtils.dpToPixelsInt(55))
            findViewById<OtpView>(ViewIds.otp_view)
                .setItemSpacing(AppUtils.dpToPixelsInt(12))

        } else {
            // Email and password layout. The subtitle shows the forgot-password text, and the
            // sub-title click handler turns a tap on it into the reset-password dialog.
            if (emailLogin) {
                findViewById<TextInputLayout>(ViewIds.input_layout_name).visibility = View.GONE
                findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility = View.GONE
                findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                    mApp.getLocalizedString(R.string.enter_email, "enter_email")
                findViewById<AppCompatTextView>(ViewIds.txt_sub_title).text =
                    mApp.getLocalizedString(R.string.forgotpassword, "forgotpassword")
                findViewById<TextInputLayout>(ViewIds.input_layout_email).visibility = View.VISIBLE
                findViewById<TextInputLayout>(ViewIds.input_layout_password).visibility =
                    View.VISIBLE
                findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility = View.GONE
                findViewById<OtpView>(ViewIds.otp_view).visibility = View.GONE
                if (!emailId.isNullOrEmpty()) {
                    findViewById<TextInputEditText>(ViewIds.edt_email).setText(emailId)
                }
                // After payment, a prefilled email is locked so the login uses the address the
                // purchase was made with. With no email passed, the field stays editable.
                if (postPayment) {
                    if (!emailId.isNullOrEmpty()) {
                        findViewById<TextInputEditText>(ViewIds.edt_email).isEnabled = false
                        findViewById<TextInputEditText>(ViewIds.edt_email).isClickable = false
                    }
                }
            } else {
                // Email verification layout: the email field is prefilled from the saved session
                // email and uses a five-box OTP view with 50dp items and 8dp spacing. The skip
                // link appears only when the userEmailVerifyCompulsory flag is off.
                if (verifyEmail) {
                    findViewById<TextInputLayout>(ViewIds.input_layout_name).visibility =
                        View.GONE
                    findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility = View.GONE
                    findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                        mApp.getLocalizedString(
                            R.string.verify_email_label,
                            "verify_email_label"
                        )

                    findViewById<AppCompatTextView>(ViewIds.txt_sub_title).text =
                        mApp.getLocalizedString(
                            R.string.verify_email_remark, "verify_email_remark"
                        )
                    findViewById<TextInputLayout>(ViewIds.input_layout_email).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(ViewIds.txt_sub_title).visibility = View.VISIBLE
                    findViewById<TextInputLayout>(ViewIds.input_layout_password).visibility =
                        View.GONE
                    findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility = View.GONE
                    findViewById<OtpView>(ViewIds.otp_view).visibility = View.GONE
                    findViewById<OtpView>(ViewIds.otp_view).setItemCount(5)
                    findViewById<OtpView>(ViewIds.otp_view)
                        .setItemWidth(AppUtils.dpToPixelsInt(50))
                    findViewById<OtpView>(ViewIds.otp_view)
                        .setItemSpacing(AppUtils.dpToPixelsInt(8))
                    findViewById<TextInputEditText>(ViewIds.edt_email).hint =
                        mApp.getLocalizedString(R.string.enter_email_id, "enter_email_id")
                    findViewById<TextInputEditText>(ViewIds.edt_email).setText(mSessionUtility.savedEmail)
                    if (!mSessionUtility.isFlagEnabled("userEmailVerifyCompulsory")) {
                        findViewById<AppCompatTextView>(ViewIds.txt_skip).visibility = View.VISIBLE
                    }
                } else {
                    // Phone layout shared by phone login and phone verification. Only the title
                    // differs between the two.
                    if (verifyPhone) {
                        findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                            mApp.getLocalizedString(
                                R.string.verify_phone_label,
                                "verify_phone_label"
                            )
                    } else {
                        findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                            mApp
                                .getLocalizedString(R.string.enter_phone_number, "enter_phone_number")
                    }
                    findViewById<OtpView>(ViewIds.otp_view).visibility = View.GONE
                    findViewById<TextInputLayout>(ViewIds.input_layout_name).visibility = View.GONE
                    findViewById<TextInputLayout>(ViewIds.input_layout_email).visibility = View.GONE
                    findViewById<TextInputLayout>(ViewIds.input_layout_password).visibility =
                        View.GONE
                    findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility =
                        View.VISIBLE

                    // Prefills the number and the country from the PHONE_NUMBER and CCP extras, so
                    // a verification screen opens with the stored phone ready to submit.
                    if (!intent.getStringExtra("PHONE_NUMBER").isNullOrEmpty()) {
                        findViewById<AppCompatEditText>(ViewIds.edt_phone_number).setText(
                            intent.getStringExtra(
                                "PHONE_NUMBER"
                            )
                        )
                    }

                    val ccp = intent.getStringExtra("CCP")
                    ccp?.let {
                        findViewById<CountryCodePicker>(ViewIds.ccp).setDefaultCountryUsingNameCodeAndApply(
                            it
                        )
                    }

                }
            }

        }

        // Email OTP mode never gets the alternate-login hint or the back-button rules below.
        if (!loginWithEmailOtp) {
            if (mSessionUtility.getConfigValue("alternateLoginSupport")
                    .equals("true", ignoreCase = true)
            ) {
                alternateLoginHint =
                    mApp.getLocalizedString(R.string.email, "email") + "/" +
                            mSessionUtility.getConfigValue("altLoginDispName")
                findViewById<TextInputLayout>(ViewIds.input_layout_email).hint =
                    alternateLoginHint
            }

            // Verification flows not started from custom fields hide the back button and block
            // back navigation. Email verification is unblocked again when it is not compulsory.
            // For example, verifyEmail with the flag off leaves the button invisible but lets back
            // work, which is also the only case where the skip link is shown.
            if (!fromCustomFields) {
                if (verifyPhone || verifyEmail) {
                    findViewById<AppCompatImageButton>(ViewIds.ib_back).visibility = View.INVISIBLE
                    backBlocked = true
                    if (verifyEmail && !mSessionUtility.isFlagEnabled("userEmailVerifyCompulsory")) {
                        backBlocked = false
                    }
                }
            }
        }
    }

    /**
     * Single entry point for the submit button, OTP auto-complete, the resend tap and the second
     * pass of phone verification. Each branch checks the input, shows a toast or field error on
     * failure, and otherwise dispatches one intent. When no mode flag is set, it does nothing.
     */
    private fun onSubmitAction() {
        if (emailLogin) {
            validateEmailAndPassword()
        } else if (!loginPhone && !verifyPhone && verifyEmail) {
            // A visible OTP view means the code has already been requested, so this submit
            // verifies at least 5 characters. Otherwise it asks for a code through
            // requestEmailOtp.
            if (findViewById<OtpView>(ViewIds.otp_view).visibility == View.VISIBLE) {
                if ((findViewById<OtpView>(ViewIds.otp_view).text?.length ?: 0) < 5) {
                    AppUtils.showShortToast(mApp.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
                } else {
                    viewModel.dispatch(CustomFieldsIntent.VerifyOtp(findViewById<OtpView>(ViewIds.otp_view).text.toString()))
                }
            } else {
                requestEmailOtp()
            }

        } else if (loginPhone) {
            // After the server reported several accounts for this number, the email is required.
            // SendOtp then carries the full number together with that email.
            if (multipleAccountsFound) {
                if (!validateEmail()) {
                    return
                }
                viewModel.dispatch(
                    CustomFieldsIntent.SendOtp(
                        "otp",
                        findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus +
                                findViewById<AppCompatEditText>(
                                    ViewIds.edt_phone_number
                                ).text.toString().trim(),
                        findViewById<TextInputEditText>(ViewIds.edt_email).text.toString().trim()
                    )
                )
                return
            } else if (!resendRequested && findViewById<OtpView>(ViewIds.otp_view).visibility == View.VISIBLE) {
                if (findViewById<OtpView>(ViewIds.otp_view).text.toString().isEmpty()) {
                    AppUtils.showShortToast(
                        mApp.getLocalizedString(
                            R.string.please_enter_otp, "please_enter_otp"
                        )
                    )
                    return
                } else {
                    if (findViewById<OtpView>(ViewIds.otp_view)!!.text.toString().length < 4) {
                        AppUtils.showShortToast(
                            mApp.getLocalizedString(
                                R.string.invalid_otp, "invalid_otp"
                            )
                        )
                        return
                    } else {
                        // The full number is the picker's dial code with a plus followed by the
                        // trimmed digits, for example "+44" + "7700900123" gives "+447700900123".
                        viewModel.dispatch(
                            CustomFieldsIntent.VerifyPhoneOtp(
                                findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus +
                                        findViewById<AppCompatEditText>(
                                            ViewIds.edt_phone_number
                                        ).text.toString().trim(),
                                "YOUR_OTP_APP_ID",
                                findViewById<OtpView>(ViewIds.otp_view).text.toString()
                            )
                        )
                    }
                }
            } else {
                // Either the first request for a code or a resend, since resendRequested skips the
                // verify branch above.
                submitPhoneNumber()
            }
        } else if (verifyPhone) {
            // Phone verification uses the same steps as phone login, plus a two-pass finish driven
            // by otpCode.
            if (multipleAccountsFound) {
                if (!validateEmail()) {
                    return
                }
                viewModel.dispatch(
                    CustomFieldsIntent.SendOtp(
                        "otp",
                        findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus +
                                findViewById<AppCompatEditText>(
                                    ViewIds.edt_phone_number
                                ).text.toString().trim(),
                        findViewById<TextInputEditText>(ViewIds.edt_email).text.toString().trim()
                    )
                )
                return
            } else if (!resendRequested && findViewById<OtpView>(ViewIds.otp_view).visibility == View.VISIBLE) {
                if (findViewById<OtpView>(ViewIds.otp_view).text.toString().isEmpty()) {
                    AppUtils.showShortToast(
                        mApp.getLocalizedString(
                            R.string.please_enter_otp, "please_enter_otp"
                        )
                    )
                    return
                } else {
                    if (findViewById<OtpView>(ViewIds.otp_view)!!.text.toString().length < 4) {
                        AppUtils.showShortToast(
                            mApp.getLocalizedString(
                                R.string.invalid_otp, "invalid_otp"
                            )
                        )
                        return
                    } else {

                        // First pass: otpCode does not match the typed code, so the code goes to
                        // the server. When the OtpState success for it arrives, renderState stores
                        // the code in otpCode and calls this method again. On that second pass the
                        // values match and the flow continues below to finish.
                        if (otpCode != findViewById<OtpView?>(
                                ViewIds.otp_view
                            ).text.toString()
                        ) {
                            viewModel.dispatch(
                                CustomFieldsIntent.VerifyPhoneOtp(
                                    findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus +
                                            findViewById<AppCompatEditText>(
                                                ViewIds.edt_phone_number
                                            ).text.toString().trim(),
                                    "YOUR_OTP_APP_ID",
                                    findViewById<OtpView>(ViewIds.otp_view).text.toString()
                                )
                            )
                            return
                        }

                        if (verifyPhone) {
                            AnalyticsTracker.track(AnalyticsTracker.Events.phoneOtpVerified())
                        }

                        AppUtils.hideKeyboardFromFocus(this)
                        // Started from custom fields: return RESULT_OK with IS_VERIFY_PHONE and
                        // let the caller handle saving. Otherwise the profile update body is
                        // {"phoneVerified":true,"phone":"+<code><number>"} for the current user
                        // id.
                        if (fromCustomFields) {
                            val intent = Intent()
                            intent.putExtra("IS_VERIFY_PHONE", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            val jsonObject = JSONObject()
                            jsonObject.put("phoneVerified", true)

                            jsonObject.put(
                                "phone",
                                findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus +
                                        findViewById<AppCompatEditText>(
                                            ViewIds.edt_phone_number
                                        ).text.toString().trim()
                            )
                            viewModel.dispatch(
                                CustomFieldsIntent.UpdatePhone(
                                    mApp.getUserId(),
                                    jsonObject.toString()
                                )
                            )
                        }
                    }
                }
            } else {
                submitPhoneNumber()
            }

        } else if (loginWithEmailOtp) {
            // Email OTP mode: a typed code must be exactly 5 characters. Fewer and more both show
            // the invalid-OTP toast, and only a 5-character code dispatches LoginWithEmailOtp with
            // the untrimmed email text.
            if (!resendRequested && findViewById<OtpView>(ViewIds.otp_view).visibility == View.VISIBLE) {
                if (findViewById<OtpView>(ViewIds.otp_view).text.toString().isEmpty()) {
                    AppUtils.showShortToast(
                        mApp.getLocalizedString(
                            R.string.please_enter_otp, "please_enter_otp"
                        )
                    )
                    return
                } else {
                    if (findViewById<OtpView>(ViewIds.otp_view)!!.text.toString().length < 5) {
                        AppUtils.showShortToast(
                            mApp.getLocalizedString(
                                R.string.invalid_otp, "invalid_otp"
                            )
                        )
                        return
                    } else {
                        if (findViewById<OtpView>(ViewIds.otp_view)!!.text.toString().length == 5) {
                            viewModel.dispatch(
                                CustomFieldsIntent.LoginWithEmailOtp(
                                    findViewById<TextInputEditText>(ViewIds.edt_email).text.toString(),
                                    findViewById<OtpView>(ViewIds.otp_view)!!.text.toString()
                                )
                            )
                            return
                        } else {
                            AppUtils.showShortToast(
                                mApp.getLocalizedString(
                                    R.string.invalid_otp, "invalid_otp"
                                )
                            )
                            return
                        }

                    }
                }
            } else {
                // Before the OTP boxes appear, or on resend, the same submit signs the user up or
                // in by email. The choice depends on whether the name field is shown.
                val signUpOrSignIn = if (showNameField) {
                    "signup"
                } else "signin"
                signupWithEmail(signUpOrSignIn)
            }
        }
    }

    /**
     * Checks run in a fixed order: empty email, empty password, email format, then the network.
     * Only the first failure is reported, and the password is sent untrimmed.
     */
    private fun validateEmailAndPassword() {
        if (!validateEmail()) return
        if (!validatePassword()) return

        val email = findViewById<TextInputEditText>(ViewIds.edt_email).text
            .toString().trim()
        val password = findViewById<TextInputEditText>(ViewIds.edt_password).text.toString()

        if (!Utility.isValidEmail(email)) {
            findViewById<TextInputLayout>(ViewIds.input_layout_email).error =
                mApp.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")
            focusView(findViewById<TextInputEditText>(ViewIds.edt_email))
        } else if (Utility.isNetworkConnected(applicationContext)) {
            AppUtils.hideKeyboardFromFocus(this)
            var loginName = email
            if (alternateLoginHint != null && alternateLoginHint!!.isEmpty()
                || loginName.indexOf('@') > 0
            ) {
                loginName = mSessionUtility.clientPrefix + "-" + email
            }
            viewModel.dispatch(CustomFieldsIntent.LoginWithEmail(loginName, password))
        } else {
            AppUtils.showShortToast(
                mApp.getLocalizedString(
                    R.string.no_internet_connection2, "no_internet_connection2"
                )
            )
        }
    }

    /**
     * Verify-email mode asks for its code through the ForgotPassword intent, using the trimmed
     * email.
     */
    private fun requestEmailOtp() {
        if (!validateEmail()) return
        val email = findViewById<TextInputEditText>(ViewIds.edt_email).text.toString().trim()
        viewModel.dispatch(CustomFieldsIntent.ForgotPassword(email))
    }

    /**
     * Builds the signup body: the client-prefixed email, fname (empty when the name field is
     * hidden) and signupParams with source (default "other") and sourceId. On Android,
     * JSONObject.put with a null value removes the key, so sourceId is left out when the extra is
     * missing.
     */
    private fun signupWithEmail(type: String) {
        if (showNameField) {
            if (!validateName()) return
        }
        if (!validateEmail()) return
        val jsonObject = JSONObject()
        jsonObject.put(
            "email",
            mSessionUtility.clientPrefix + "-" + findViewById<TextInputEditText>(
                ViewIds.edt_email
            )
                .text.toString().trim()
        )
        jsonObject.put(
            "fname",
            findViewById<TextInputEditText>(ViewIds.edt_name).text.toString().trim()
        )
        val signupParams = JSONObject()
        val source = intent?.getStringExtra("source") ?: "other"

        signupParams.put("source", source)
        val sourceId: String? = intent?.getStringExtra("sourceId")

        signupParams.put("sourceId", sourceId)
        jsonObject.put("signupParams", signupParams)
        // The IP lookup is done first, and exactly one SignUp is dispatched from whichever
        // callback fires. On failure the body goes without IP data. On success it gains ipInfo and
        // the ip string is passed as an extra argument. The email passed directly is unprefixed,
        // unlike the one in the JSON body.
        StoreApi.fetchIpInfo(object : StoreApi.IpInfoCallback {
            override fun onError(error: ErrorInfo?) {
                viewModel.dispatch(
                    CustomFieldsIntent.SignUp(
                        findViewById<TextInputEditText>(ViewIds.edt_email).text.toString().trim(),
                        type,
                        findViewById<TextInputEditText>(ViewIds.edt_name).text.toString().trim(),
                        jsonObject.toString()
                    )
                )
            }

            override fun onSuccess(ipInfoJson: JSONObject) {
                jsonObject.put("ipInfo", ipInfoJson)
                val ip = ipInfoJson.optString("ip", "")
                viewModel.dispatch(
                    CustomFieldsIntent.SignUp(
                        findViewById<TextInputEditText>(ViewIds.edt_email).text.toString().trim(),
                        type,
                        findViewById<TextInputEditText>(ViewIds.edt_name).text.toString().trim(),
                        ip, jsonObject.toString()
                    )
                )
            }
        })
    }

    /**
     * Requires a non-empty number of at least 5 characters, so "1234" is rejected and "12345"
     * passes. The dispatch carries loginPhone and resendRequested so the view model can tell login
     * from verification and a first send from a resend.
     */
    private fun submitPhoneNumber() {
        val phoneNumber =
            findViewById<AppCompatEditText>(ViewIds.edt_phone_number).text.toString().trim()
        if (phoneNumber.isEmpty()) {
            AppUtils.showShortToast(
                mApp.getLocalizedString(
                    R.string.please_enter_your_mobile_number, "please_enter_your_mobile_number"
                )
            )
            return
        }
        if (phoneNumber.length < 5) {
            AppUtils.showShortToast(
                mApp.getLocalizedString(
                    R.string.please_enter_a_valid_mobile_number,
                    "please_enter_a_valid_mobile_number"
                )
            )
            return
        }

        viewModel.dispatch(
            CustomFieldsIntent.LoginWithPhone(
                findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus + phoneNumber,
                "YOUR_OTP_APP_ID",
                loginPhone, resendRequested
            )
        )
    }

    /**
     * find() takes the earliest four consecutive digits in the SMS. For example, "Your code is
     * 4829." fills "4829". A message without four digits in a row leaves the OTP view unchanged.
     */
    private fun fillOtpFromSms(message: String) {
        val otpPattern = Pattern.compile("(|^)\\d{4}")
        val matcher = otpPattern.matcher(message)
        if (matcher.find()) {
            findViewById<OtpView>(ViewIds.otp_view).setText(matcher.group(0))
        }
    }

    /**
     * The listener forwards the consent intent to smsResultLauncher and ignores timeouts.
     * Registering with SmsRetriever.SEND_PERMISSION only accepts broadcasts from a sender that
     * holds that permission.
     */
    private fun registerSmsReceiver() {
        smsReceiver.listener = object : SmsBroadcastReceiver.Listener {
            override fun onSmsReceived(intent: Intent) {
                smsResultLauncher.launch(intent)
            }

            override fun onTimeout() {}
        }
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null)
    }

    /**
     * Treats whitespace-only names as empty. It shows the error on the name layout and moves focus
     * there.
     */
    private fun validateName(): Boolean {
        if (findViewById<TextInputEditText>(ViewIds.edt_name).text.toString()
                .trim().isEmpty()
        ) {
            findViewById<TextInputLayout>(ViewIds.input_layout_name).error =
                mApp.getLocalizedString(R.string.valid_name_alert, "valid_name_alert")
            focusView(findViewById<TextInputEditText>(ViewIds.edt_name))
            return false
        }
        return true
    }

    /**
     * Checks only for emptiness; validateEmailAndPassword checks the format separately. The error
     * names the alternate login label when one is configured, and a passing check clears both the
     * text and the error slot.
     */
    private fun validateEmail(): Boolean {
        val email = findViewById<TextInputEditText>(ViewIds.edt_email).text.toString().trim()
        // Check if email is empty
        if (email.isEmpty()) {
            val hintMessage = if (alternateLoginHint.isNullOrEmpty()) {
                mApp.getLocalizedString(
                    R.string.please_enter_your_email, "please_enter_your_email"
                )
            } else {
                mApp.getLocalizedFormat(
                    R.string.please_enter_post_parameter, "please_enter_post_parameter",
                    alternateLoginHint
                )
            }
            findViewById<TextInputLayout>(ViewIds.input_layout_email).error = hintMessage
            focusView(findViewById<TextInputEditText>(ViewIds.edt_email))
            return false
        }
        // Clear any existing error
        findViewById<TextInputLayout>(ViewIds.input_layout_email).error = null
        findViewById<TextInputLayout>(ViewIds.input_layout_email).isErrorEnabled = false
        return true
    }

    /**
     * A whitespace-only password fails. The error icon is removed after the error is set, so no
     * icon is drawn on the field.
     */
    private fun validatePassword(): Boolean {
        if (findViewById<TextInputEditText>(ViewIds.edt_password).text.toString()
                .trim().isEmpty()
        ) {
            findViewById<TextInputLayout>(ViewIds.input_layout_password).error =
                mApp.getLocalizedString(
                    R.string.please_enter_your_password, "please_enter_your_password"
                )
            focusView(findViewById<TextInputEditText>(ViewIds.edt_password))
            findViewById<TextInputLayout>(ViewIds.input_layout_password).errorIconDrawable = null
            return false
        }
        findViewById<TextInputLayout>(ViewIds.input_layout_password).error = null
        findViewById<TextInputLayout>(ViewIds.input_layout_password).isErrorEnabled = false
        return true
    }

    /**
     * Forces the keyboard open only when the view actually took focus.
     */
    private fun focusView(view: View) {
        if (view.requestFocus())
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Sets the fixed labels. The email hint uses the enter_email resource with "email" as its
     * lookup key.
     */
    private fun setLabels() {
        findViewById<AppCompatTextView>(ViewIds.txt_skip).text =
            mApp.getLocalizedString(
                R.string.skip_for_now, "skip_for_now"
            )
        findViewById<MaterialButton>(ViewIds.btn_submit).text =
            mApp.getLocalizedString(R.string.next, "next")

        findViewById<TextInputLayout>(ViewIds.input_layout_password).hint =
            mApp.getLocalizedString(R.string.password, "password")

        findViewById<TextInputLayout>(ViewIds.input_layout_email).hint =
            mApp.getLocalizedString(R.string.enter_email, "email")

    }

    /**
     * Wires the back button, submit, skip, the multi-purpose subtitle and OTP completion. Submit,
     * resend and auto-complete all end up in onSubmitAction.
     */
    private fun bindClickListeners() {
        findViewById<AppCompatImageButton>(ViewIds.ib_back).setOnClickListener {
            onBackPressed()
        }

        // The button is disabled for 1500 ms around each tap, so repeated taps in that window
        // produce only one dispatch.
        findViewById<MaterialButton>(ViewIds.btn_submit).setOnClickListener {

            findViewById<MaterialButton>(ViewIds.btn_submit).isEnabled = false
            findViewById<MaterialButton>(ViewIds.btn_submit).isClickable = false

            onSubmitAction()
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<MaterialButton>(ViewIds.btn_submit).isEnabled = true
                findViewById<MaterialButton>(ViewIds.btn_submit).isClickable = true
            }, 1500)

        }

        findViewById<AppCompatTextView>(ViewIds.txt_skip).setOnClickListener {
            skipped = true

            AnalyticsTracker.track(AnalyticsTracker.Events.skipClicked())

            onBackPressed()
        }

        // The subtitle has two jobs. In every mode except phone login, phone verification and
        // email OTP (so email verification included), a tap with a valid email opens the
        // reset-password dialog. In those three modes it acts only once its text equals the
        // localized resend_code string, which onFinish sets. Taps during the countdown therefore
        // do nothing.
        findViewById<AppCompatTextView>(ViewIds.txt_sub_title).setOnClickListener {
            // The old code is cleared first, so a resend never leaves a stale code in the boxes.
            findViewById<OtpView>(ViewIds.otp_view).setText("")

            if (!(loginPhone || verifyPhone || loginWithEmailOtp)) {
                if (!Utility.isValidEmail(
                        findViewById<TextInputEditText>(ViewIds.edt_email).text
                            .toString().trim()
                    )
                ) {
                    findViewById<TextInputLayout>(ViewIds.input_layout_email).error =
                        mApp.getLocalizedString(
                            R.string.valid_email_id_alert, "valid_email_id_alert"
                        )
                    focusView(findViewById<TextInputEditText>(ViewIds.edt_email))
                    return@setOnClickListener
                }

                AnalyticsTracker.trackForgotPassword()

                showResetPasswordDialog()
            } else if (findViewById<AppCompatTextView>(ViewIds.txt_sub_title).text == mApp
                    .getLocalizedString(R.string.resend_code, "resend_code")
            ) {
                if (verifyPhone) {
                    AnalyticsTracker.track(AnalyticsTracker.Events.verifyPhoneResendCode())
                } else if (loginPhone) {
                    AnalyticsTracker.track(AnalyticsTracker.Events.loginPhoneResendCode())
                }
                // resendRequested must be set before the click, because onSubmitAction reads it to
                // send the number again instead of verifying the cleared code.
                resendRequested = true
                findViewById<MaterialButton>(ViewIds.btn_submit).performClick()
            }
        }

        // Submits as soon as every box is filled, whether typed by the user or set by
        // fillOtpFromSms.
        findViewById<OtpView>(ViewIds.otp_view).setOtpCompletionListener { otp ->
            findViewById<MaterialButton>(ViewIds.btn_submit).performClick()
        }
    }

    /**
     * Called after each successful send. It clears resendRequested so the next submit verifies,
     * then counts down 30 seconds in 1-second ticks. millisUntilFinished/1000 truncates, so 29999
     * ms shows as 29. When it finishes, the subtitle switches to the bold resend text that the
     * click handler looks for.
     */
    private fun startResendTimer() {
        resendRequested = false

        findViewById<AppCompatTextView>(ViewIds.txt_sub_title).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(ViewIds.txt_sub_title).typeface = Typeface.DEFAULT
        findViewById<AppCompatTextView>(ViewIds.txt_sub_title).setTextColor(getColor(com.paytm.pgsdk.R.color.white))

        val duration = 30000L

        resendTimer = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val timeLeft = millisUntilFinished / 1000
                findViewById<AppCompatTextView>(ViewIds.txt_sub_title).text =
                    mApp.getLocalizedFormat(
                        R.string.resend_code_in_sec,
                        "resend_code_in_sec",
                        AppUtils.formatMinutesSeconds(timeLeft.toInt())
                    )
            }

            // The timer clears its own reference before changing the subtitle, so a later
            // startResendTimer begins from null.
            override fun onFinish() {
                cancelResendTimer()

                findViewById<AppCompatTextView>(ViewIds.txt_sub_title).text =
                    mApp.getLocalizedString(
                        R.string.resend_code, "resend_code"
                    )
                findViewById<AppCompatTextView>(ViewIds.txt_sub_title).typeface =
                    Typeface.DEFAULT_BOLD
                findViewById<AppCompatTextView>(ViewIds.txt_sub_title).setTextColor(
                    getColor(
                        us.zoom.videomeetings.R.color.colorPrimary
                    )
                )
            }
        }

        resendTimer?.start()
    }

    /**
     * Asks for confirmation before sending a reset. OK checks connectivity and dispatches
     * ResetPassword with the client-prefixed trimmed email. Otherwise it shows the no-connection
     * toast and sends nothing.
     */
    private fun showResetPasswordDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(
                mApp.getLocalizedString(
                    R.string.reset_password, "reset_password"
                )
            )
            .setMessage(
                mApp.getLocalizedString(
                    R.string.resetpasswordconfmsg, "resetpasswordconfmsg"
                )
            )
            .setCancelable(true)
            .setPositiveButton(
                mApp.getLocalizedString(
                    us.zoom.core.R.string.ok, "ok"
                )
            ) { _, _ ->
                if (Utility.isNetworkConnected(this)) {
                    viewModel.dispatch(CustomFieldsIntent.ResetPassword(
                        mSessionUtility.clientPrefix + "-" + findViewById<TextInputEditText>(
                            ViewIds.edt_email
                        ).text.toString().trim()
                    ))
                } else {
                    AppUtils.showShortToast(
                        mApp.getLocalizedString(
                            R.string.no_internet_connection2,
                            "no_internet_connection2"
                        )
                    )
                }
            }
            .show()
    }

    /**
     * Starts the SMS User Consent API with no sender filter, so any incoming one-time-code message
     * can raise the consent broadcast. Success and failure are both ignored, and a failure simply
     * means no automatic fill.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsUserConsent(null)
        task.addOnSuccessListener(object : OnSuccessListener<Void?> {
            override fun onSuccess(unused: Void?) {
            }
        })
        task.addOnFailureListener { }
    }

    /**
     * Safe to call repeatedly: with no timer running it does nothing.
     */
    private fun cancelResendTimer() {
        resendTimer?.let {
            it.cancel()
            resendTimer = null
        }
    }

    /**
     * Handles each non-null slice in turn: auth, login, reset password, verify phone, OTP, send
     * OTP, email OTP. A plain return inside a branch leaves renderState entirely and skips the
     * later slices, while return@let ends only the current slice.
     */
    override fun renderState(viewState: CustomFieldsViewState) {
        viewState.authState?.let { state ->
            when (state) {
                is AuthState.Loading -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                }
                is AuthState.Success -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    // A null parse result skips everything below, including routing. Only the
                    // progress spinner is hidden.
                    val model = Gson().fromJson(state.data, UserModel::class.java)

                    model?.let {
                        mSessionUtility.setUserToken(model.token)
                        mSessionUtility.saveLoginResponse(state.data)

                        if (emailLogin) {
                            AnalyticsTracker.trackEvent(AnalyticsTracker.emailLoginEvent())
                        }
                        if (loginPhone) {
                            AnalyticsTracker.trackEvent(AnalyticsTracker.phoneLoginEvent())
                        }

                        // finish only schedules closing, so the analytics, download-path work and
                        // navigation below still run on this instance.
                        finish()

                        if (mApp.isAnalyticsEnabled) {
                            Analytics.with(this).identify(
                                mApp.getUserId(),
                                Traits()
                                    .putEmail(mSessionUtility.savedEmail)
                                    .putName(mSessionUtility.getProfileValue("fname"))
                                    .putPhone(mSessionUtility.getProfileValue("phone"))
                                    .putCreatedAt(
                                        Utility.formatMillis(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    ),
                                null
                            )
                            Analytics.with(this).track(
                                "user_sign_in",
                                Properties()
                                    .putValue("userId", mApp.getUserId())
                                    .putValue(
                                        "createdAt",
                                        Utility.formatMillis(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    )
                                    .putValue(
                                        "deviceCategory",
                                        mSessionUtility.getPreference("device_category")
                                    )
                                    .putValue("deviceType", "Android")
                            )
                        }
                        // With no stored base path, the default download directory is switched to
                        // its hidden ".Download" form, for example ".../Download" becomes
                        // ".../.Download", and a per-user folder is added. If that folder exists
                        // and markDownloadedFiles succeeds, the path is saved and then cleared.
                        val downloadLocation =
                            mSessionUtility.getDownloadBasePath("")
                        if (downloadLocation.isEmpty()) {
                            var downloadDirectory =
                                DownloadHelper.getDownloadDirectory(this)
                            if (!downloadDirectory.contains(".Download")) {
                                downloadDirectory = downloadDirectory.replace(
                                    "Download", ".Download"
                                )
                            }
                            val downloadsBasePath =
                                "$downloadDirectory/${mApp.getUserId()}"
                            val downloadBaseDirectory = File(downloadsBasePath)
                            if (downloadBaseDirectory.exists()) {
                                if (((Utility.markDownloadedFiles(downloadBaseDirectory)))) {
                                    mSessionUtility.setDownloadPath(
                                        downloadDirectory, ""
                                    )
                                    mSessionUtility.clearDownloadPath()
                                }
                            }
                        } else {
                            // With a stored base path, the user id folder is appended unless the
                            // path already contains it. Files are marked when the folder holds
                            // more subdirectories than the recorded download count, for example 7
                            // subdirectories against 5 records.
                            val downloadCount =
                                DownloadHelper.countDownloads(mSessionUtility)
                            var downLocation = mSessionUtility.getDownloadBasePath(
                                ""
                            )
                            if (!downLocation.contains(mApp.getUserId())) {
                                downLocation = mSessionUtility.getDownloadBasePath(
                                    ""
                                ) + "/" + mApp.getUserId()
                            }
                            val downloadsBaseDirectory = File(downLocation)
                            if (downloadsBaseDirectory.exists()) {
                                if (Utility.countSubdirectories(
                                        downloadsBaseDirectory
                                    ) > downloadCount
                                ) {
                                    Utility.markDownloadedFiles(downloadsBaseDirectory)
                                }
                            }
                        }

                        // Email OTP outside the login page after payment opens a fresh home task.
                        // The tab falls back in order: explicit goToTab, the landing screen for
                        // membership V1, the store tab, then the default library. Pending tab and
                        // URL are cleared so they are not replayed.
                        if (loginWithEmailOtp && !fromLoginPage && postPayment) {
                            val intent = Intent(this, HomeActivity::class.java)
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        or Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                            intent.putExtra("IS_FROM_LOGIN_REGISTER", true)

                            intent.putExtra(
                                "GO_TO_TAB", if (!goToTab.isNullOrEmpty()) {
                                    goToTab
                                } else if (mSessionUtility.isMembershipV1) {
                                    Utility.getLandingScreen(this)
                                } else if (mSessionUtility.isStoreLanding) {
                                    HomeTab.STORE.name
                                } else {
                                    Utility.getDefaultLibrary(this)
                                }
                            )

                            mSessionUtility.pendingTab = null
                            mSessionUtility.pendingUrl = null

                            startActivity(intent)
                            finish()

                        } else if (loginWithEmailOtp && !fromLoginPage) {

                            // isOrder reads the activity's own intent because the local intent is
                            // declared on the next line. After that, the original extras need
                            // getIntent().
                            val isOrder = intent.hasExtra("ORDER_ID")
                            val intent = Intent(this, LiveSessionsLandingPageActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra(
                                "ITEM_ID",
                                getIntent().getStringExtra("sourceId")
                            )
                            if (isOrder) {
                                intent.putExtra("show_bottom_sheet", true)
                                intent.putExtra(
                                    "ORDER_ID",
                                    getIntent().getStringExtra("ORDER_ID")
                                )
                            } else {
                                intent.putExtra("trigger_registration", true)
                            }
                            startActivity(intent)
                            finish()
                        } else if (courseWebUrl != null) {
                            val intent = Utility.getCourseDetailIntent(this)
                            intent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(intent)
                        } else {
                            if (cartReady == "true") {
                                val intent = Intent(this, BillingDetailsActivity::class.java)
                                startActivity(intent)
                            } else if (!bookEntityFlag) {
                                val intent = Intent(this, HomeActivity::class.java)
                                intent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            or Intent.FLAG_ACTIVITY_NEW_TASK
                                )
                                intent.putExtra("IS_FROM_LOGIN_REGISTER", true)
                                // goToTab can equal ORDER_DETAILS only when the GO_TO_TAB extra
                                // was present, so the incoming extras are not null here.
                                if (goToTab == HomeTab.ORDER_DETAILS.name) {
                                    intent.putExtras(getIntent().extras!!)
                                }
                                intent.putExtra(
                                    "GO_TO_TAB", if (!goToTab.isNullOrEmpty()) {
                                        goToTab
                                    } else if (mSessionUtility.isMembershipV1) {
                                        Utility.getLandingScreen(this)
                                    } else if (mSessionUtility.isStoreLanding) {
                                        HomeTab.STORE.name
                                    } else {
                                        Utility.getDefaultLibrary(this)
                                    }
                                )
                                startActivity(intent)
                            }
                            finish()
                        }
                    }
                }
                is AuthState.Error -> {
                    // Auth errors only hide the spinner, and no message is shown.
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE

                }
            }
        }

        viewState.loginState?.let { state ->
            when (state) {
                is LoginState.Loading -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                }
                is LoginState.Success -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    // Copies the login tokens into the application object and stores credentials.
                    // Phone login saves an OTP login, and other modes save the typed password. FCM
                    // token registration runs off the main thread, and Load is dispatched to
                    // continue.
                    val model = Gson().fromJson(state.data, LoginModel::class.java)
                    model?.let {
                        mApp.organisationId = model.organisationId
                        mApp.userId = model.userId
                        mApp.sessionToken = model.sessionToken
                        mApp.microToken = model.microToken
                        mApp.communityToken = model.communityToken
                        AnalyticsTracker.trackLoginSuccess()
                        // Always built from the email field. In phone login that field can be
                        // empty, which gives just the prefix and a dash.
                        mSessionUtility.emailKey =
                            mSessionUtility.clientPrefix + "-" + findViewById<TextInputEditText>(
                                ViewIds.edt_email
                            ).text.toString().trim()
                        if (loginPhone) {
                            mSessionUtility.saveOtpLogin(
                                model.loginName,
                                "otp",
                                model.clientKey,
                                "", model.userId, model.sessionToken
                            )
                        } else {
                            mSessionUtility.savePasswordLogin(
                                model.loginName,
                                findViewById<TextInputEditText>(ViewIds.edt_password).text.toString(),
                                model.clientKey,
                                "", model.userId, model.sessionToken
                            )
                        }
                        CoroutineScope(Dispatchers.IO).launch {
                            Utility.registerFcmToken(mSessionUtility.fcmToken)
                        }
                        viewModel.dispatch(CustomFieldsIntent.Load)
                    }
                }

                is LoginState.Error -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val error = state.error

                    // A 403 whose body has code 100 and type emailOtp or google means this account
                    // must use another sign-in. The user is sent to LoginActivity with the
                    // incoming extras plus the suggested type, the server message is shown and
                    // this screen closes. Any other error shows its message.
                    val errorMessage =
                        if (error.statusCode == 403 && error.errorBody?.code == 100) {
                            if (error.errorBody?.type == "emailOtp"
                                || error.errorBody?.type == "google"
                            ) {
                                val intent = Intent(this, LoginActivity::class.java)
                                val orderBundleExtras = getIntent().extras ?: Bundle()
                                intent.putExtras(orderBundleExtras)
                                intent.putExtra("is_suggest_login", true)
                                intent.putExtra("suggest_type", error.errorBody?.type)
                                startActivity(intent)

                                AppUtils.showLongToast(error.errorBody?.message)

                                finish()
                                return@let
                            } else {
                                error.message
                            }
                        } else error.message
                    AppUtils.showErrorMessage(this, errorMessage)

                }
            }
        }
        viewState.resetPasswordState?.let { state ->
            when (state) {
                is ResetPasswordState.Loading -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                }
                is ResetPasswordState.Success -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    Log.d(logTag, "renderViewState: ${state.data}")
                    val data = state.data
                    // When the server sends no message, a local one built from the trimmed email
                    // is stored on the state data before it is shown.
                    if (data?.message.isNullOrEmpty()) {
                        data?.message = mApp.getLocalizedFormat(
                            R.string.reset_password_success_msg,
                            "reset_password_success_msg",
                            findViewById<TextInputEditText>(
                                ViewIds.edt_email
                            ).text.toString().trim()
                        )
                    }

                    // A dialog needs a live activity, so a finishing screen shows the same text as
                    // a toast.
                    if (!isFinishing) {
                        AppUtils.showAlertDialog(
                            this,
                            mApp.getLocalizedString(
                                R.string.reset_password, "reset_password"
                            ),
                            data?.message
                        )
                    } else {
                        AppUtils.showShortToast(data?.message)
                    }
                }
                is ResetPasswordState.Error -> {
                    Log.d(logTag, "renderViewState: ${state.error}")
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val error = state.error

                    AppUtils.showErrorMessage(this, error?.message)
                }
            }
        }

        viewState.verifyPhoneState?.let { state ->
            when (state) {
                is VerifyPhoneState.Success -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    // Marks the phone verified locally and stores the same full number that was
                    // submitted, then closes the screen.
                    mSessionUtility.putUserBoolean("phoneVerified", true)
                    mSessionUtility.putString(
                        "phone",
                        findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus +
                                findViewById<AppCompatEditText>(
                                    ViewIds.edt_phone_number
                                ).text.toString().trim()
                    )
                    AppUtils.showShortToast(
                        mApp.getLocalizedString(
                            R.string.phone_verified_successfully, "phone_verified_successfully"
                        )
                    )

                    AppUtils.hideKeyboardFromFocus(this)
                    finish()
                }
                is VerifyPhoneState.Error -> {
                    Log.d(logTag, "renderViewState: ${state.error}")
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val error = state.error
                    AppUtils.showErrorMessage(this, error?.message)
                }
            }

        }

        viewState.otpState?.let { state ->
            when (state) {
                is OtpState.Loading -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                }
                is OtpState.Success -> {
                    // OTP results for phone login, phone verification and email verification all
                    // arrive here, and the mode flags pick the branch. While the activity is
                    // finishing, only the server message is shown as a toast.
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE

                    if (!isFinishing) {
                        val response = state.data
                        otpCode = null
                        // A resend that the server accepted just confirms the number and restarts
                        // the countdown. The plain return skips the rest of renderState.
                        if ((verifyPhone || loginPhone) && resendRequested
                            && response.response == true
                        ) {
                            AppUtils.showShortToast(
                                mApp.getLocalizedString(R.string.otp_sent_successfully_to,
                                    "otp_sent_successfully_to") + " " +
                                        findViewById<CountryCodePicker>(ViewIds.ccp)
                                            .selectedCountryCodeWithPlus +
                                        findViewById<AppCompatEditText>(ViewIds.edt_phone_number).text
                            )
                            startResendTimer()
                            return
                        } else {
                            if (verifyPhone) {
                                // A server refusal shows its message when there is one and leaves
                                // renderState, leaving the screen unchanged.
                                if (response.response == false) {
                                    if (!response.message.isNullOrEmpty()) {
                                        AppUtils.showShortToast(response.message)
                                    }
                                    return
                                }
                                // A visible OTP view with no resend pending means the server
                                // accepted the typed code. The code is stored in otpCode and
                                // submit runs again, which now matches and completes verification.
                                if (!resendRequested && findViewById<OtpView>(ViewIds.otp_view).visibility == View.VISIBLE) {
                                    // the server has checked the code entered: submit it again
                                    otpCode = findViewById<OtpView>(ViewIds.otp_view).text.toString()
                                    onSubmitAction()
                                    return@let
                                }
                                // Otherwise this is the first send: start the countdown, show the
                                // number in the title, swap the phone card for the OTP boxes and
                                // hide the keyboard.
                                AnalyticsTracker.track(AnalyticsTracker.Events.verifyPhoneOtpSent())

                                startResendTimer()
                                findViewById<TextView>(ViewIds.txt_title).text = mApp
                                    .getLocalizedFormat(
                                        R.string.otp_sent_to, "otp_sent_to", "\n" +
                                                findViewById<CountryCodePicker>(
                                                    ViewIds.ccp,
                                                ).selectedCountryCodeWithPlus + " " +
                                                findViewById<AppCompatEditText>(
                                                    ViewIds.edt_phone_number
                                                ).text.toString().trim()
                                    )
                                findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility =
                                    View.GONE
                                findViewById<OtpView>(ViewIds.otp_view).visibility = View.VISIBLE
                                AppUtils.hideKeyboard(
                                    this,
                                    findViewById<AppCompatEditText>(ViewIds.edt_phone_number)
                                )
                            } else if (loginPhone) {
                                if (response.response == false) {
                                    if (!response.message.isNullOrEmpty()) {
                                        AppUtils.showShortToast(response.message)
                                    }
                                    return
                                }

                                // In phone login this success answers the typed code. A missing
                                // otpRequired counts as true.
                                if (!resendRequested && findViewById<OtpView>(ViewIds.otp_view).visibility == View.VISIBLE) {
                                    val otpRequired = response.otpRequired ?: true

                                    // otpRequired false means several accounts share the number.
                                    // The email field replaces the OTP boxes, and the next submit
                                    // sends the OTP together with the email.
                                    if (!otpRequired) {
                                        AnalyticsTracker.trackMultipleAccounts()
                                        multipleAccountsFound = true
                                        findViewById<TextInputLayout>(
                                            ViewIds.input_layout_email
                                        ).hint = mApp
                                            .getLocalizedString(
                                                R.string.enter_email, "enter_email"
                                            )
                                        findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                                            mApp
                                                .getLocalizedString(
                                                    R.string.multiple_accounts_associated,
                                                    "multiple_accounts_associated"
                                                ) + " " + findViewById<CountryCodePicker>(
                                                ViewIds.ccp
                                            ).selectedCountryCodeWithPlus +
                                                    findViewById<AppCompatEditText>(
                                                        ViewIds.edt_phone_number
                                                    )
                                                        .text.toString().trim()
                                        findViewById<OtpView>(ViewIds.otp_view).visibility =
                                            View.GONE
                                        findViewById<AppCompatTextView>(ViewIds.txt_sub_title).visibility =
                                            View.GONE
                                        findViewById<TextInputLayout>(
                                            ViewIds.input_layout_email
                                        ).visibility = View.VISIBLE
                                        return@let
                                    } else {
                                        AnalyticsTracker.track(AnalyticsTracker.Events.loginPhoneOtpVerified())
                                    }

                                    // Otherwise the verified number is passed straight on to
                                    // SendOtp, with no email.
                                    viewModel.dispatch(
                                        CustomFieldsIntent.SendOtp(
                                            "otp",
                                            findViewById<CountryCodePicker>(
                                                ViewIds.ccp,
                                            ).selectedCountryCodeWithPlus +
                                                    findViewById<AppCompatEditText>(
                                                        ViewIds.edt_phone_number
                                                    )
                                                        .text.toString().trim()
                                        )
                                    )
                                    return@let
                                }
                                startResendTimer()


                                findViewById<TextView>(ViewIds.txt_title).text = mApp
                                    .getLocalizedFormat(
                                        R.string.otp_sent_to, "otp_sent_to", "\n" +
                                                findViewById<CountryCodePicker>(
                                                    ViewIds.ccp,
                                                ).selectedCountryCodeWithPlus + " " +
                                                findViewById<AppCompatEditText>(
                                                    ViewIds.edt_phone_number
                                                ).text.toString().trim()
                                    )

                                AnalyticsTracker.track(AnalyticsTracker.Events.loginPhoneOtpSent())

                                findViewById<MaterialCardView>(ViewIds.ll_phone_number).visibility =
                                    View.GONE
                                findViewById<OtpView>(ViewIds.otp_view).visibility = View.VISIBLE
                                AppUtils.hideKeyboard(
                                    this,
                                    findViewById<AppCompatEditText>(ViewIds.edt_phone_number)
                                )
                            } else if (verifyEmail) {
                                if (response.response == false) {
                                    if (!response.message.isNullOrEmpty()) {
                                        AppUtils.showShortToast(response.message)
                                    }
                                    return
                                }

                                // The OTP view is visible only after a code was sent, so success
                                // here confirms the email. It is saved as verified and the screen
                                // closes. Before that point, success means the code was sent, and
                                // the email field gives way to focused OTP boxes.
                                if (findViewById<OtpView>(ViewIds.otp_view).visibility == View.VISIBLE) {

                                    AnalyticsTracker.track(AnalyticsTracker.Events.emailVerified())

                                    mSessionUtility.putUserBoolean("emailVerified", true)
                                    mSessionUtility.saveVerifiedEmail(
                                        findViewById<TextInputEditText>(
                                            ViewIds.edt_email
                                        ).text.toString().trim()
                                    )
                                    AppUtils.showShortToast(
                                        mApp.getLocalizedString(
                                            R.string.email_verified_successfully,
                                            "email_verified_successfully"
                                        )
                                    )

                                    AppUtils.hideKeyboardFromFocus(this)
                                    finish()
                                } else {
                                    AnalyticsTracker.track(AnalyticsTracker.Events.verifyEmailOtpSent())

                                    findViewById<AppCompatTextView>(ViewIds.txt_sub_title).visibility =
                                        View.GONE
                                    findViewById<TextInputLayout>(ViewIds.input_layout_email).visibility =
                                        View.GONE
                                    findViewById<OtpView>(ViewIds.otp_view).visibility = View.VISIBLE
                                    findViewById<OtpView>(ViewIds.otp_view).requestFocus()
                                    AppUtils.showKeyboard(findViewById<OtpView>(ViewIds.otp_view), this)
                                    findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                                        mApp.getLocalizedFormat(
                                            R.string.otp_sent_to, "otp_sent_to", "\n" +
                                                    findViewById<TextInputEditText>(
                                                        ViewIds.edt_email
                                                    ).text.toString().trim()
                                        )
                                }
                            }
                        }
                    } else {
                        AppUtils.showShortToast(state.data?.message)
                    }
                }
                is OtpState.Error -> {
                    Log.d(logTag, "renderViewState: ${state.error}")
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val error = state.error

                    // Status 408 counts as an OTP timeout: its message is shown and the back
                    // button is clicked, which still respects backBlocked. The plain return leaves
                    // renderState.
                    if (error.statusCode == 408) {
                        AnalyticsTracker.track(AnalyticsTracker.Events.otpTimeout())
                        AppUtils.showShortToast(error.message)
                        findViewById<AppCompatImageButton>(ViewIds.ib_back).performClick()
                        return
                    } else {
                        AppUtils.showErrorMessage(this, error.message)
                    }

                }
            }

        }

        viewState.sendOtpState?.let { state ->
            when (state) {
                is SendOtpState.Loading -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                }
                is SendOtpState.Success -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    if (!isFinishing) {
                        // The raw response is parsed as JSON. A missing or false "response" counts
                        // as failure and shows the server message, or the generic error text when
                        // there is none.
                        val sendOtpResponse = JSONObject(state.data)
                        if (sendOtpResponse.optBoolean("response")) {
                            findViewById<TextInputLayout>(ViewIds.input_layout_email).visibility =
                                View.GONE
                            findViewById<TextInputLayout>(ViewIds.input_layout_name).visibility =
                                View.GONE
                            findViewById<OtpView>(ViewIds.otp_view).visibility = View.VISIBLE
                            findViewById<OtpView>(ViewIds.otp_view)!!.requestFocus()
                            AppUtils.showKeyboard(findViewById<OtpView>(ViewIds.otp_view), this)
                            findViewById<TextView>(ViewIds.txt_title).text = mApp
                                .getLocalizedFormat(
                                    R.string.otp_sent_to, "otp_sent_to", "\n" +
                                            findViewById<TextInputEditText>(
                                                ViewIds.edt_email
                                            ).text.toString().trim()
                                )
                            // Only a resend adds a confirming toast. Every successful send
                            // restarts the countdown.
                            if (resendRequested) {
                                AppUtils.showShortToast(
                                    mApp.getLocalizedString(R.string.otp_sent_successfully_to,
                                        "otp_sent_successfully_to") + " " +
                                            findViewById<TextInputEditText?>(
                                                ViewIds.edt_email
                                            ).text
                                )
                            }
                            startResendTimer()
                        } else {
                            AppUtils.showShortToast(
                                sendOtpResponse.optString(
                                    "message", mApp.getString(
                                        R.string.somethingwentwrong, "somethingwentwrong"
                                    )
                                )
                            )
                        }
                    }
                }
                is SendOtpState.Error -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val error = state.error
                    AppUtils.showErrorMessage(this, error?.message)
                }
            }

        }

        viewState.emailOtpState?.let { state ->
            when (state) {
                is EmailOtpState.Loading -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                }
                is EmailOtpState.Success -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE

                    AppUtils.hideKeyboardFromFocus(this)
                    if (!isFinishing) {
                        val response = state.data
                        // A successful email OTP login stores the tokens, records the login type
                        // as emailOtp and saves an OTP login under the client-prefixed email, then
                        // registers FCM and dispatches Load as password login does. Both a false
                        // result and a finishing screen show the generic error.
                        if (response.success == true) {
                            mSessionUtility.setUserToken(response.userToken)
                            mApp.userId = response.userId
                            mApp.sessionToken = response.sessionToken
                            mApp.microToken = response.microToken
                            mApp.communityToken = response.communityToken
                            val loginName = mSessionUtility.clientPrefix + "-" +
                                    findViewById<TextInputEditText>(ViewIds.edt_email)
                                        .text.toString().trim()
                            mSessionUtility.emailKey = loginName
                            mSessionUtility.setLoginType("emailOtp")
                            mSessionUtility.saveOtpLogin(
                                loginName,
                                "email_otp", "",
                                "", response.userId, response.sessionToken
                            )
                            CoroutineScope(Dispatchers.IO).launch {
                                Utility.registerFcmToken(mSessionUtility.fcmToken)
                            }
                            viewModel.dispatch(CustomFieldsIntent.Load)

                        } else {
                            AppUtils.showLongToast(
                                mApp.getLocalizedString(
                                    R.string.somethingwentwrong, "somethingwentwrong"
                                )
                            )
                        }
                    } else {
                        AppUtils.showLongToast(
                            mApp.getLocalizedString(
                                R.string.somethingwentwrong, "somethingwentwrong"
                            )
                        )
                    }
                }
                is EmailOtpState.Error -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val error = state.error
                    AppUtils.showErrorMessage(this, error?.message)
                }
            }

        }
    }

    /**
     * Back-press analytics are logged only for the phone login, email verification and phone
     * verification modes, and not after skip. The keyboard is hidden even when backBlocked then
     * keeps the user on this screen.
     */
    override fun onBackPressed() {
        if (!skipped) {
            if (loginPhone) {
                AnalyticsTracker.track(AnalyticsTracker.Events.loginPhoneBackPressed())
            } else if (verifyEmail) {
                AnalyticsTracker.track(AnalyticsTracker.Events.verifyEmailBackPressed())
            } else if (verifyPhone) {
                AnalyticsTracker.track(AnalyticsTracker.Events.verifyPhoneBackPressed())
            }
        }
        AppUtils.hideKeyboardFromFocus(this)
        if (backBlocked) return
        super.onBackPressed()
    }
}
