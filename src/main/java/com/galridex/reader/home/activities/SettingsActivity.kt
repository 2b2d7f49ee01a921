/*
 * Builds the settings screen. onCreate inflates the layout; setupViews then gives every entry
 * localized text and wires its navigation, setupLanguageSpinner decides whether language choice is
 * offered, and hideChangePasswordIfSso hides the password entry under single sign-on. The terms
 * and privacy pages open at addresses built from the organisation domain. Picking a new language
 * goes through LanguageChangeListener, which saves the code, applies the locale and restarts the
 * app. deleteAccount calls the profile deletion endpoint and reports success with a dialog.
 */
package com.galridex.reader.home.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.ChangePasswordActivity
import com.galridex.reader.activity.WebviewActivity
import dialogs.AccountDeleteDialog
import dialogs.DeleteTagDialog
import app.ids.ViewIds
import app.network2.ApiClient
import app.network2.ApiService
import app.util.AppUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.LocaleHelper
import app.util.ProgressDialogHelper
import app.util.SessionManager
import app.util.Utility

class SettingsActivity : BaseActivity() {
    /**
     * These labels are shown as-is in the spinner and are also compared by equality in
     * LanguageChangeListener to derive the language code. Editing one text therefore changes both
     * the display and the mapping.
     */
    private val englishLabel: String = "English"
    val frenchLabel: String = "français"
    val germanLabel: String = "Deutsche"
    val spanishLabel: String = "Español"
    val portugueseLabel: String = "português"
    val polishLabel: String = "Polskie"
    val hindiLabel: String = "हिंदी"
    val tamilLabel: String = "தமிழ்"
    val kannadaLabel: String = "ಕನ್ನಡ"
    private fun hideChangePasswordIfSso() {
        // When the organisation has single sign-on enabled (default false), the change-password
        // label and its divider are hidden. The enclosing row keeps whatever visibility setupViews
        // gave it.
        if (sessionUtility.getOrganisationBoolean("ssoEnabled", false)) {
            findViewById<AppCompatTextView>(ViewIds.txt_change_password).visibility = View.GONE
            findViewById<View>(ViewIds.divider_change_password).visibility = View.GONE
        }
    }

    private fun setupViews() {
        // The version line is the localized format filled with the installed version name.
        findViewById<AppCompatTextView>(ViewIds.txt_version).text = applicationLevel.getLocalizedFormat(R.string.version_label, "version_label", Utility.getAppVersionName(this))
        Utility.setupToolbar(this, ApplicationLevel.getInstance().getLocalizedString(
            R.string.settings,
            "settings"), R.drawable.ic_settings_big_new)
        findViewById<AppCompatTextView>(ViewIds.txt_blocked_accounts).text =
            applicationLevel.getLocalizedString(
                R.string.blocked_accounts,
                "blocked_accounts"
            )
        val changePasswordTextView =
            findViewById<AppCompatTextView>(ViewIds.txt_change_password)
        changePasswordTextView.text =
            applicationLevel.getLocalizedString(R.string.changepassword, "changepassword")
        findViewById<AppCompatTextView>(ViewIds.txt_privacy_policy).text =
            ApplicationLevel.getInstance().getLocalizedString(R.string.privacypolicy, "privacypolicy")
        findViewById<AppCompatTextView>(ViewIds.txt_delete_account).text =
            ApplicationLevel.getInstance().getLocalizedString(
                R.string.delete_account_text,
                "delete_account_text"
            )
        findViewById<AppCompatTextView>(ViewIds.txt_terms_and_conditions).text =
            ApplicationLevel.getInstance().getLocalizedString(R.string.termsofuse, "termsofuse")
        var domain: String = SessionManager.getInstance(this).getOrgDomainName()
        if (!domain.startsWith("http")) {
            domain = "https://" + SessionManager.getInstance(this).getOrgDomainName()
        }
        val termsUrl = domain + "/termsofuse?mobile"
        val privacyPolicyUrl = domain + "/privacypolicy?mobile"
        // The Custom Tabs helper is preferred when one is available. Otherwise WebviewActivity
        // opens with TITLE and URL extras, and the title comes from getString rather than from the
        // localized lookup used for the label.
        findViewById<AppCompatTextView>(ViewIds.txt_terms_and_conditions).setOnClickListener {
            val helper = Utility.getCustomTabsHelper(this)
            if (helper != null) {
                helper.launchUrl(this, Uri.parse(termsUrl))
                return@setOnClickListener
            }
            val intent = Intent(this, WebviewActivity::class.java)
            intent.putExtra("TITLE", getString(R.string.termsofuse))
            intent.putExtra("URL", termsUrl)
            startActivity(intent)
        }
        findViewById<AppCompatTextView>(ViewIds.txt_privacy_policy).setOnClickListener {
            val helper = Utility.getCustomTabsHelper(this)
            if (helper != null) {
                helper.launchUrl(this, Uri.parse(privacyPolicyUrl))
                return@setOnClickListener
            }
            val intent = Intent(this, WebviewActivity::class.java)
            intent.putExtra("TITLE", getString(R.string.privacypolicy))
            intent.putExtra("URL", privacyPolicyUrl)
            startActivity(intent)
        }
        findViewById<AppCompatTextView>(ViewIds.txt_blocked_accounts).setOnClickListener { startActivity(Intent(this, BlockedUsersActivity::class.java)) }
        findViewById<AppCompatTextView>(ViewIds.txt_change_password).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ChangePasswordActivity::class.java
                )
            )
        }
        findViewById<AppCompatTextView>(ViewIds.txt_delete_account).setOnClickListener {
            val deleteTagDialog: DialogFragment
            val fragmentManager: FragmentManager
            val tag: String
            // If the stored preferences say a deletion was already requested, AccountDeleteDialog
            // is shown under tag account_delete. Otherwise DeleteTagDialog is shown under tag
            // delete_tag.
            if (ApplicationLevel.getInstance().getPrefs().isDeletionRequested()) {
                deleteTagDialog = AccountDeleteDialog()
                fragmentManager = this@SettingsActivity.supportFragmentManager
                tag = "account_delete"
            } else {
                deleteTagDialog = DeleteTagDialog()
                fragmentManager = this@SettingsActivity.supportFragmentManager
                tag = "delete_tag"
            }
            deleteTagDialog.show(fragmentManager, tag)
        }
        // Logged-out users see neither the change-password row nor the delete-account entry and
        // its divider. Logged-in users get all three shown explicitly.
        if (sessionUtility.isLoggedIn()) {
            findViewById<LinearLayoutCompat>(ViewIds.ll_change_ppassword).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(ViewIds.txt_delete_account).visibility = View.VISIBLE
            findViewById<View>(ViewIds.delete_divider).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayoutCompat>(ViewIds.ll_change_ppassword).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.txt_delete_account).visibility = View.GONE
            findViewById<View>(ViewIds.delete_divider).visibility = View.GONE
        }
    }

    private fun setupLanguageSpinner() {
        // The spinner appears only when the organisation allows multiple languages (default true)
        // and lets users choose (default false). Otherwise the user's default language is set to
        // empty and the whole row is hidden.
        if (sessionUtility.getOrganisationBoolean(
                "multilanguageSupport",
                true
            ) && sessionUtility.getOrganisationBoolean("canChooseLang", false)
        ) {
            // Order matters here: index 0 is the localized prompt, and indices 1 to 9 must line up
            // with the spInitial values chosen below.
            val langs = ArrayList<String>()
            langs.add(ApplicationLevel.getInstance().getLocalizedString(R.string.change_language_label, "change_language_label"))
            langs.add(englishLabel)
            langs.add(frenchLabel)
            langs.add(germanLabel)
            langs.add(hindiLabel)
            langs.add(kannadaLabel)
            langs.add(polishLabel)
            langs.add(portugueseLabel)
            langs.add(spanishLabel)
            langs.add(tamilLabel)
            val adapter: ArrayAdapter<String> =
                ArrayAdapter(this, R.layout.item_language, R.id.autoCompleteItem, langs)
            findViewById<AppCompatSpinner>(ViewIds.language_spinner).adapter = adapter
            var selectedLang: String? = null
            // Spinner position of the current language; position 0 is the prompt label
            var spInitial = 1
            val currentLang: String? = LocaleHelper.getSavedLanguage(this)
            if (currentLang != null) {
                // For example, a saved code of hi selects हिंदी at index 4. An unknown code or no
                // saved language falls back to English at index 1.
                when (currentLang) {
                    "pt" -> {
                        selectedLang = portugueseLabel
                        spInitial = 7
                    }
                    "pl" -> {
                        selectedLang = polishLabel
                        spInitial = 6
                    }
                    "es" -> {
                        selectedLang = spanishLabel
                        spInitial = 8
                    }
                    "fr" -> {
                        selectedLang = frenchLabel
                        spInitial = 2
                    }
                    "de" -> {
                        selectedLang = germanLabel
                        spInitial = 3
                    }
                    "ta" -> {
                        selectedLang = tamilLabel
                        spInitial = 9
                    }
                    "hi" -> {
                        selectedLang = hindiLabel
                        spInitial = 4
                    }
                    "kn" -> {
                        selectedLang = kannadaLabel
                        spInitial = 5
                    }
                    else -> selectedLang = englishLabel
                }
            } else {
                selectedLang = englishLabel
            }
            // The spinner may still report the preselected item after the listener is attached.
            // The matching selectedLang is passed along so that this report compares equal and is
            // ignored.
            findViewById<AppCompatSpinner>(ViewIds.language_spinner).setSelection(spInitial)
            findViewById<RelativeLayout>(ViewIds.rl_language).visibility = View.VISIBLE
            findViewById<AppCompatSpinner>(ViewIds.language_spinner).onItemSelectedListener = LanguageChangeListener(langs, selectedLang, this)
        } else {
            // This branch clears any earlier language choice whenever selection is not allowed.
            sessionUtility.setUserDefaultLang("")
            findViewById<RelativeLayout>(ViewIds.rl_language).visibility = View.GONE
        }
    }

    fun deleteAccount() {
        // The progress dialog stays up until either callback runs, and both callbacks dismiss it.
        ProgressDialogHelper.showProgress(this)
        // onResponse shows the confirmation dialog only when the server reports success.
        ApiClient.factory.client.create(ApiService::class.java).deleteProfile(ApplicationLevel.getInstance().userId).enqueue(object : Callback<Void?> {
            override fun onFailure(call: Call<Void?>, t: Throwable) {
                ProgressDialogHelper.dismissProgress()
                // Only transport failures reach showErrorMessage. An unsuccessful HTTP response
                // just dismisses the progress dialog without a message.
                AppUtils.showErrorMessage(this@SettingsActivity, t.message)
            }

            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                if (response.isSuccessful) {
                    // Uses the same account_delete tag as the dialog chosen in setupViews.
                    AccountDeleteDialog().show(this@SettingsActivity.supportFragmentManager, "account_delete")
                }
                ProgressDialogHelper.dismissProgress()
            }
        })
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before the setup calls, because each of them looks up views.
        // sessionUtility is already assigned by the base onCreate.
        setContentView(R.layout.activity_settings)
        setupViews()
        setupLanguageSpinner()
        // Runs after setupViews, so the SSO hiding is applied last.
        hideChangePasswordIfSso()
    }

    /**
     * Handles spinner picks. It keeps its own copy of the current label, and only a non-prompt
     * pick that differs from that label saves the code, applies the locale and restarts.
     */
    class LanguageChangeListener(val langs: ArrayList<String>, var selectedLang: String?, val activity: SettingsActivity) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position 0 is the prompt label and never changes the language.
            if (position > 0) {
                val lang = langs[position]
                // The comparison ignores case. It also absorbs the spinner's report of the
                // initially selected item, which carries the current label.
                if (!lang.equals(selectedLang, ignoreCase = true)) {
                    selectedLang = lang
                    // This mapping mirrors the spInitial switch in setupLanguageSpinner. For
                    // example, position 3 gives Deutsche and code de, while English or any
                    // unmatched label yields en.
                    val langCode = if (selectedLang == activity.frenchLabel) "fr" else if (selectedLang == activity.germanLabel) "de" else if (selectedLang == activity.hindiLabel) "hi" else if (selectedLang == activity.kannadaLabel) "kn" else if (selectedLang == activity.polishLabel) "pl" else if (selectedLang == activity.portugueseLabel) "pt" else if (selectedLang == activity.spanishLabel) "es" else if (selectedLang == activity.tamilLabel) "ta" else "en"
                    // The choice is saved to the session before LocaleHelper applies the locale to
                    // the activity.
                    activity.sessionUtility.setUserDefaultLang(langCode)
                    LocaleHelper.setLocale(activity, langCode)
                    // Restart the app from the home screen
                    Handler(Looper.getMainLooper()).postDelayed({
                        val mainActivity = Intent(activity, HomeActivity::class.java)
                        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        activity.startActivity(mainActivity)
                        activity.finish()
                        Runtime.getRuntime().exit(0)
                    }, 1000)
                }
            }
        }

        /**
         * Nothing is done when the selection disappears; the saved language stays unchanged.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
