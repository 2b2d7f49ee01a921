/*
 * Collects extra profile fields for a sign-up, social-login, course or post-payment user, sends
 * them to the server through the view model, and routes the user onward when the server replies.
 * onCreate reads intent extras and the stored org field list, seeds userObj with social-login
 * data, wires the buttons, and then builds one input view per visible field. Each input writes its
 * value into the shared userObj JSON as the user edits. Submit checks required fields, may detour
 * through phone verification, and then picks sign-up or a profile submit intent. renderState
 * chains the replies: sign-up success starts a login, login success asks for the user profile, and
 * the fetched user sets up downloads and opens the next screen.
 */
package com.galridex.reader.onboarding.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.options
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.mvi.BaseMviActivity
import customfields.CustomFieldsIntent
import customfields.CustomFieldsViewModel
import customfields.CustomFieldsViewState
import customfields.LoginModel
import customfields.LoginState
import customfields.SignUpState
import customfields.UpdateProfileState
import customfields.UserState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.network2.ErrorInfo
import app.ids.ViewIds
import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import models.CartItem
import models.CartModel
import user.UserModel
import app.home.HomeTab
import app.network.ApiClient
import org.json.JSONObject
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.Utility
import app.util.DownloadHelper
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.StoreApi

/**
 * Runs as an MVI screen. Intents go to the view model through viewModel.submit, and every network
 * result comes back as a CustomFieldsViewState passed to renderState, not as a return value.
 */
class CustomFieldsActivity : BaseMviActivity<CustomFieldsViewState, CustomFieldsIntent, CustomFieldsViewModel>() {

    private val tag = "CustomFieldsActivity"
    /**
     * Field definitions parsed from the org JSON in init. Its items list is rendered, validated
     * and, in the gamified social flow, given the referral field at the front.
     */
    private var profileFieldsResponse: CartModel? = null
    private var isSignUp = false
    private var isPostPayment = false
    /**
     * Kept as a string. Only the exact value "true" sends the user to billing after the profile
     * loads.
     */
    private var isCartReady: String? = null
    /**
     * When non-empty, this tab wins over every other landing-tab choice. When it is ORDER_DETAILS,
     * all incoming extras are also forwarded to home.
     */
    private var goToTab: String? = null
    /**
     * When set, a loaded profile opens the course detail screen with this URL, taking precedence
     * over billing and home.
     */
    private var courseWebUrl: String? = null
    /**
     * When true and neither the course URL nor the cart flag applies, no home screen is started
     * and the activity just finishes.
     */
    private var isBookEntityFlag = false
    override val viewModel: CustomFieldsViewModel by viewModels()

    private var isSocialLogin = false
    /**
     * Payload filled in by every field listener and sent as JSON text for sign-up or profile
     * submit. The sign-up success and login paths read password and email from it with getString,
     * which throws when a key is absent, so those keys must be present by then.
     */
    private var userObj = JSONObject()
    /**
     * Only one upload target is kept. If several file fields are rendered, the last one added
     * receives the cropped image and the upload result.
     */
    private var uploadImageView: AppCompatImageView? = null
    private var uploadFieldKey: String? = null
    /**
     * Course mode changes the field visibility rule in isFieldVisible and bypasses phone
     * verification in submitUser.
     */
    private var isPartOfCourses = false
    /**
     * Flow id sent with analytics events. It is replaced with a new id when the gamified social
     * flow has no org fields.
     */
    private var sessionId = AnalyticsTracker.defaultFlowId()
    /**
     * Set when a sign-up goes through phone verification, so the PhoneVerify event already logged
     * then is not logged again on sign-up success.
     */
    private var awaitingPhoneVerify = false
    /**
     * Set by Skip. It also suppresses the PhoneVerify event on sign-up success.
     */
    private var skipped = false

    /**
     * Must run after setContentView, because it hides the skip link. It reads the routing flags
     * from the intent and parses the org response into field definitions.
     */
    private fun init() {
        isCartReady = intent.getStringExtra("IS_CART_READY")
        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {
            isBookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
        }
        if (intent.hasExtra("COURSE_WEB_URL")) {
            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        }
        if (intent.hasExtra("GO_TO_TAB")) {
            goToTab = intent.getStringExtra("GO_TO_TAB")
        }

        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT",false)
        isPartOfCourses = intent.getBooleanExtra("IS_PART_OF_COURSES", false)
        isSocialLogin = intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
        isSignUp = intent.getBooleanExtra("IS_SIGN_UP", false)
        val userJson = intent.getStringExtra("USER_OBJ")
        // A USER_OBJ extra replaces the empty payload, so values the caller already gathered are
        // kept. Malformed JSON here throws from the constructor.
        if (userJson != null) {
            userObj = JSONObject(userJson)
        }
        val gson = Gson()
        // Gson maps the stored org JSON onto CartModel. Its items list is what renderFields and
        // submitUser walk.
        profileFieldsResponse = gson.fromJson(mSessionUtility.getOrgResponseJson().toString(), CartModel::class.java)

        // Skip is hidden as soon as at least one visible field is required. For example, three
        // visible fields with one required hide it, while no items or none required leave it
        // shown. The referral field is not counted, because it is only added later in
        // renderFields.
        if (!profileFieldsResponse?.items?.filter { isFieldVisible(it) }
                ?.filter { it.required == true }.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(ViewIds.txt_skip).visibility = View.GONE
        }
    }

    private fun bindButtons() {
        findViewById<MaterialButton>(ViewIds.btn_submit).setOnClickListener { onSubmitClick() }
        findViewById<AppCompatTextView>(ViewIds.txt_skip).setOnClickListener { onSkipClick() }
    }

    /**
     * Builds the form in list order. In the gamified social flow it first puts the referral field
     * into items, so that field becomes index 0 and gets the first spacer height.
     */
    private fun renderFields() {
        if (isSocialLogin && mSessionUtility.isGamified()) {
            // With no org fields the screen asks only for a referral code. The sub-title is
            // hidden, the title changes, and a fresh analytics flow id is started.
            if (profileFieldsResponse?.items.isNullOrEmpty()) {
                sessionId = AnalyticsTracker.newFlowId()
                findViewById<AppCompatTextView>(ViewIds.txt_sub_title).visibility = View.GONE
                findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                    mApp.getLocalizedString(R.string.got_referral_code, "got_referral_code")
            } else {
                findViewById<AppCompatTextView>(ViewIds.txt_title).text =
                    mApp.getLocalizedString(R.string.one_last_thing, "one_last_thing")
            }
            // The referral field is inserted before the filter below, so it passes through the
            // same isFieldVisible check as the org fields.
            addReferralField()
        }
        // Returns early when there are no items or no profile, leaving only the title texts set
        // above.
        val list = profileFieldsResponse?.items?.filter { isFieldVisible(it) } ?: return
        list.forEachIndexed { index, field ->
            if (field.required == true) {
                // The label is changed in place on the shared CartItem. The asterisk therefore
                // also appears in submitUser's missing-fields message and in the list placeholder
                // text.
                field.label = "${field.label}*"
            }
            // Every field, whatever its type, is preceded by a spacer. Unknown types still get the
            // spacer but no input view.
            addSpacer(field, index)
            when (field.type) {
                "number",
                "text" -> if (field.key.equals("phone", ignoreCase = true)) {
                    addPhoneField(field)
                } else {
                    addTextField(field)
                }
                "file" -> addFileField(field)
                "list" -> addListField(field)
                "date" -> addDateField(field)
                "radio" -> addRadioField(field)
                else -> {}
            }
        }
    }

    /**
     * Gap heights before a field: 44 units for every field after the first. The first field gets
     * 24 when its key is exactly referralCode (case-sensitive here) and 32 otherwise. All values
     * are converted by AppUtils.dimenToPx.
     */
    private fun addSpacer(field: CartItem, index: Int) {
        var marginPx = AppUtils.dimenToPx(44)
        if (index == 0) {
            marginPx = AppUtils.dimenToPx(if (field.key.equals("referralCode")) 24 else 32)
        }
        val spacer = View(this).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                marginPx
            )
        }
        findViewById<LinearLayoutCompat>(ViewIds.ll_main).addView(spacer)
    }

    /**
     * Inflates a labeled input, picks a numeric or text keyboard from the type, and mirrors the
     * text into userObj under the field key.
     */
    private fun addTextField(field: CartItem) {
        layoutInflater.inflate(R.layout.item_field_input_layout, null).apply {
            val inputLayout = findViewById<TextInputLayout>(ViewIds.input_layout)
            inputLayout.hint = field.label
            val edt = findViewById<TextInputEditText>(ViewIds.edt)
            // Only the exact type "number" gets the numeric keyboard. Every other type reaching
            // here, in practice "text", gets plain text.
            if (field.type.equals("number")) {
                edt.inputType = InputType.TYPE_CLASS_NUMBER
            } else {
                edt.inputType = InputType.TYPE_CLASS_TEXT
            }
            this@CustomFieldsActivity.findViewById<LinearLayoutCompat>(ViewIds.ll_main).addView(this)
            edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                    // Every edit overwrites the key. Clearing the input therefore stores an empty
                    // string, which submitUser still treats as missing for a required field.
                    userObj.put(field.key, edt.text.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    /**
     * Inserts a referral field at the front of items. It is marked required, so while it is
     * visible an empty referral blocks submit like any other required field.
     */
    private fun addReferralField() {
        val field = CartItem()
        field.key = "referralCode"
        field.type = "text"
        field.required = true
        field.label = getString(R.string.referral_code_optional)
        // A null or empty list is replaced with a new list so the insert has somewhere to go. When
        // profileFieldsResponse itself is null, nothing is added.
        if (profileFieldsResponse?.items.isNullOrEmpty()) {
            profileFieldsResponse?.items = arrayListOf()
        }
        profileFieldsResponse?.items?.add(0, field)
    }

    /**
     * Adds the country-code phone row and stores the combined number in userObj through its
     * watcher.
     */
    private fun addPhoneField(field: CartItem) {
        layoutInflater.inflate(R.layout.item_field_phone_number, null).apply {
            this@CustomFieldsActivity.findViewById<LinearLayoutCompat>(ViewIds.ll_main).addView(this)
            findViewById<AppCompatTextView>(ViewIds.txt_title_phone).text = field.label
            val edt = findViewById<AppCompatEditText>(ViewIds.edt_phone_number)
            edt.addTextChangedListener(PhoneNumberWatcher(this, field))
            // Runs after the row is in the activity layout, because prefillPhoneNumber finds the
            // phone views through the activity. The watcher is already attached, so the prefilled
            // text is also written into userObj.
            prefillPhoneNumber()
        }
    }

    /**
     * Joins the picker's dialing code with the typed digits and removes spaces. For example, +91
     * and "98765 43210" become +919876543210. Every non-empty edit resets phoneVerified to false,
     * so a changed number must be verified again. An empty input stores an empty string.
     */
    private inner class PhoneNumberWatcher(val view: View, val field: CartItem) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            val phoneNumber = view.findViewById<AppCompatEditText>(ViewIds.edt_phone_number).text.toString()
            if (phoneNumber.isNotEmpty()) {
                val phone = view.findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus + phoneNumber
                userObj.put(field.key, phone.replace(" ", ""))
                userObj.put("phoneVerified", false)
            } else {
                userObj.put(field.key, "")
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private fun prefillPhoneNumber() {
        // Does nothing when the PHONE_NUMBER extra is absent or empty.
        if (!intent.getStringExtra("PHONE_NUMBER").isNullOrEmpty()) {
            val edtPhoneNumber = findViewById<AppCompatEditText>(ViewIds.edt_phone_number)
            // The text is set twice: first raw, then with the dialing code removed. The watcher
            // fires both times and keeps the final value.
            edtPhoneNumber.setText(intent.getStringExtra("PHONE_NUMBER"))
            var phoneNumber = intent.getStringExtra("PHONE_NUMBER")!!
            val cCode = findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus
            // Strip the country code already shown by the picker
            if (phoneNumber.startsWith(cCode)) {
                // For example, "+919876543210" with +91 selected becomes "9876543210". A number
                // that does not start with the selected code is shown as given.
                phoneNumber = phoneNumber.replace(cCode, "")
            }
            edtPhoneNumber.setText(phoneNumber)
        }
    }

    /**
     * Builds a dropdown whose first entry is the field label, used as a placeholder, followed by
     * the options.
     */
    private fun addListField(field: CartItem) {
        layoutInflater.inflate(R.layout.item_field_list_picker, null).apply {
            this@CustomFieldsActivity.findViewById<LinearLayoutCompat>(ViewIds.ll_main).addView(this)
            val array = arrayListOf<String>().apply {
                field.label?.let { add(it) }
                field.options?.let { addAll(it) }
            }
            val adapterListItems = ArrayAdapter(
                this@CustomFieldsActivity,
                R.layout.item_field_list_item,
                arrayOfNulls<String>(array.size).apply {
                    // Copies the list into a String array for the ArrayAdapter constructor.
                    array.forEachIndexed { index, item -> this[index] = item }
                })
            findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv)?.setAdapter(adapterListItems)
            // Shows the placeholder without triggering filtering. array[0] is the label when
            // present, otherwise the first option, so the array needs at least one entry.
            findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv).setText(array[0], false)
            // The watcher is attached after the placeholder is set, so the initial text is not
            // stored in userObj.
            findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv)?.addTextChangedListener(ListPickerWatcher(this, field))
        }
    }

    /**
     * Stores the chosen option unless the text still equals the label. An untouched dropdown
     * therefore leaves the key absent, and a required list field stays missing. The placeholder
     * and the comparison both use the same starred label, so they match.
     */
    private inner class ListPickerWatcher(val view: View, val field: CartItem) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            if (view.findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv).text.toString() != field.label) {
                userObj.put(field.key, view.findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv).text.toString())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Remembers this field's key and image view for the later crop result, then opens a
     * camera-or-gallery chooser when the card is tapped.
     */
    private fun addFileField(field: CartItem) {
        uploadFieldKey = field.key
        layoutInflater.inflate(R.layout.item_field_upload_image, null).apply {
            findViewById<AppCompatTextView>(ViewIds.txt_title_upload).text = field.label
            this@CustomFieldsActivity.findViewById<LinearLayoutCompat>(ViewIds.ll_main).addView(this)
            uploadImageView = findViewById(ViewIds.iv_image)
            findViewById<MaterialCardView>(ViewIds.frame_upload).setOnClickListener { onUploadClicked(it) }
        }
    }

    /**
     * Index 0, Camera, requests the camera code, and any other index requests the storage code.
     * onActivityResult matches on these same two codes to continue.
     */
    private fun onUploadClicked(view: View) {
        val pickerOptions = arrayOf("Camera", "Gallery")
        MaterialAlertDialogBuilder(this, R.style.ThemeMaterialDialog)
                .setTitle("Select from")
            .setItems(pickerOptions) { di, i ->
                if (i == 0) {
                    ImagePicker.requestPermission(this, ImagePicker.getCameraRequestCode())
                } else {
                    ImagePicker.requestPermission(this, ImagePicker.getStorageRequestCode())
                }
            }
                .show()
    }

    /**
     * The picker opens on today in UTC. The chosen UTC millis are formatted in UTC with the
     * default locale as dd/MM/yyyy.
     */
    private fun addDateField(field: CartItem) {
        layoutInflater.inflate(R.layout.item_field_date, null).apply {
                findViewById<AppCompatTextView>(ViewIds.txt_title_date).text = field.label
                this@CustomFieldsActivity.findViewById<LinearLayoutCompat>(ViewIds.ll_main).addView(this)
                findViewById<AppCompatTextView>(ViewIds.txt_date).setOnClickListener {
                    val picker = MaterialDatePicker.Builder.datePicker()
                        .setTitleText("Select date")
                        .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                        .build()
                    // The positive-click listener is added after show. It still runs, because it
                    // only fires when the user confirms a date.
                    picker.show(supportFragmentManager, "tag")
                    picker.addOnPositiveButtonClickListener {
                        // Formatting in UTC keeps the day the picker chose. For example, a
                        // selection of 0 millis gives 01/01/1970 in any device zone. Choosing
                        // again replaces both the shown text and the stored value.
                        val date = SimpleDateFormat("dd/MM/yyyy").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it)
                        findViewById<AppCompatTextView>(ViewIds.txt_date).text = date
                        userObj.put(field.key, date)
                    }
                }
            }
    }

    /**
     * Builds one radio button per option inside the group. A field with no options shows only its
     * title.
     */
    private fun addRadioField(field: CartItem) {
        val radioGroupLayout = layoutInflater.inflate(R.layout.item_field_radio_group, null) as LinearLayoutCompat
        radioGroupLayout.findViewById<AppCompatTextView>(ViewIds.txt_title_radio).text = field.label
        field.options?.forEach { option ->
            val radioButton = layoutInflater.inflate(R.layout.item_field_radio_button, null) as AppCompatRadioButton
            // Each option is given a unique generated view id before it joins the group.
            radioButton.id = View.generateViewId()
            radioButton.text = option
            radioGroupLayout.findViewById<RadioGroup>(ViewIds.radio_group).addView(radioButton)
            // Only the newly checked button writes, so the key holds the latest choice. The call
            // for the button being unchecked arrives with false and is ignored.
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    userObj.put(field.key, radioButton.text.toString())
                }
            }
        }
        findViewById<LinearLayoutCompat>(ViewIds.ll_main).addView(radioGroupLayout)
    }

    /**
     * Runs once from onCreate, after init. It clears the social-login flag in the session and
     * copies identity fields from the intent into userObj, overwriting any same-named keys from
     * USER_OBJ.
     */
    private fun putSocialLoginParams() {
        if (isSocialLogin) {
            mSessionUtility.setSocialLogin(false)
            userObj.put("type", intent.getStringExtra("group"))
            userObj.put(
                "email",
                mSessionUtility.getEmailDomain() + "-" + intent.getStringExtra("EMAIL_ID")
            )
            userObj.put("fname", intent.getStringExtra("FNAME"))
            userObj.put("group", intent.getStringExtra("group"))
            // The fb group sends its access token and user id. Any other group sends id_token and
            // auth_code.
            if (intent.getStringExtra("group") == "fb") {
                userObj.put("accessToken", intent.getStringExtra("accessToken"))
                userObj.put("userID", intent.getStringExtra("userID"))
            } else {
                userObj.put("id_token", intent.getStringExtra("id_token"))
                userObj.put("auth_code", intent.getStringExtra("auth_code"))
            }
        }
    }

    /**
     * The profile is submitted in both callbacks, so a failed IP lookup only leaves out ipInfo. On
     * success, ipInfo stays in userObj and is later saved by setUserObj as well.
     */
    private fun fetchIpInfoAndSubmit() {
        StoreApi.fetchIpInfo(object : StoreApi.IpInfoCallback {
            override fun onSuccess(ipInfoJson: JSONObject) {
                userObj.put("ipInfo", ipInfoJson)
                viewModel.submit(CustomFieldsIntent.SubmitUser(mApp.userId, userObj.toString()))
            }
            override fun onError(error: ErrorInfo?) {
                viewModel.submit(CustomFieldsIntent.SubmitUser(mApp.userId, userObj.toString()))
            }
        })
    }

    /**
     * Picks the server call. Sign-up takes precedence. Otherwise post-payment adds IP info first,
     * and course mode submits directly. When none of the three flags is set, nothing is sent.
     */
    private fun submitToServer() {
        if (isSignUp) {
            val updatedUserObj = GeneralUtils.addSignUpParams(userObj, intent)
            viewModel.submit(CustomFieldsIntent.SignUp(updatedUserObj.toString()))
        } else if (isPartOfCourses || isPostPayment) {
            if (isPostPayment) {
                fetchIpInfoAndSubmit()
            } else {
                viewModel.submit(
                        CustomFieldsIntent.SubmitUser(
                        mApp.userId,
                            userObj.toString()
                        )
                )
            }
        }
    }

    private fun onSubmitClick() {
        submitUser()
    }

    /**
     * Removes any phone and its verification flag, so a skipped sign-up carries no phone. A
     * sign-up still creates the account with the remaining fields; other flows just close.
     */
    private fun onSkipClick() {
        skipped = true
        AnalyticsTracker.trackEvent(AnalyticsTracker.Event.Skip, sessionId)
        if (userObj.has("phone")) userObj.remove("phone")
        if (userObj.has("phoneVerified")) userObj.remove("phoneVerified")
        if (intent.getBooleanExtra("IS_SIGN_UP", false)) {
            val updatedUserObj = GeneralUtils.addSignUpParams(userObj, intent)
            viewModel.submit(CustomFieldsIntent.SignUp(updatedUserObj.toString()))
        } else {
            finish()
        }
    }

    /**
     * Validates the visible required fields against userObj, then either shows an error, goes
     * through phone verification, or submits.
     */
    private fun submitUser() {
        Log.d(tag, "submitUser")
        val requiredFields = StringBuilder("")
        profileFieldsResponse?.items?.filter { isFieldVisible(it) }
                ?.filter { it.required == true }
                ?.forEach {
                    // A key counts as missing when it is absent or an empty string. getString
                    // turns non-string values into text, so a stored boolean counts as present.
                    if (!userObj.has(it.key) || userObj.getString(it.key).isNullOrEmpty()) {
                        requiredFields.append(", ")
                        requiredFields.append(it.label)
                    }
                }

        // Each missing label was prefixed with ", ", and substring(1) drops only the first comma.
        // For example, ", Name*, City*" becomes " Name*, City*" before it is formatted into the
        // message.
        if (requiredFields.isNotEmpty()) {
            val message = StringBuilder(
                mApp.getLocalizedFormat(
                    R.string.please_enter_s,
                    "please_enter_s",
                    requiredFields.substring(1)
                )
            )
            AppUtils.showAlertDialog(
                    this, mApp.getLocalizedString(R.string.error, "error"), message.toString()
            )
        } else {
            // Phone verification applies outside course mode when the session setting asks for it.
            // Submission then waits for phoneVerifyLauncher, whose callback calls submitToServer
            // only after a verified result.
            if (!isPartOfCourses && mSessionUtility.isUserMobileVerify("userMobileVerify")) {
                if (isSignUp) {
                    // Recorded so the sign-up success branch does not log PhoneVerify a second
                    // time.
                    awaitingPhoneVerify = true
                    AnalyticsTracker.trackEvent(AnalyticsTracker.Event.PhoneVerify, sessionId)
                }
                val intent = Intent(this, EmailPhoneLoginActivity::class.java)
                        .putExtra("IS_FROM_CUSTOM_FIELDS", true)
                        .putExtra("IS_VERIFY_PHONE", true)
                        .putExtra("PHONE_NUMBER", findViewById<AppCompatEditText>(ViewIds.edt_phone_number).text.toString())
                        .putExtra("CCP", findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryNameCode)
                        .also { phoneVerifyLauncher.launch(it) }
            } else {
                submitToServer()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the camera and gallery request codes. On an OK result it opens the cropper
        // with the picked image as source and ImagePicker's pick URI as the output.
        if (requestCode == ImagePicker.getStorageRequestCode() || requestCode == ImagePicker.getCameraRequestCode()) {
            val pickImageUri = ImagePicker.getPickImageUri()!!
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == ImagePicker.getStorageRequestCode()) {
                    // Gallery results carry the image URI in data. Camera results use the URI
                    // ImagePicker prepared before the capture.
                    cropLauncher.launch(
                            options(data?.data) {
                                setCropShape(CropImageView.CropShape.RECTANGLE)
                                        .setOutputUri(pickImageUri)
                                        .setCropMode(1)
                                        .copy(uri = data?.data)
                            }
                    )
                } else {
                    cropLauncher.launch(
                            options(ImagePicker.getCameraImageUri()) {
                                setCropShape(CropImageView.CropShape.RECTANGLE)
                                        .setOutputUri(pickImageUri)
                                        .setCropMode(1)
                                        .copy(uri = ImagePicker.getCameraImageUri())
                            }
                    )
                }
            }
        }
    }

    /**
     * Shows the cropped image, decodes a small bitmap from its file, re-encodes it as JPEG at
     * quality 100, and uploads it under the remembered file field key. A result without a content
     * URI is ignored.
     */
    private fun handleCroppedImage(result: CropImageView.CropResult) {
        val selectedImage = result.uriContent ?: return
        Log.d(tag, "onActivityResult: $selectedImage")
        val imageFilePath = ImagePicker.getImagePath(this, selectedImage)
        Log.d(tag, "onActivityResult: $imageFilePath")
        ImagePicker.loadCourseImage(uploadImageView, imageFilePath)
        var bmp: Bitmap? = null
        var fileName: String? = null
        if (!imageFilePath.isNullOrEmpty()) {
            // Only the text after the last "/" is kept, so "/storage/x.jpg" gives "x.jpg".
            fileName = imageFilePath.substring(imageFilePath.lastIndexOf("/") + 1)
            // The first decode reads only the dimensions, so the sample size can be computed for a
            // 120 by 120 target without loading pixels.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(imageFilePath, options)
            val sampleSize = Utility.calculateInSampleSize(options, 120, 120)
            // The sample size is capped at 8. For example, a computed 16 becomes 8, which limits
            // how far a large photo is shrunk.
            options.inSampleSize = if (sampleSize > 8) 8 else sampleSize
            options.inJustDecodeBounds = false
            bmp = BitmapFactory.decodeFile(imageFilePath, options)
        }
        contentResolver.getType(ImagePicker.getCameraImageUri()!!)
        if (bmp != null && !fileName.isNullOrEmpty()) {
            // Uploads only when the key is non-empty. The name keeps its stem and gets a .jpg
            // extension to match the JPEG bytes. For example, "photo.v2.png" becomes
            // "photo.v2.jpg".
            uploadFieldKey?.takeIf { it.isNotEmpty() }?.let { key ->
                uploadImage(key, fileName.replace(Regex("\\.[^./]*$"), "") + ".jpg", "image/jpeg", Utility.bitmapToJpeg(bmp, 100))
            }
        }
    }

    /**
     * Sends the bytes to /myprofile/upload/<key> off the main thread. On HTTP 200 it stores the
     * server's fileName in userObj, so the later submit sends that name rather than the image.
     */
    fun uploadImage(key: String, fileName1: String, mimeType: String, imageBytes: ByteArray) {
        object : AsyncTask<Void, Void, String>() {
            private var uploadedFileName: String? = null

            override fun doInBackground(vararg params: Void?): String {
                // Any non-200 status or exception leaves "false", which leads to the generic error
                // toast.
                var isUploaded = "false"
                try {
                    val urlPath = "/myprofile/upload/$key"
                    val headers = HashMap<String, String>()
                    val response = ApiClient.uploadFile(urlPath, headers, imageBytes, fileName1, mimeType)
                    if (response.statusCode == 200) {
                        val responseJson = JSONObject(response.body)
                        uploadedFileName = responseJson.getString("fileName")
                        isUploaded = "true"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return isUploaded
            }

            override fun onPostExecute(res: String) {
                super.onPostExecute(res)
                findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                if (!res.equals("true", ignoreCase = true)) {
                    Toast.makeText(
                            this@CustomFieldsActivity,
                            mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_LONG
                    ).show()
                } else {
                    // Uses uploadFieldKey as it stands at completion, not the key argument. With a
                    // single file field, the two are the same.
                    userObj.put(uploadFieldKey, uploadedFileName)
                }
            }

            override fun onPreExecute() {
                super.onPreExecute()
                // The progress overlay is shown here and hidden in onPostExecute for both
                // outcomes.
                findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
            }
        }.execute(null, null, null)
    }

    /**
     * In course mode a field shows only when it is marked hidden and the stored user lacks its
     * key. For example, a hidden "city" field is skipped once the saved user has city. Otherwise
     * visible == true decides. The stored user JSON is parsed on every call, and unparseable JSON
     * counts as an empty user.
     */
    private fun isFieldVisible(field: CartItem): Boolean {
        val userObj = try {
            JSONObject(mSessionUtility.getUserJson())
        } catch (e: Exception) {
            JSONObject()
        }
        return if (isPartOfCourses) {
            field.hidden == true && userObj.has(field.key).not()
        } else {
            field.visible == true
        }
    }

    /**
     * Each of the four sub-states is handled whenever it is non-null, in the order user, login,
     * update-profile, sign-up. An early return in a later branch skips the rest.
     */
    override fun renderState(viewState: CustomFieldsViewState) {
        viewState.userState?.let { state ->
            when (state) {
                is UserState.Success -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    // Gson may return null for an empty response, in which case nothing past the
                    // progress change runs.
                    val user = Gson().fromJson(state.response, UserModel::class.java)
                    if (user != null) {
                        mSessionUtility.setUserModel(user.userDetails)
                        mSessionUtility.setUserJson(state.response)
                        AnalyticsTracker.onUserLogin()
                        // Sign-up analytics fire only for non-social sign-ups or post-payment
                        // flows. The referral code and marketing consent come from userObj when
                        // present.
                        if (!isSocialLogin && (isSignUp || isPostPayment)) {
                            AnalyticsTracker.trackSignUp(
                                    AnalyticsTracker.installId,
                                    if (userObj.has("referralCode")) userObj.getString("referralCode") else null,
                                    if (userObj.has("provideMarketingConsent")) userObj.getBoolean("provideMarketingConsent") else false
                            )
                            Utility.logSignUpEvent(this@CustomFieldsActivity)
                        }
                        // finish only schedules closing. The rest of this block still runs and
                        // starts the next screen.
                        finish()
                        if (mApp.isAnalyticsEnabled) {
                            Analytics.with(this@CustomFieldsActivity).identify(
                                    mApp.userId,
                                    Traits().putEmail(mSessionUtility.getEmail())
                                        .putName(mSessionUtility.getLocalValue("fname"))
                                        .putPhone(mSessionUtility.getLocalValue("phone"))
                                        .putCreatedAt(Utility.formatMillis(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa")),
                                    null
                            )
                            Analytics.with(this@CustomFieldsActivity).track(
                                    "user_sign_in",
                                    Properties().putValue("userId", mApp.userId)
                                        .putValue("createdAt", Utility.formatMillis(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                                        .putValue("deviceCategory", mSessionUtility.getValue("device_category"))
                                        .putValue("deviceType", "Android")
                            )
                        }

                        // An empty base path means no download folder is recorded yet. The default
                        // directory is switched to the hidden .Download name, for example
                        // ".../Download" becomes ".../.Download". If this user's folder already
                        // exists there, its files are marked, the path is saved and the download
                        // list is cleared.
                        val downloadPath = mSessionUtility.getDownloadBasePath("")
                        if (downloadPath.isEmpty()) {
                            var downladPath = DownloadHelper.getDownloadDirectory(this)
                            if (!downladPath.contains(".Download")) {
                                downladPath = downladPath.replace("Download", ".Download")
                            }
                            val newDirectory = "$downladPath/${mApp.userId}"
                            val downloadDirectory = File(newDirectory)
                            if (downloadDirectory.exists()) {
                                val success = Utility.markDownloadedFiles(downloadDirectory)
                                if (success) {
                                    mSessionUtility.setDownloadPath(
                                            downladPath,
                                            ""
                                    )
                                    mSessionUtility.clearDownloads()
                                }
                            }
                        } else {
                            // With a recorded path, the user's subfolder is checked. Its files are
                            // re-marked only when it holds more subdirectories than the session
                            // counts as downloads, for example 5 folders against 3 downloads.
                            val downloads = DownloadHelper.countDownloads(mSessionUtility)
                            var path = mSessionUtility.getDownloadBasePath("")
                            // Appends the user id only when the saved path does not already
                            // contain it, so the folder is not nested twice.
                            if (!path.contains(mApp.userId)) {
                                path = mSessionUtility.getDownloadBasePath("") + "/" + mApp.userId
                            }
                            val downloadDirectory = File(path)
                            if (downloadDirectory.exists()) {
                                val directoryNamesCount = Utility.countSubdirectories(downloadDirectory)
                                if (directoryNamesCount > downloads) {
                                    Utility.markDownloadedFiles(downloadDirectory)
                                }
                            }
                        }

                        // Navigation order: course URL first, then a ready cart goes to billing,
                        // else home unless the book flag is set. The course branch relies on the
                        // earlier finish.
                        if (courseWebUrl != null) {
                            val courseDetailIntent = Utility.getCourseDetailIntent(this@CustomFieldsActivity)
                            courseDetailIntent.putExtra("COURSE_WEB_URL", courseWebUrl)
                            startActivity(courseDetailIntent)
                        } else {
                            if (isCartReady == "true") {
                                startActivity(Intent(this@CustomFieldsActivity, BillingDetailsActivity::class.java))
                            } else {
                                if (!isBookEntityFlag) {
                                    startActivity(
                                            Intent(
                                                    this@CustomFieldsActivity,
                                                    HomeActivity::class.java
                                            )
                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .putExtra("IS_FROM_LOGIN_REGISTER", true)
                                                    .putExtra(
                                                            "REFERRAL_CODE",
                                                            if (userObj.has("referralCode")) userObj.getString(
                                                                    "referralCode"
                                                            ) else null
                                                    )
                                                    .putExtra(
                                                            "COURSE_ID",
                                                            intent.getStringExtra("COURSE_ID")
                                                    )
                                                    .putExtra("group", intent.getStringExtra("group"))
                                                    .putExtra("IS_SIGN_UP", isSignUp)
                                                    .putExtra("IS_SOCIAL_LOGIN", isSocialLogin)
                                                    .putExtra(
                                                            "GO_TO_TAB",
                                                            when {
                                                                // Landing-tab order: an explicit GO_TO_TAB, then the
                                                                // R-store landing screen, then STORE when the store
                                                                // is enabled, else the default library.
                                                                !goToTab.isNullOrEmpty() -> goToTab
                                                                mSessionUtility.isRStore() -> Utility.getLandingScreen(this)
                                                                mSessionUtility.isStoreEnabled() -> HomeTab.STORE.name
                                                                else -> Utility.getDefaultLibrary(this)
                                                            }
                                                    )
                                                    .also {
                                                        // For ORDER_DETAILS every incoming extra is copied,
                                                        // so order data reaches home. putExtras overwrites
                                                        // same-named keys set above with the incoming
                                                        // values.
                                                        if (goToTab.equals(HomeTab.ORDER_DETAILS.name)) {
                                                            it.putExtras(intent.extras!!)
                                                        }
                                                    }
                                    )
                                }
                            }
                            finish()
                        }
                    }
                }
                is UserState.Error -> findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                is UserState.Loading -> findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                else -> {}
            }
        }

        viewState.loginState?.let { state ->
            when (state) {
                is LoginState.Success -> {
                    // Saves the session identity from the login response, stores credentials, and
                    // then asks for the user profile, which arrives in the UserState branch above.
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val loginModel = Gson().fromJson(state.response, LoginModel::class.java)
                    if (loginModel != null) {
                        mApp.setUserId(loginModel.userId)
                        mApp.setAuthToken(loginModel.authToken)
                        mApp.setSessionId(loginModel.sessionId)
                        mApp.setRole(loginModel.role)
                        mApp.setOrgId(loginModel.orgId)
                        val responseJson = JSONObject(state.response)
                        // downloadedCourses is optional in the response and is stored only when
                        // present.
                        if (responseJson.has("downloadedCourses")) {
                            mSessionUtility.setDownloadedCourses(responseJson.getJSONArray("downloadedCourses").toString())
                        }
                        if (isSocialLogin) {
                            mSessionUtility.setLoginGroup(intent.getStringExtra("group"))
                            mSessionUtility.saveSocialLoginDetails(
                                    loginModel.email,
                                    intent.getStringExtra("group"),
                                    loginModel.userName,
                                    "",
                                    loginModel.authToken,
                                    loginModel.sessionId
                            )
                        } else {
                            // Non-social login reads the password from userObj, and getString
                            // throws if it is missing.
                            mSessionUtility.saveLoginDetails(
                                    loginModel.email,
                                    userObj.getString("password"),
                                    loginModel.userName,
                                    "",
                                    loginModel.authToken,
                                    loginModel.sessionId
                            )
                        }
                        mSessionUtility.setUserEmail(loginModel.email)
                        // Downloaded-course processing runs on an IO coroutine not bound to the
                        // activity, so it keeps running after finish.
                        CoroutineScope(Dispatchers.IO).launch {
                            Utility.processDownloadedCourses(mSessionUtility.getDownloadedCourses())
                        }
                        viewModel.submit(CustomFieldsIntent.GetUserProfile)
                    }
                }
                is LoginState.Loading -> findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                is LoginState.Error -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    AppUtils.showToast(
                            if (!state.error.message.isNullOrEmpty()) state.error.message
                            else mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                    )
                }
                else -> {}
            }
        }

        viewState.updateProfileState?.let { state ->
            when (state) {
                is UpdateProfileState.Success -> {
                    // Saves the submitted payload locally before either branch.
                    mSessionUtility.setUserObj(userObj.toString())
                    // Post-payment continues by clearing the pending order, saving the password
                    // and fetching the profile, which drives the UserState navigation. The return
                    // keeps the progress visible and skips the toast and finish below.
                    if (isPostPayment) {
                        findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                        mSessionUtility.setPendingOrder(null)
                        mSessionUtility.setPendingOrderResponse(null)
                        mSessionUtility.savePassword(userObj.getString("password"))
                        viewModel.submit(CustomFieldsIntent.GetUserProfile)
                        return
                    }
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    AppUtils.showToast(mApp.getLocalizedString(R.string.profile_updated_msg, "profile_updated_msg"))
                    AppUtils.hideKeyboard(this)
                    finish()
                }
                is UpdateProfileState.Error -> {
                    Log.d(tag, "renderViewState: ${state.error}")
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    AppUtils.showMessage(this, state.error?.message)
                }
                else -> {}
            }
        }

        viewState.signUpState?.let { state ->
            when (state) {
                is SignUpState.Success -> {
                    // An empty response does nothing. Otherwise PhoneVerify is logged here only
                    // for sign-ups that neither verified earlier nor skipped, and then social or
                    // email login starts.
                    if (!state.response.isNullOrEmpty()) {
                        if (isSignUp && !awaitingPhoneVerify && !skipped) {
                            AnalyticsTracker.trackEvent(AnalyticsTracker.Event.PhoneVerify, sessionId)
                        }
                        if (isSocialLogin) {
                            viewModel.submit(
                                    CustomFieldsIntent.SocialLogin(
                                            intent.getStringExtra("group"),
                                            intent.getStringExtra("userID"),
                                            intent.getStringExtra("accessToken"),
                                            intent.getStringExtra("id_token"),
                                            intent.getStringExtra("auth_code")
                                    )
                            )
                        } else {
                            viewModel.submit(
                                    CustomFieldsIntent.Login(
                                            userObj.getString("email"),
                                            userObj.getString("password")
                                    )
                            )
                        }
                    }
                }
                is SignUpState.Loading -> findViewById<View>(ViewIds.rl_progress).visibility = View.VISIBLE
                is SignUpState.Error -> {
                    findViewById<View>(ViewIds.rl_progress).visibility = View.GONE
                    val code = state.error.code
                    // HTTP 409 is reported as the mobile number already being in use. The return
                    // ends renderState before the generic toast.
                    if (code != null && code == 409) {
                        AppUtils.showMessage(
                                this,
                                mApp.getLocalizedString(
                                        R.string.mobile_number_exist_use_different,
                                        "mobile_number_exist_use_different"
                                )
                        )
                        return
                    }
                    AppUtils.showToast(
                            if (!state.error.message.isNullOrEmpty()) state.error.message
                            else mApp.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Order matters. The layout must exist before init hides skip. Social params are added after
     * USER_OBJ loads so they overwrite matching keys. renderFields runs last, so its watchers
     * write into the payload prepared by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_fields)
        init()
        putSocialLoginParams()
        bindButtons()
        renderFields()
    }

    /**
     * Registered as a property initializer, so it is in place before the activity starts, as the
     * Activity Result API requires. Only an OK result with IS_VERIFY_PHONE true marks the phone
     * verified, rebuilds it from the on-screen picker and trimmed input, and submits.
     */
    private val phoneVerifyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data != null && result.data?.getBooleanExtra("IS_VERIFY_PHONE", false) == true) {
                userObj.put("phoneVerified", true)
                userObj.put(
                        "phone",
                        "${findViewById<CountryCodePicker>(ViewIds.ccp).selectedCountryCodeWithPlus}${findViewById<AppCompatEditText>(ViewIds.edt_phone_number).text.toString().trim()}"
                )
                submitToServer()
            }
        }
    }
    /**
     * Successful crops go to handleCroppedImage. Failures are only logged, leaving the field and
     * userObj unchanged.
     */
    private val cropLauncher = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            handleCroppedImage(result)
        } else {
            Log.d(tag, "Crop Error: ${result.error}")
        }
    }
}
