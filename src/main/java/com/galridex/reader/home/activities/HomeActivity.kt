/*
 * Runs the main tabbed screen. A bottom navigation bar swaps four tab fragments in one shared
 * container, beside a drawer, a cart footer and a set of launch-time checks. Each tab selection
 * records the old and new tab, logs the change, then calls a load method. That method hides every
 * non-drawer, non-dialog fragment, moves the tab to the top of a short history list, and shows or
 * adds the tab's fragment. Back presses walk that history by re-selecting nav items, so the
 * selection listener is the one path that changes tabs. After a one-second delay, switchScreen
 * picks the starting tab or screen from the intent's GO_TO_TAB extra, while onResume refreshes the
 * cart footer, pending dialogs and the update check.
 */
package com.galridex.reader.home.activities

import app.util.ParamKeys
import app.util.Utility
import app.util.MembershipCheckout
import app.util.BookPurchaseHelper
import app.util.GeneralUtils
import app.util.AppUtils
import app.util.StoreApi
import app.util.SessionManager
import app.util.AnalyticsTracker
import app.util.NotificationHelper
import app.fragments.AccountFragment
import app.fragments.TermsUpdatedDialog
import app.membership.BaseFragment
import app.membership.LibraryFragment
import app.membership.StoreFragment
import app.membership.StoreFragment2
import app.membership.CommunityFragment
import app.membership.MarketingConsentFragment
import app.membership.MembershipPlanDialog
import app.membership.DrawerFragment
import app.ui.binding.HomeActivityBinding
import app.network2.ErrorInfo
import features.AudioRoomsConfig
import com.galridex.kautilya.reader.R
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.activity.LoginLogoutWebViewActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.fragments.ReferNEarnActivity
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.community.activities.AudioRoomsActivity
import com.community.activities.MessageActivity
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import app.update.AppUpdateInfo
import app.update.AppUpdateManagerFactory
import app.home.HomeTab
import app.utils.Analytics
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.util.AppUtils.formatDoubleTrimZero
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All navigation state below lives only in memory and is not written to a saved-instance bundle,
 * so every new instance starts from the home-tab defaults.
 */
class HomeActivity : BaseActivity() {

    private var drawerFragment: DrawerFragment? = null
    /**
     * Set true when the launching intent carries IS_SIGN_UP and read through isSignUp; nothing in
     * this class sets it back to false.
     */
    private var signUp: Boolean = false
    /**
     * Holds either StoreFragment2 or StoreFragment, chosen on first load. It is typed as
     * BaseFragment, so the as?/is StoreFragment checks decide whether offers get refreshed.
     */
    private var homeFragment: BaseFragment? = null
    /**
     * This field and the two below are created on the first selection of their tab and reused
     * while the fragment is still added to the manager.
     */
    private var libraryFragment: LibraryFragment? = null
    private var communityFragment: CommunityFragment? = null
    private var profileFragment: AccountFragment? = null

    /**
     * Asks the update manager for update info and returns early unless a forced update is needed
     * for the reported version or the session says a prompt is due. Only when updateAvailability()
     * equals 2 does it start the update flow under updateRequestCode and record when it was shown,
     * which feeds shouldPromptAppUpdate. It runs from onCreate and again from onActivityResult
     * after a forced update is cancelled or fails, so the flow keeps reopening until it is
     * accepted.
     */
    fun checkAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener {
            // Stored before the early return, so onActivityResult's forced-update check uses the
            // latest reported version even when no prompt was shown.
            availableVersionCode = it.availableVersionCode()
            if (!sessionUtility.isForceUpdateRequired(availableVersionCode) && !sessionUtility.shouldPromptAppUpdate()) {
                return@addOnSuccessListener
            }
            // Kept only when a prompt condition passed; onActivityResult reads its version for
            // analytics.
            appUpdateInfo = it
            if (it.updateAvailability() == 2) {
                appUpdateManager.startUpdateFlowForResult(it, 1, this, updateRequestCode)
                val now = Date().time
                // Epoch milliseconds of the moment the flow was launched.
                sessionUtility.setLastInAppUpdateShownAt(now)
            }
        }
    }

    /**
     * Stays null until checkAppUpdate passes its prompt checks, and in that case onActivityResult
     * reports a null version.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    /**
     * True for 2000 ms after the first back press on the home tab with empty history; a second
     * press inside that window finishes the activity.
     */
    private var backPressedOnce = false
    lateinit var binding: HomeActivityBinding
    /**
     * Maps view id to view and is filled lazily by findViewCached. Entries are never cleared, so
     * they refer to views of the layout set in onCreate.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    private val tag = "HomeActivity"

    private val homeTab = "home"
    private val libraryTab = "library"
    private val communityTab = "community"
    private val accountTab = "account"

    /**
     * Tab history with the most recent tab last, each tab at most once, kept by pushBackStack and
     * popped in onBackPressed. It is separate from the FragmentManager back stack that
     * addToBackStack writes to.
     */
    private var backStack = arrayListOf<String>()

    // Track the previous valid tab so we can go back when redirected
    private var previousTab = homeTab
    private var currentTab = homeTab
    /**
     * Position passed to trackTabChange: 1 home, 2 library, 3 community, 4 account.
     */
    private var currentTabIndex = 1
    /**
     * Placeholder until checkAppUpdate receives real update info.
     */
    private var availableVersionCode = 1
    /**
     * Links the update flows started in checkAppUpdate and checkForUpdate to the matching branch
     * in onActivityResult.
     */
    private val updateRequestCode = 119
    /**
     * Parent job of the coroutine launched by switchScreen. onDestroy cancels it, so a pending
     * delayed tab switch does not touch the binding after destruction.
     */
    private val switchScreenJob = Job()

    /**
     * The open* methods are public and are also the targets of several GO_TO_TAB branches in
     * switchScreen.
     */
    fun openAboutUs() {
        val intent = Intent(this, AboutUsActivity::class.java)
        startActivity(intent)
    }

    fun openBlogs() {
        val intent = Intent(this, BlogActivity::class.java)
        startActivity(intent)
    }


    fun openContactUs() {
        val intent = Intent(this, ContactUsActivity::class.java)
        startActivity(intent)
    }

    fun openFacebook() {
        // Reads the page URL from the organisation's footerOptions settings under its own key; the
        // social-page methods below work the same way with other keys.
        val url = sessionUtility.getOrganisationString("footerOptions", "fbPage")
        openUrl(url)
    }


    fun openInstagram() {
        val url = sessionUtility.getOrganisationString("footerOptions", "instaPage")
        openUrl(url)
    }


    fun openLinkedIn() {
        val url = sessionUtility.getOrganisationString("footerOptions", "linkedinPage")
        openUrl(url)
    }


    fun openTwitter() {
        val url = sessionUtility.getOrganisationString("footerOptions", "twitterPage")
        openUrl(url)
    }


    fun openYouTube() {
        val url = sessionUtility.getOrganisationString("footerOptions", "yPage")
        openUrl(url)
    }

    /**
     * Returns the cached view if present; otherwise it calls findViewById and caches the result
     * when it is not null. A missing id returns null and is looked up again on the next call.
     */
    fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }


    /**
     * Runs on every onResume. A non-empty cart shows the footer with the first item's cover and
     * name, pads the container bottom by 70 dp so the footer does not cover content, and shows the
     * total price. A null or empty cart hides the footer and removes the padding.
     */
    fun updateCartFooter() {
        val cart: List<ShoppingCartOrderEntity?>? = SessionManager.getInstance(this).getShoppingCart()
        if (!cart.isNullOrEmpty()) {
            (findViewCached(R.id.rl_cart_footer) as RelativeLayout).visibility = View.VISIBLE
            (findViewCached(R.id.iv_cover_2) as androidx.appcompat.widget.AppCompatImageView).visibility = View.GONE
            (findViewCached(R.id.frame_container) as FrameLayout).setPadding(0, 0, 0, Utility.dimenToPx(resources, 70f).toInt())

            Glide.with(this).load(cart!![0]?.imageSrc)
                .placeholder(R.drawable.bg_course_cover)
                .error(R.drawable.bg_course_cover).transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewCached(R.id.iv_cover_1) as AppCompatImageView)
            (findViewCached(R.id.txt_cart_title) as AppCompatTextView).text = cart[0]?.itemName
            // Example: a cart of 3 items shows the covers of items 0 and 1 and the title "3
            // Items"; a single item keeps its own name as the title.
            if (cart.size >= 2) {
                (findViewCached(R.id.iv_cover_2) as androidx.appcompat.widget.AppCompatImageView).visibility = View.VISIBLE
                Glide.with(this).load(
                    cart[1]?.imageSrc
                ).placeholder(R.drawable.bg_course_cover)
                    .error(R.drawable.bg_course_cover).transition(DrawableTransitionOptions.withCrossFade())
                    .into(findViewCached(R.id.iv_cover_2) as AppCompatImageView)
                (findViewCached(R.id.txt_cart_title) as AppCompatTextView).text =
                    "${cart.size} Items"
            }
            // Sums every item's subTotal as a Float. Example: subtotals 199.5 and 100 give 299.5,
            // which is then formatted by formatDoubleTrimZero.
            var price = 0F
            for (p in cart) {
                // Each cart entry and its subTotal must be non-null here, or the !! throws.
                price += p?.subTotal!!.toFloat()
            }
            val curencySymbol = SessionManager.getInstance(this).getOrganisationCurrencyCode()
            // An empty organisation currency code falls back to the currency_symbol string
            // resource; any other code is used as the prefix as is.
            val currencyToDisplay = if (curencySymbol.isEmpty()) {
                resources.getString(R.string.currency_symbol)
            } else {
                curencySymbol
            }
            (findViewCached(R.id.txt_cart_price) as AppCompatTextView).text =
                "${currencyToDisplay}${formatDoubleTrimZero(price.toDouble())}"

        } else {
            (findViewCached(R.id.frame_container) as FrameLayout).setPadding(0, 0, 0, 0)
            (findViewCached(R.id.rl_cart_footer) as RelativeLayout).visibility = View.GONE
        }
    }


    /**
     * Requires three things together: a logged-in user, the IS_FROM_LOGIN_REGISTER intent extra,
     * and the organisation's showMsgAfterLogin flag. It is called only from onCreate, so an intent
     * delivered later through onNewIntent does not trigger it.
     */
    fun showMsgAfterLoginIfNeeded() {
        if (sessionUtility.isLoggedIn() && (intent.getBooleanExtra(
                "IS_FROM_LOGIN_REGISTER",
                false
            ) && sessionUtility.getOrganisationBoolean("showMsgAfterLogin", false))
        ) {
            // After 1500 ms it opens the organisation's msgAfterLogin URL. openLoginWebView skips
            // the launch if the activity began finishing during the delay.
            Handler(Looper.getMainLooper()).postDelayed({
                val url = sessionUtility.getOrganisationOptionString("msgAfterLogin")
                openLoginWebView(url)
            }, 1500)
        }
    }

    fun showNotificationDialog() {
        // Called from onResume. The flag is removed from the current intent once the dialog is
        // shown, so each intent carrying it shows the dialog once.
        if (intent.getBooleanExtra(ParamKeys.instance.isMembershipNotification, false)) {
            val dialog = MembershipPlanDialog.newInstance("notification")
            dialog.show(supportFragmentManager, dialog.tag)
            intent.removeExtra(ParamKeys.instance.isMembershipNotification)
        }
    }

    private fun openLoginWebView(url: String?) {
        if (!isFinishing) {
            val intent = Intent(this, LoginLogoutWebViewActivity::class.java)
            intent.putExtra("URL", url)
            intent.putExtra("is_login", true)
            startActivity(intent)
        }
    }

    /**
     * Uses the custom tabs helper when Utility returns one, and otherwise a plain ACTION_VIEW
     * intent. Any exception from either path is printed and swallowed, so callers get no failure
     * signal.
     */
    private fun openUrl(url: String) {
        try {
            val customTabsHelper = Utility.getCustomTabsHelper(this)
            if (customTabsHelper != null) {
                customTabsHelper.launchUrl(this, Uri.parse(url))
            } else {
                val open = Intent(Intent.ACTION_VIEW)
                open.data = Uri.parse(url)
                startActivity(open)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ───── Helpers ─────────────────────────────

    private fun pushBackStack(tab: String) {
        // A tab already on top returns at once; any other tab is moved to the end. Example: [home,
        // library] then pushing home gives [library, home], and pushing library onto [home,
        // library] leaves it unchanged.
        val stackSize = backStack.size
        // Don’t duplicate the top of the stack
        if (stackSize > 0 && backStack[stackSize - 1] == tab) return

        // Keep max 4 entries
        if (stackSize == 4 && !backStack.contains(tab)) backStack.removeFirst()

        // Removing any earlier copy before appending keeps each tab at most once, in order of most
        // recent visit.
        backStack.remove(tab)
        backStack.add(tab)
    }

    /**
     * Hides rather than removes every fragment other than the DrawerFragment and dialogs. The tab
     * fragments stay added, so the load methods can show them again with their state intact.
     */
    fun removeFragmentsExceptDrawer() {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments
            .filter { it !is DrawerFragment && it !is DialogFragment }) {
            transaction.hide(fragment)
        }
        // Committing with state loss allowed keeps this from throwing when it runs after the
        // activity state has been saved.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Runs only for logged-in users. It compares the organisation's terms version with the version
     * the user has, reading a different field for the course-admin role.
     */
    private fun checkTermsOfUse() {
        if (!sessionUtility.isLoggedIn()) return

        // The role picks which version field both sides are read from, so admins and other users
        // track separate terms versions.
        val field = if (sessionUtility.getUserField("role") == "course-admin")
            "graphyTermsOfUseVersion" else "termsOfUseVersion"

        val organizationTerm = sessionUtility.getOrganisationInt(field, 0)
        val userTerm = sessionUtility.getUserInt(field, 0)

        if (organizationTerm == 0 && userTerm == 0) return

        // Example: organisation 3 and user 2 shows the dialog, while organisation 2 and user 3, or
        // both 0, show nothing.
        if (organizationTerm > userTerm) {
            val mTermsUpdatedDialog = TermsUpdatedDialog()
            mTermsUpdatedDialog.show(supportFragmentManager, "")
        }
    }

    /**
     * Public accessor for the signUp flag captured from the launching intent.
     */
    fun isSignUp(): Boolean {
        return signUp
    }

    /**
     * The tracking path needs four conditions together: IS_SIGN_UP, IS_SOCIAL_LOGIN,
     * IS_POST_PAYMENT, and the session not requiring marketing consent. The group extra then
     * decides the login method: a group containing "google" maps to the Google method, "fb" to the
     * Facebook method, and anything else to null.
     */
    private fun handleSignUpPostPayment() {
        if (intent.getBooleanExtra("IS_SIGN_UP", false)) {
            signUp = true
        }
        if (intent.getBooleanExtra("IS_SIGN_UP", false) && intent.getBooleanExtra(
                "IS_SOCIAL_LOGIN",
                false
            ) && intent.getBooleanExtra("IS_POST_PAYMENT", false) && !sessionUtility.isMarketingConsentRequired()
        ) {
            Utility.logSignUpEvent(this)
            val group = intent.getStringExtra("group")
            var socialGroup: String? = null
            // When all three intent flags are set, the "group" extra must be present, or the !!
            // throws.
            if (group!!.contains("google")) {
                socialGroup = AnalyticsTracker.instance.getGoogleLoginMethod()
            } else if (group.contains("fb")) {
                socialGroup = AnalyticsTracker.instance.getFacebookLoginMethod()
            }

            // With the organisation's marketingConsentRequired flag set, the consent fragment
            // receives the social group and referral code. Otherwise the sign-up is tracked
            // directly, passing false.
            if (sessionUtility.getOrganisationBoolean("marketingConsentRequired", false)) {
                val marketingConsentFragment = MarketingConsentFragment(
                    socialGroup,
                    intent.getStringExtra("REFERRAL_CODE")
                )

                marketingConsentFragment.show(
                    supportFragmentManager!!,
                    marketingConsentFragment.tag
                )
            } else {
                AnalyticsTracker.instance.trackSocialSignUp(
                    socialGroup,
                    intent.getStringExtra("REFERRAL_CODE"),
                    false
                )
            }
        }

    }

    /**
     * Checks run in order and the first failure wins: an incomplete profile opens custom fields,
     * then missing phone verification, then missing email verification. Each verification applies
     * only when the organisation requires it, so one call starts at most one activity. It runs
     * every time the library fragment is shown.
     */
    private fun checkProfileVerification() {
        if (!Utility.isProfileComplete(this)) {
            startActivity(
                Intent(this, CustomFieldsActivity::class.java).putExtra(
                    "IS_PART_OF_COURSES",
                    true
                )
            )
        } else if (sessionUtility.getOrganisationBoolean("userMobileVerify", false) && !sessionUtility.getUserBoolean(
                "phoneVerified"
            )
        ) {
            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_PHONE", true)
            )
        } else if (sessionUtility.getOrganisationBoolean("userEmailVerify", false) && !sessionUtility.getUserBoolean(
                "emailVerified"
            )
        ) {
            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_EMAIL", true)
            )
        }
    }

    /**
     * AppUtils.subscription holds a pending membership choice. Every path clears it: right away if
     * a membership is already active, otherwise after the membership fetch succeeds or fails. It
     * runs once from onCreate.
     */
    private fun checkMembershipPurchase() {
        if (AppUtils.subscription != null) {
            if (sessionUtility.hasActiveMembership()) {
                AppUtils.subscription = null
            } else {
                // The purchase needs the fetched MembershipModel, so it starts only from the
                // success callback.
                StoreApi.fetchMembership(object : StoreApi.MembershipCallback {

                    override fun onSuccess(membershipModel: MembershipModel) {
                        MembershipCheckout.instance.purchaseMembership(
                            this@HomeActivity,
                            sessionUtility,
                            AppUtils.subscription,
                            membershipModel,
                            null
                        )
                        // Cleared after purchaseMembership returns, so a later onCreate does not
                        // start the same purchase again.
                        AppUtils.subscription = null
                    }

                    override fun onError(errorInfo: ErrorInfo?) {
                        AppUtils.subscription = null
                    }

                })
            }
        }
    }

    /**
     * Whether the community tab opens an activity instead of the in-app community fragment.
     */
    private fun isCommunityAccessible(): Boolean {
        // && binds tighter than ||, so an enabled club alone is enough. Otherwise community must
        // be enabled and either unlocked or covered by a package. Example: club off, community on,
        // not unlocked, package held gives true.
        return sessionUtility.isClubEnabled() ||
                sessionUtility.isCommunityEnabled() && (sessionUtility.isCommunityUnlocked() || sessionUtility.hasCommunityPackage())
    }

    // ───── Load Fragments ─────────────────────────────
    private fun loadHomeFragment() {
        // Every other tab is hidden before the home fragment is shown or added, so only one tab
        // fragment is visible in frame_container.
        removeFragmentsExceptDrawer()
        pushBackStack(homeTab)
        // An already-added fragment is reused, and only StoreFragment gets refreshLayout on
        // reuse.
        if (homeFragment != null && homeFragment!!.isAdded) {
            // An isNewStoreEnabled change takes effect only once homeFragment is no longer added,
            // because an added fragment is shown again rather than replaced.
            val transaction = supportFragmentManager.beginTransaction().show(homeFragment!!)
            transaction.commitAllowingStateLoss()
            (homeFragment as? StoreFragment)?.setupOffers()
        } else {
            Log.d(tag, "loadHomeFragment: ")
            // Decided at creation time only; later loads reuse whichever type was built.
            homeFragment = if (sessionUtility.isNewStoreEnabled()) {
                StoreFragment2.newInstance()
            } else {
                StoreFragment.newInstance()
            }
            // These FragmentManager back-stack entries are not popped by the back key here,
            // because onBackPressed is overridden and never calls super.
            supportFragmentManager.beginTransaction()
                .addToBackStack(homeTab)
                .add(R.id.frame_container, homeFragment!!)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Loads only when promptLoginForTab returns false. It moves library to the top of the history
     * before hiding the other tabs, then checks profile and verification.
     */
    private fun loadLibraryFragment() {
        if (!GeneralUtils.promptLoginForTab(
                this,
                HomeTab.LIBRARY.name,
                getString(R.string.login_my_library_alert)
            )
        ) {
            pushBackStack(libraryTab)
            removeFragmentsExceptDrawer()
            if (libraryFragment != null && libraryFragment!!.isAdded) {
                supportFragmentManager.beginTransaction().show(libraryFragment!!).commitAllowingStateLoss()
            } else {
                Log.d(tag, "loadLibraryFragment: ")
                libraryFragment = LibraryFragment.create()
                supportFragmentManager.beginTransaction().addToBackStack(libraryTab).add(R.id.frame_container, libraryFragment!!)
                    .commitAllowingStateLoss()
            }
            // Runs on every library load, including reuse of an existing fragment, so a pending
            // verification screen can open each time.
            checkProfileVerification()
        } else {
            // When promptLoginForTab returns true, no fragment changes and no history is pushed;
            // 100 ms later currentTab is set to libraryTab again.
            Handler(Looper.getMainLooper()).postDelayed({
                currentTab = libraryTab
            }, 100)
        }
    }

    /**
     * If the community is accessible, it opens an activity instead of a tab: the audio rooms
     * screen when that feature is on, else the club messages screen when the club is on, else the
     * community screen. In that case no fragment changes and nothing is pushed, and currentTab
     * stays community, which restoreTabSelection undoes on the next onResume.
     */
    private fun loadCommunityFragment() {
        if (!GeneralUtils.promptLoginForTab(
                this,
                HomeTab.COMMUNITY.name,
                getString(R.string.login_discussion_alert),
                "community"
            )
        ) {
            // The in-app CommunityFragment is used only when none of the accessible conditions
            // hold.
            if (isCommunityAccessible()) {
                if (AudioRoomsConfig.isEnabled()) {
                    startActivity(Intent(this, AudioRoomsActivity::class.java))
                } else if (sessionUtility.isClubEnabled()) {
                    startActivity(Intent(this@HomeActivity, MessageActivity::class.java))
                    overridePendingTransition(R.anim.bottom_in_quick, R.anim.nothing)
                    app.utils.Analytics.event("bottom_bar", "Open club")
                } else {
                    startActivity(Intent(this, CommunityActivity::class.java))
                }
            } else {
                pushBackStack(communityTab)
                removeFragmentsExceptDrawer()
                if (communityFragment != null && communityFragment!!.isAdded) {
                    supportFragmentManager.beginTransaction().show(communityFragment!!).commitAllowingStateLoss()
                } else {
                    Log.d(tag, "loadCommunityFragment: ")
                    communityFragment = CommunityFragment.newInstance()
                    supportFragmentManager.beginTransaction().addToBackStack(communityTab)
                        .add(R.id.frame_container, communityFragment!!).commitAllowingStateLoss()
                }
            }
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                currentTab = communityTab
            }, 100)
        }
    }

    /**
     * Unlike the library and community tabs, the account tab shows no login prompt.
     */
    private fun loadProfileFragment() {
        pushBackStack(accountTab)
        removeFragmentsExceptDrawer()
        if (profileFragment != null && profileFragment!!.isAdded) {
            supportFragmentManager.beginTransaction().show(profileFragment!!).commitAllowingStateLoss()
        } else {
            Log.d(tag, "loadProfileFragment: ")
            profileFragment = AccountFragment.newInstance()
            supportFragmentManager.beginTransaction().addToBackStack(accountTab).add(R.id.frame_container, profileFragment!!)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Example: from library the user taps community and an activity opens. On return, currentTab
     * is community, so it reverts to library and re-selects that nav item. The listener then
     * reloads library and logs another tab change.
     */
    private fun restoreTabSelection() {
        if (currentTab == communityTab && isCommunityAccessible()) {
            currentTab = previousTab
            selectBottomNavItem()
        }
    }

    /**
     * Runs on every onResume. It starts the update flow only when updateAvailability() equals 3,
     * without the force or prompt checks that checkAppUpdate applies.
     */
    private fun checkForUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // The lambda parameter shadows the appUpdateInfo field, so this path does not update the
        // version that onActivityResult reports.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == 3) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    1,
                    this,
                    updateRequestCode
                )
            }
        }
    }

    /**
     * Handles only results under updateRequestCode; every other request goes straight to super.
     * Accepted updates log analytics and show a toast. A cancelled forced update or a failed flow
     * reopens the update through checkAppUpdate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == updateRequestCode) {
            // Computed once for analytics, with the same version code the branches below use to
            // decide whether to reopen the flow.
            val isForceUpdate = sessionUtility.isForceUpdateRequired(availableVersionCode)
            val appVersionCode = appUpdateInfo?.availableVersionCode()
            when (resultCode) {
                RESULT_OK -> {
                    AnalyticsTracker.instance.trackUpdateAccepted(isForceUpdate, appVersionCode)
                    Toast.makeText(this, "App update starts...", Toast.LENGTH_LONG).show()
                }

                RESULT_CANCELED -> {
                    AnalyticsTracker.instance.trackUpdateDeclined(isForceUpdate, appVersionCode)
                    if (sessionUtility.isForceUpdateRequired(availableVersionCode)) {
                        Toast.makeText(
                            this,
                            "Please update the app first before proceeding further",
                            Toast.LENGTH_LONG
                        ).show()
                        checkAppUpdate()
                    }
                }

                // update flow failed
                1 -> {
                    Toast.makeText(this, "App update failed.", Toast.LENGTH_LONG).show()
                    if (sessionUtility.isForceUpdateRequired(availableVersionCode)) {
                        checkAppUpdate()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An open drawer is only closed. Otherwise the current tab is popped and the new top is
     * re-selected through the nav bar. The listener then pushes that tab again, which leaves the
     * history unchanged because it is already on top.
     */
    override fun onBackPressed() {
        val drawer = findViewCached(R.id.drawer_layout) as DrawerLayout
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            // Example: history [home, library, account] while on account becomes [home, library],
            // and library is selected next.
            if (backStack.size > 0) {
                backStack.removeLast()
            }

            // Example: history [home] becomes empty, so the branch below runs, since the first tab
            // visited is always home.
            if (backStack.size > 0) {
                val tag = backStack[backStack.size - 1]
                Log.d(this.tag, "onBackPressed: $backStack")
                when (tag) {
                    homeTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.home)
                    }

                    libraryTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.library)
                    }

                    communityTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.community)
                    }

                    accountTab -> {
                        binding.bottomNavigation.setSelectedItemId(R.id.account)
                    }
                }
            } else {
                // With empty history, home asks for a second press to exit and any other tab
                // returns to home.
                if (currentTab == homeTab) {
                    if (backPressedOnce) {
                        finish()
                        return
                    }
                    backPressedOnce = true
                    Toast.makeText(
                        this,
                        applicationLevel.getLocalizedString(
                            R.string.press_back_to_exit_msg,
                            "press_back_to_exit_msg"
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                    // Resets the exit window 2000 ms after the first press.
                    Handler(Looper.getMainLooper()).postDelayed({ backPressedOnce = false }, 2000)
                } else {
                    // Selecting home runs the listener, which pushes home and starts the history
                    // again.
                    binding.bottomNavigation.setSelectedItemId(R.id.home)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val fragment = homeFragment
        // Only StoreFragment reacts to rotation. Both orientations refresh the same way, and an
        // undefined orientation does nothing.
        if (fragment is StoreFragment) {
            // checks the orientation of the screen
            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    fragment.setupOffers()

                }

                Configuration.ORIENTATION_PORTRAIT -> {
                    fragment.setupOffers()

                }
            }
        }
    }

    /**
     * The binding must be inflated before the title, drawer and nav setup, which read its views.
     * setupBottomNav must install the listener before switchScreen's delayed selections, because
     * those selections depend on it to load fragments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HomeActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Log.d(tag, "onCreate")
        applyScreenSecurity()


        // ─── sync bottom‐nav labels ───
        setBottomNavTitles()

        // Every check after this point runs once per activity creation, not on each new intent.
        setupDrawer()
        setupBottomNav()
        // Its tab selection runs one second later, after the remaining checks below have started.
        switchScreen()
        showMsgAfterLoginIfNeeded()
        checkTermsOfUse()
        checkAppUpdate()
        handleSignUpPostPayment()
        ApplicationLevel.getInstance().launchCommunity()
        checkMembershipPurchase()
    }

    /**
     * Replaces the activity intent so switchScreen and later extra reads see the new extras, then
     * re-runs the tab routing. The other onCreate checks are not repeated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        setIntent(intent)
        switchScreen()
    }

    /**
     * Runs in this order: pending notification dialog, then cart footer, then a reverted tab after
     * an external community screen, then the update check.
     */
    override fun onResume() {
        super.onResume()
        showNotificationDialog()
        updateCartFooter()
        restoreTabSelection()
        checkForUpdate()
    }

    /**
     * Cancelling the job stops a switchScreen coroutine still inside its one-second delay.
     */
    override fun onDestroy() {
        switchScreenJob.cancel()
        super.onDestroy()
    }

    /**
     * Both selectors go through the nav bar, so the listener's login prompts, history and
     * analytics all apply.
     */
    fun selectCommunityTab() {
        binding.bottomNavigation.setSelectedItemId(R.id.community)
    }

    fun selectHomeTab() {
        binding.bottomNavigation.setSelectedItemId(R.id.home)
    }

    /**
     * Builds a send link from the organisation's configured number and default message. Uri.encode
     * escapes both values, so spaces and symbols survive as query parameters.
     */
    fun openWhatsApp() {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://api.whatsapp.com/send?phone=" + Uri.encode(sessionUtility.getOrganisationOptionString("whatsappMobileNumber")) +
                        "&text=" + Uri.encode(sessionUtility.getOrganisationOptionString("whatsappDefaultMessage"))
            )
        )
        // NEW_TASK with SINGLE_TOP opens the target in its own task instead of on top of this one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    /**
     * replace() into frame_drawer swaps out any drawer already there rather than stacking a second
     * one.
     */
    private fun setupDrawer() {
        drawerFragment = DrawerFragment.create()
        val df = DrawerFragment.create()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_drawer, df)
            .commitAllowingStateLoss()
    }

    /**
     * Maps currentTab back to its nav item; a value matching no tab selects nothing.
     */
    private fun selectBottomNavItem() {
        when (currentTab) {
            homeTab -> binding.bottomNavigation.setSelectedItemId(R.id.home)
            libraryTab -> binding.bottomNavigation.setSelectedItemId(R.id.library)
            communityTab -> binding.bottomNavigation.setSelectedItemId(R.id.community)
            accountTab -> binding.bottomNavigation.setSelectedItemId(R.id.account)
        }
    }

    /**
     * Overrides the four menu titles with localized strings looked up by resource id and key.
     * Items that are missing are skipped through ?., and any exception is swallowed, leaving the
     * menu's own titles.
     */
    private fun setBottomNavTitles() {

        // Runs before setupBottomNav, so the community item still exists here even if it is
        // removed later.
        try {
            (findViewCached(R.id.bottom_navigation) as BottomNavigationView).menu.findItem(R.id.home)
                ?.title =
                applicationLevel.getLocalizedString(R.string.home, "home")
            (findViewCached(R.id.bottom_navigation) as BottomNavigationView).menu.findItem(R.id.library)?.title =
                applicationLevel.getLocalizedString(R.string.library, "library")
            (findViewCached(R.id.bottom_navigation) as BottomNavigationView).menu.findItem(R.id.community)?.title =
                applicationLevel.getLocalizedString(R.string.community, "community")

            (findViewCached(R.id.bottom_navigation) as BottomNavigationView).menu.findItem(R.id.account)?.title =
                applicationLevel.getLocalizedString(R.string.account, "account")
        } catch (e: Exception) {
        }

    }

    /**
     * Each branch logs the change with the old tab and index before updating them, then records
     * previousTab, sets the new tab, loads it and returns true. Returning true lets the nav bar
     * mark the item selected; false leaves the selection unchanged.
     */
    private fun setupBottomNav() {
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.home -> {
                    // The home tab always logs index 1 as the new position, paired with whatever
                    // index was current before.
                    AnalyticsTracker.instance.trackTabChange(homeTab, currentTab, 1, currentTabIndex)
                    previousTab = currentTab
                    currentTab = homeTab
                    currentTabIndex = 1
                    loadHomeFragment()
                    true
                }

                R.id.library -> {
                    AnalyticsTracker.instance.trackTabChange(libraryTab, currentTab, 2, currentTabIndex)
                    previousTab = currentTab
                    currentTab = libraryTab
                    currentTabIndex = 2
                    loadLibraryFragment()
                    true
                }

                R.id.community -> {
                    // The community branch defers all of its work by 250 ms, including the state
                    // updates. It returns true at once, so the item is highlighted first while
                    // currentTab still holds the old tab during the delay.
                    Handler(Looper.getMainLooper()).postDelayed({
                        AnalyticsTracker.instance.trackTabChange(
                            communityTab,
                            currentTab,
                            3,
                            currentTabIndex,
                            sessionUtility.isCommunityEnabled()
                        )
                        previousTab = currentTab
                        currentTab = communityTab
                        currentTabIndex = 3
                        loadCommunityFragment()
                    }, 250)
                    // Returned before the delayed block runs, so the selection sticks even if the
                    // load later opens an activity instead.
                    true
                }

                R.id.account -> {
                    AnalyticsTracker.instance.trackTabChange(accountTab, currentTab, 4, currentTabIndex)
                    previousTab = currentTab
                    currentTab = accountTab
                    currentTabIndex = 4
                    loadProfileFragment()
                    true
                }

                else -> {
                    false
                }
            }
        }

        (findViewCached(R.id.rl_cart_footer) as RelativeLayout).setOnClickListener {
        }

        (findViewCached(R.id.btn_checkout) as MaterialButton).setOnClickListener { BookPurchaseHelper.showOrderDialog(this) }

        // Hide the community tab when discussion, community and club are all disabled
        if (!sessionUtility.getOrganisationBoolean("discussion", false)) {
            // The item is removed only when all three are off. Example: discussion off and club on
            // keeps the tab.
            if (!sessionUtility.isCommunityEnabled() && !sessionUtility.isClubEnabled()) {
                binding.bottomNavigation.menu.removeItem(R.id.community)
            }
        }
    }

    /**
     * After a one-second delay on the main thread, it reads GO_TO_TAB. A missing value means
     * STORE, and no network forces LIBRARY whatever was asked. The value must exactly match a
     * HomeTab constant name, or valueOf throws.
     */
    fun switchScreen() {
        CoroutineScope(Dispatchers.Main + switchScreenJob).launch {
            // Suspends rather than blocks, so the UI stays responsive and the delay ends early if
            // switchScreenJob is cancelled.
            delay(1000)
            var tabName = intent.getStringExtra("GO_TO_TAB")
            if (tabName == null) {
                tabName = HomeTab.STORE.name
            }

            // Check if the network is connected
            if (!Utility.isNetworkConnected(this@HomeActivity)) {
                // Overrides every requested target, including screens such as order details,
                // whenever the device reports no connection.
                tabName = HomeTab.LIBRARY.name
            }

            // Home is always selected first, so the home fragment loads and heads the history
            // before any other target. Constants with no branch below, STORE among them, stay on
            // home.
            binding.bottomNavigation.setSelectedItemId(R.id.home)

            // Example: GO_TO_TAB "LIBRARY" selects home and then library, leaving the history
            // [home, library].
            when (HomeTab.valueOf(tabName)) {
                HomeTab.LIBRARY -> {
                    binding.bottomNavigation.setSelectedItemId(R.id.library)
                }

                HomeTab.COMMUNITY -> {
                    // With community enabled, it opens the messages screen directly without
                    // changing tabs. Otherwise it selects the community tab, which may prompt for
                    // login or open an activity.
                    if (sessionUtility.isCommunityEnabled()) {
                        startActivity(Intent(this@HomeActivity, MessageActivity::class.java))
                    } else {
                        binding.bottomNavigation.setSelectedItemId(R.id.community)
                    }
                }

                HomeTab.COMMUNITY_CHAT -> {
                    // The whole intent extras bundle serves as the notification payload; a missing
                    // bundle, or one the helper says to skip, opens nothing.
                    val bundle = intent.extras
                    if (bundle != null && !NotificationHelper.shouldSkipNotification(bundle)) {
                        val intent = NotificationHelper.createNotificationIntent(
                            this@HomeActivity,
                            bundle
                        )
                        startActivity(intent)
                    }
                }

                HomeTab.BLOGS -> {
                    openBlogs()
                }

                HomeTab.HELP -> {
                    openContactUs()
                }

                HomeTab.ABOUT -> {
                    openAboutUs()
                }

                HomeTab.FACEBOOK -> {
                    openFacebook()
                }

                HomeTab.INSTAGRAM -> {
                    openInstagram()
                }

                HomeTab.TWITTER -> {
                    openTwitter()
                }

                HomeTab.ORDER_DETAILS -> {
                    val bundle = intent.extras
                    // The intent must carry extras here, or the !! throws. All of them are
                    // forwarded to order details alongside is_login.
                    startActivity(
                        Intent(
                            this@HomeActivity,
                            OrderDetailsActivity::class.java
                        ).putExtra("is_login", true).putExtras(bundle!!)
                    )
                }

                HomeTab.AFFILIATE -> {
                    startActivity(Intent(this@HomeActivity, AffiliateActivity::class.java))
                }

                HomeTab.REFERRERS -> {
                    startActivity(Intent(this@HomeActivity, ReferNEarnActivity::class.java))
                }

                // Starts the logout from the delayed coroutine, after home has already been
                // selected.
                HomeTab.LOGOUT -> Utility.logoutWithMessage(this@HomeActivity)

                else -> {}
            }
        }
    }
}
