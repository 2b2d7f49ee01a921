/*
 * Builds the store tab: a header with search, notifications and profile, a renewal banner for
 * expiring memberships, and a RecyclerView feed of store sections. onCreateView inflates the
 * binding. onViewCreated then wires the header and search, and, when online, sets up the banner,
 * submits an initial feed list and starts the home-feed request. The home-feed callback submits
 * its category and curated lists and then populateStoreSections, so that method's list is the last
 * one handed to feedAdapter. prefs, binding and feedAdapter are shared by every path, so
 * onViewCreated must assign prefs before anything reads it.
 */
package app.membership

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import app.torvobex.TorvoBexAdapter2
import app.torvobex.FeedItemType
import app.torvobex.FeedSection
import app.fragments.SearchResultsFragment
import app.ids.ViewIds
import app.home.HomeTab
import app.network2.ApiClient
import app.network2.ApiService
import app.network2.ErrorInfo
import app.search.SearchResponse
import app.ui.binding.FragmentStoreBinding
import app.ui.binding.StoreOffersBinding
import app.util.AppUtils
import app.util.GeneralUtils
import app.util.MembershipCheckout
import app.util.SessionManager
import app.util.StoreApi
import app.util.Utility
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.activity.SearchActivity
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.models.TorvoBexMain
import com.galridex.reader.models.HomeFeedResponse
import org.json.JSONObject
import java.text.SimpleDateFormat

/**
 * Store screen hosted by HomeActivity; it reads mApp and mSessionUtility for strings, flags and
 * session data.
 */
class StoreFragment2 : BaseFragment() {
    /**
     * Assigned in onViewCreated with a hard cast, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    private var homeActivity: HomeActivity? = null
    /**
     * Null until onViewCreated; most reads use ?. and fall back to false or null, but the renew
     * path and isGatewayBlocked use !! and would throw if it were still null.
     */
    var prefs: SessionManager? = null
        private set
    /**
     * Nothing in this class assigns it, so while it is null updateWelcomeMessage has no visible
     * effect.
     */
    var welcomeText: TextView? = null
    /**
     * Created empty in setupSearch and refilled by every searchCourses response.
     */
    private var searchAdapter: ArrayAdapter<String>? = null
    /**
     * Only read by showLoadingView; while null that call does nothing.
     */
    var loadingBinding: StoreOffersBinding? = null
    /**
     * Mirrors the login state at the moment setupFeedList decided whether to add the
     * continue-watching row.
     */
    private var continueWatching: Boolean = false

    /**
     * Created only in setupFeedList, which runs only when online; later submissions use ?. and are
     * skipped while it is null.
     */
    var feedAdapter: TorvoBexAdapter2? = null
        private set
    private var layoutManager: WrapContentLinearLayoutManager? = null

    private val TAG = "StoreFragment"

    /**
     * Assigned in onCreateView; touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentStoreBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentStoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Gives the search field focus while hiding the keyboard, so the screen opens without the
     * keyboard popping up.
     */
    fun focusSearchField() {
        binding.searchInput.requestFocus()
        GeneralUtils.hideKeyboard(requireActivity(), binding.searchInput)
    }

    /**
     * Refreshes the badge and greeting every time the tab returns, since both can change while
     * another screen is open.
     */
    override fun onResume() {
        super.onResume()
        focusSearchField()
        updateWelcomeMessage()
        updateCountBadge()
    }

    companion object {
        fun newInstance(): StoreFragment2 = StoreFragment2()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // prefs must be set before the setup calls below, because the banner, feed and greeting
        // all read it.
        homeActivity = activity as HomeActivity
        prefs = SessionManager.getInstance(requireActivity())
        setupClickListeners()
        // setupSearch uses requireView, which is valid here because the view already exists.
        setupSearch()

        // Offline, only the no-internet layout and its greeting are shown; no feed or adapter is
        // built, and feedAdapter stays null.
        if (Utility.isNetworkConnected(context)) {
            binding.recyclerList.visibility = View.VISIBLE
            binding.noInternetLayout.root.visibility = View.GONE
            setupMembershipBanner()
            setupFeedList()
            loadHomeFeed()
        } else {
            binding.recyclerList.visibility = View.GONE
            binding.noInternetLayout.root.visibility = View.VISIBLE
            updateGuestWelcome()
        }
    }

    /**
     * Decides whether to show the renewal banner, asks the server for the real expiry, and picks
     * the banner text and color from the minutes left.
     */
    private fun setupMembershipBanner() {
        if (activity == null) return
        // Defaults to false when prefs is null, which lets the method continue to the
        // active-membership check.
        val isExpired = prefs?.isMembershipExpired()
            ?: false
        // True only for role "student". The String? equals extension returns false for a null role
        // instead of throwing.
        val isTrainingManager = prefs?.getUserField("role").equals("student")
        val stringStatus =
            prefs?.getOrganisationOptionString("membershipSubscriptionStatus")
        // A null status matches neither value, so isEnabled is false.
        var isEnabled =
            stringStatus.equals("active") || stringStatus.equals("new_subscription_paused")
        // No banner for a non-student whose subscription is neither active nor paused
        if (isExpired && !isTrainingManager && !isEnabled) {
            binding.renewMembershipLayout.visibility = View.GONE
            return
        }

        // Without an active membership nothing below runs, and the banner keeps whatever
        // visibility the layout gave it.
        if (prefs?.hasActiveMembership() == true) {
            prefs?.getMembershipId()?.let {
                StoreApi.checkMembershipExpiry(it, object : StoreApi.MembershipExpiryCallback {
                    override fun onError(error: ErrorInfo?) {
                        binding.renewMembershipLayout.visibility = View.GONE
                    }
                    override fun onSuccess(expiryResponse: String) {

                        // getJSONObject and getString throw JSONException when a key is missing,
                        // and nothing in this callback catches it.
                        val jsonObject = JSONObject(expiryResponse)

                        // The plan's recurPeriod wins; otherwise the top-level value is used, and
                        // "" when neither exists.
                        val recurPeriod = if (jsonObject.getJSONObject("plan").has("recurPeriod"))
                            jsonObject.getJSONObject("plan").getString("recurPeriod")
                        else
                            jsonObject.optString("recurPeriod", "")
                        val membershipId = jsonObject.getString("_id")

                        val planName = jsonObject.getString("planName")
                        // A negative value means nextBillingDate (parsed as yyyy-MM-dd) is already
                        // in the past.
                        val minutesLeft = Utility.minutesUntil(jsonObject.getString("nextBillingDate"), SimpleDateFormat("yyyy-MM-dd"))
                        var isExipred = false
                        if (minutesLeft < 0) { // Check whether membership is expired
                            isExipred = true
                        }

                        // Whole days left when minutesLeft is an integer count: 4000 / 1440 gives
                        // 2.
                        val isOlderThan1Day = minutesLeft / (60 * 24)

                        // Color for the "expiring today" and "within 7 days" cases; only the
                        // expired branch replaces it.
                        var bannerColor = "#F1C21B"
                        // Branches are checked in order. Negative means expired. 0 to 1439 minutes
                        // means today. Then up to 7 whole days: 10080 minutes gives 7 and a
                        // banner, while 11520 gives 8 and hides the banner.
                        val bannerText: String = when {
                            isExipred -> {
                                bannerColor = "#FA4D56"
                                "Your membership ".plus(planName).plus(" has expired. Please renew to continue.")
                            }
                            minutesLeft < 1440 -> {
                                "Your membership ".plus(planName).plus(" is expiring today.")
                            }
                            isOlderThan1Day <= 7 -> {
                                "Your membership ".plus(planName).plus(" will expire in the next $isOlderThan1Day days.")
                            }
                            else -> {
                                binding.renewMembershipLayout.visibility = View.GONE
                                // Returns from onSuccess, so neither the text nor the renew
                                // listener is set.
                                return
                            }
                        }
                        binding.renewMembershipText.text = bannerText
                        // Only the expired background switches the text to white; other states
                        // keep the layout's text color.
                        if(isExipred)
                        {
                            binding.renewMembershipText.setTextColor(Color.parseColor("#ffffff"))
                        }


                        binding.renewMembershipLayout.setBackgroundColor(Color.parseColor(bannerColor))
                        binding.renewMembershipLayout.visibility = View.VISIBLE
                        // Each tap fetches the membership catalog anew. It reuses recurPeriod,
                        // membershipId, jsonObject and isExipred from this expiry response.
                        binding.renewButton.setOnClickListener {
                            StoreApi.fetchMembership(object : StoreApi.MembershipCallback {
                                override fun onSuccess(membershipModel: MembershipModel) {
                                    // The user may have left the store before the membership arrived
                                    if (!isAdded) return
                                    // Pick the subscription matching the current plan's recurrence
                                    val targetSubscription: Subscription? = if (recurPeriod == "yearly") {

                                        // Any recurPeriod other than "yearly", including "", falls
                                        // through to the monthly subscription.
                                        membershipModel.subscriptions?.find {
                                            it.subscriptionRecurPeriod.equals("yearly")
                                        }
                                    } else {
                                        membershipModel.subscriptions?.find {
                                            it.subscriptionRecurPeriod.equals("monthly")
                                        }
                                    }

                                    // If the catalog has no subscription with that period, the tap
                                    // does nothing visible.
                                    if (targetSubscription == null) return

                                    // If the target subscription exists, proceed with the membership purchase
                                    val paymentGateway = prefs!!.organisationPaymentGateway

                                    // memV1 memberships skip the gateway check; for the others, a
                                    // blocked gateway shows a toast and stops the purchase.
                                    if (!membershipModel.memV1 && isGatewayBlocked(paymentGateway)) return

                                    // An expired membership is bought anew, otherwise the current one is renewed
                                    val membershipIdToUse: String?
                                    val activity: FragmentActivity
                                    val session: SessionManager

                                    // Expired: a null id and the catalog prices, so a new purchase
                                    // is made. Otherwise the current membership id is passed and
                                    // its plan prices are copied in.
                                    if (isExipred) {
                                        membershipIdToUse = null
                                        activity = requireActivity()
                                        session = mApp.sessionUtility
                                    } else {
                                        membershipIdToUse = membershipId
                                        // Overwrites amounts on the subscription object taken from
                                        // membershipModel, so checkout charges the current plan's
                                        // mrp, price and discount; a missing key throws
                                        // JSONException.
                                        targetSubscription.subscriptionAmount = jsonObject.getJSONObject("plan").getDouble("mrp")
                                        targetSubscription.subscriptionDiscountedAmount = jsonObject.getJSONObject("plan").getDouble("price")
                                        targetSubscription.subscriptionDiscount = jsonObject.getJSONObject("plan").getDouble("discount")

                                        activity = requireActivity()
                                        session = mApp.sessionUtility
                                    }



                                    MembershipCheckout.purchaseMembership(
                                        activity,
                                        session,
                                        targetSubscription,
                                        membershipModel,
                                        membershipIdToUse
                                    )
                                    // Hidden as soon as checkout is handed off, whatever its
                                    // outcome.
                                    binding.renewMembershipLayout.visibility = View.GONE
                                }

                                // Catalog errors are ignored; the banner stays up and the user can
                                // tap again.
                                override fun onError(error: ErrorInfo?) {
                                }
                            })
                        }
                    }
                })
            }
        }
    }

    /**
     * Blocks only when multi-currency is unsupported and the gateway is exactly "cashfree"
     * (case-sensitive). In that case it shows the toast and returns true; a null prefs throws
     * through !!.
     */
    private fun isGatewayBlocked(paymentGateway: String): Boolean {
        return if (!prefs?.isMultiCurrencySupported()!! && paymentGateway.equals("cashfree", false)) {
            AppUtils.showShortToast(
                mApp.getLocalizedString(
                    R.string.membership_not_allowed_cashfree,
                    "membership_not_allowed_cashfree"
                )
            )
            true
        } else false
    }

    /**
     * Builds the first feed shown before the home feed arrives. A logged-in user with an expired
     * membership and leftSidebar off gets carousel, continue watching and membership, in that
     * order.
     */
    private fun setupFeedList() {
        if (activity == null) return
        val list = mutableListOf<TorvoBexMain>()
        list.add(
            TorvoBexMain(
                FeedItemType.STORE_CAROUSEL.routeName,
            )
        )
        // Logged-out users get no continue-watching row.
        continueWatching = prefs?.isLoggedIn() ?: false
        if (continueWatching) {
            list.add(
                TorvoBexMain(
                    FeedItemType.CONTINUE_WATCHING.routeName,
                )
            )
        }
        // The live-sessions row depends on the organisation's UIConfig leftSidebar flag, default
        // false.
        if (mSessionUtility.getOrganisationFlag("UIConfig", "leftSidebar", false)) {
            list.add(
                TorvoBexMain(
                    FeedItemType.LIVE_SESSIONS.routeName, storeEntity = StoreApi.createStoreHomeEntity(
                        title = mApp.getLocalizedString(R.string.live_sessions, "live_sessions"),
                        marginTop = 40,
                        titleIcon = R.drawable.ic_live_sessions,
                        storeSectionEnum = FeedSection.LIVE_SESSIONS
                    )
                )
            )
        }
        if (prefs?.isMembershipExpired() == true) {
            list.add(
                TorvoBexMain(
                    FeedItemType.MEMBERSHIP.routeName
                )
            )
        }

        // Throws ClassCastException if the host is not a BaseActivity.
        val mainActivity = requireActivity() as BaseActivity

        layoutManager = WrapContentLinearLayoutManager(activity)

        feedAdapter = TorvoBexAdapter2(mainActivity, this)

        // A null itemAnimator stops change animations from running each time a new list is
        // submitted.
        binding.recyclerList.apply {
            layoutManager = this@StoreFragment2.layoutManager
            itemAnimator = null
            adapter = feedAdapter
        }

        // This first submission is what stays visible if the home feed fails or reports no
        // courses.
        feedAdapter!!.submitList(list)
    }

    private fun updateCountBadge() {
        val count = mSessionUtility.getNotificationCount()

        binding.notificationCountText.visibility = View.GONE
        // A positive count is shown as its number; zero or less hides the badge.
        if (count > 0) {
            binding.notificationCountText.visibility = View.VISIBLE
            binding.notificationCountText.text = "%d".format(count)
        } else {
            binding.notificationCountText.visibility = View.GONE
        }
    }

    /**
     * Builds the final section list. With more than four courses it has six sections: free on
     * signup, popular, newly added, top rated, packages and all courses. Otherwise it has one
     * all-courses section flagged ALL_COURSES_LESS_COURSE. A footer is added when powered-by is
     * shown.
     */
    fun populateStoreSections(displayCourseList: Boolean) {
        val list = mutableListOf<TorvoBexMain>().apply {
            if (displayCourseList) {
                add(
                    TorvoBexMain(
                        FeedItemType.COURSE.routeName,
                        storeEntity = StoreApi.createStoreHomeEntity(
                            title = mApp.getLocalizedString(R.string.available_free_title_torvobex, "available_free_title_torvobex"),
                            marginTop = 40,
                            sortBy = "freeOnSignup",
                            titleIcon = R.drawable.ic_torvobex_available_free,
                            storeSectionEnum = FeedSection.AVAILABLE_FREE
                        )
                    ),
                )
                // sortBy is the only per-section difference besides title and icon; the adapter
                // receives it through the store entity.
                add(
                    TorvoBexMain(
                        FeedItemType.COURSE.routeName,
                        storeEntity = StoreApi.createStoreHomeEntity(
                            title = mApp.getLocalizedString(R.string.popular_courses_title_torvobex, "popular_courses_title_torvobex"),
                            marginTop = 40,
                            sortBy = "popularCourse",
                            titleIcon = R.drawable.ic_torvobex_popular_icon,
                            storeSectionEnum = FeedSection.POPULAR
                        )
                    ),
                )
                add(
                    TorvoBexMain(
                        FeedItemType.COURSE.routeName,
                        storeEntity = StoreApi.createStoreHomeEntity(
                            title = mApp.getLocalizedString(R.string.newly_added_title_torvobex, "newly_added_title_torvobex"),
                            marginTop = 40,
                            sortBy = "createdDate",
                            titleIcon = R.drawable.ic_newly_added_any_feed,
                            storeSectionEnum = FeedSection.NEWLY_ADDED
                        )
                    ),
                )
                add(
                    TorvoBexMain(
                        FeedItemType.COURSE.routeName,
                        storeEntity = StoreApi.createStoreHomeEntity(
                            title = mApp.getLocalizedString(R.string.top_rated_title_torvobex, "top_rated_title_torvobex"),
                            marginTop = 40,
                            sortBy = "topRated",
                            titleIcon = R.drawable.ic_torvobex_top_rated_icon,
                            storeSectionEnum = FeedSection.TOP_RATED
                        )
                    ),
                )
                add(
                    TorvoBexMain(
                        FeedItemType.PACKAGE.routeName,
                        storeEntity = StoreApi.createStoreHomeEntity(
                            title = mApp.getLocalizedString(R.string.all_package_title_torvobex, "all_package_title_torvobex"),
                            marginTop = 40,
                            titleIcon = R.drawable.ic_torvobex_package,
                            storeSectionEnum = FeedSection.PACKAGE
                        )
                    ),
                )
                add(
                    TorvoBexMain(
                        FeedItemType.COURSE.routeName,
                        storeEntity = StoreApi.createStoreHomeEntity(
                            title = mApp.getLocalizedString(
                                R.string.all_courses_title_any_feed,
                                "all_courses_title_any_feed"
                            ),
                            marginTop = 40,
                            titleIcon = R.drawable.ic_courses_label,
                            storeSectionEnum = FeedSection.ALL_COURSES
                        )
                    )
                )
            } else {
                add(
                    TorvoBexMain(
                        FeedItemType.COURSE.routeName,
                        storeEntity = StoreApi.createStoreHomeEntity(
                            title = mApp.getLocalizedString(
                                R.string.all_courses_title_any_feed,
                                "all_courses_title_any_feed"
                            ),
                            marginTop = 40,
                            titleIcon = R.drawable.ic_courses_label,
                            storeSectionEnum = FeedSection.ALL_COURSES_LESS_COURSE
                        )
                    )
                )
            }
            // Appended last in both branches so the footer stays at the bottom of the feed.
            if (mSessionUtility.isPoweredByShown()) {
                add(
                    TorvoBexMain(
                        FeedItemType.FOOTER.routeName,
                    )
                )
            }
        }
        // Does nothing when offline, because feedAdapter is null then.
        feedAdapter?.submitList(list)
    }

    /**
     * Shows the no-content view inside loadingBinding; a null binding makes this a no-op.
     */
    fun showLoadingView() {
        loadingBinding?.layoutNoContent?.root?.visibility = View.VISIBLE
    }

    /**
     * Fetches the store home feed and turns its filters, categories and course count into feed
     * lists for the adapter.
     */
    fun loadHomeFeed() {
        StoreApi.fetchHomeFeed(object : StoreApi.HomeFeedCallback {
            override fun onSuccess(homeFeedResponse: HomeFeedResponse) {
                val storeHomeList = homeFeedResponse.storeFilters
                // Stored before any items are built, and also passed into each item below.
                mApp.setCloudfrontBase(homeFeedResponse.cloudFrontDomain)

                mutableListOf<TorvoBexMain>().apply {

                    // Each server filter becomes a COURSE row with fixed spacing and icon, no
                    // sorting, and the CUSTOM_CURATED section.
                    if (!storeHomeList.isNullOrEmpty()) {
                        storeHomeList.forEach { storeDataEntity ->
                            val storeHome = Utility.buildCourseStoreHome(storeDataEntity).apply {
                                marginTop = 40
                                sortBy = null
                                sortDir = null
                                titleIcon = R.drawable.ic_courses_label
                                storeSection = FeedSection.CUSTOM_CURATED
                            }
                            add(
                                TorvoBexMain(
                                    FeedItemType.COURSE.routeName,
                                    storeEntity = storeHome,
                                    cloudFrontDomain = homeFeedResponse.cloudFrontDomain
                                )
                            )
                        }
                    }

                    // Showing loading view/message for course less school
                    if ((homeFeedResponse.courseCount ?: 0) < 1) {
                        showLoadingView()
                        return
                    }

                    // Example: 4 courses gives false, which hides categories and curated rows and
                    // leaves a single all-courses section; 5 gives true.
                    val displayCourseList = (homeFeedResponse.courseCount ?: 0) > 4

                    // The categories list is submitted first. The curated and section lists follow
                    // in this same callback, so it is not the last list the adapter receives.
                    if (!homeFeedResponse.categories.isNullOrEmpty() && displayCourseList) {

                        mutableListOf<TorvoBexMain>().apply {
                            add(
                                TorvoBexMain(
                                    FeedItemType.CATEGORY.routeName,
                                    cloudFrontDomain = homeFeedResponse.cloudFrontDomain,
                                    categories = homeFeedResponse.categories!!.toMutableList()
                                )
                            )
                        }.also { categoryList ->
                            feedAdapter?.submitList(categoryList)
                        }
                    }

                    // this is the curated list built above; it is submitted only when the school
                    // has more than four courses.
                    if (isNotEmpty() && displayCourseList) {
                        feedAdapter?.submitList(this)
                    }

                    populateStoreSections(displayCourseList)
                }
            }

            // Errors are ignored; the feed keeps the list from setupFeedList.
            override fun onError(error: ErrorInfo?) {
            }
        })
    }

    private fun setupClickListeners() {
        binding.profileCard.setOnClickListener {
            // Opens the host's navigation drawer, if HomeActivity has one with that id.
            homeActivity?.findViewById<DrawerLayout>(ViewIds.drawer_layout)?.openDrawer(3)
        }

        binding.searchButton.setOnClickListener {
            startActivity(Intent(requireActivity(), SearchActivity::class.java))
        }

        // Restores the normal header: clears the query, shows the buttons again and hides the
        // search frame.
        binding.closeSearchButton.setOnClickListener {
            binding.searchInput.setText("")
            binding.notificationsButton.visibility = View.VISIBLE
            binding.searchButton.visibility = View.VISIBLE
            binding.profileCard.visibility = View.VISIBLE
            binding.searchFrame.visibility = View.GONE
            focusSearchField()
        }

        binding.notificationsButton.setOnClickListener {
            // Notifications open only when promptLoginForTab returns false; a true result means it
            // handled the tap itself.
            if (!GeneralUtils.promptLoginForTab(requireActivity(), HomeTab.STORE.name, getString(R.string.login_notification_alert))) {
                startActivity(Intent(requireActivity(), NotificationActivity::class.java))
            }
        }
    }

    /**
     * Requests suggestions for query and replaces the dropdown contents with the ones that come
     * back. Requests are not cancelled, so a slower earlier response can overwrite a newer one.
     */
    fun searchCourses(query: String) {
        // A service instance is created on every call, which means once per text change.
        val call = ApiClient.factory.getRetrofit().create(ApiService::class.java)!!
            .searchCourses(query = query, type = "courses")
        call.enqueue(object : retrofit2.Callback<SearchResponse> {
            // Failures are ignored and leave the previous suggestions in place.
            override fun onFailure(call: retrofit2.Call<SearchResponse>, t: Throwable) {
            }

            override fun onResponse(
                call: retrofit2.Call<SearchResponse>,
                response: retrofit2.Response<SearchResponse>
            ) {
                val searchSuggestions = mutableListOf<String>()
                // A null body, as for an unsuccessful response, leaves searchSuggestions empty, so
                // the dropdown is cleared.
                response.body()?.let {
                    for (suggestion in it) {
                        // Entries without a suggestion text are skipped.
                        suggestion.suggestion?.let {
                            searchSuggestions.add(
                                it
                            )
                        }
                    }
                }
                searchAdapter?.clear()
                searchAdapter?.addAll(searchSuggestions)
                searchAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Sets up the autocomplete field. Typing requests suggestions, and picking one opens a results
     * fragment for it inside this fragment.
     */
    fun setupSearch() {
        searchAdapter = ArrayAdapter(requireContext(), R.layout.item_course_search, R.id.autoCompleteItem, mutableListOf())
        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)
            .apply {
                // The dropdown may show after a single typed character.
                threshold = 1
                setAdapter(searchAdapter)
                onItemClickListener =
                    AdapterView.OnItemClickListener { _, _, position, _ ->
                        focusSearchField()

                        val fragment = SearchResultsFragment()
                        val bundle = Bundle().apply {
                            putString("ITEM_TYPE", "courses")
                            putBoolean("IS_SEARCH", true)
                            // The query is the tapped suggestion's text, read from the adapter
                            // before it is cleared below.
                            putString("SEARCH_QUERY", searchAdapter?.getItem(position).toString())
                        }
                        fragment.arguments = bundle
                        // Uses the child fragment manager, so the results live in this fragment's
                        // frame_container and leave the tab itself in place.
                        childFragmentManager.beginTransaction()
                            .replace(R.id.frame_container, fragment).commit()
                        // Empties the dropdown once a result is chosen.
                        searchAdapter?.clear()
                    }
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Every change, including deletions, sends a request with the field's full
                        // text.
                        if (s != null) {
                            searchCourses(s.toString())
                        }
                    }
                })
            }
    }

    /**
     * Greets with "welcome back", a newline and the first name. After a sign-up it uses "welcome
     * again" and a space instead.
     */
    fun updateWelcomeMessage() {
        var welcomeMessage =
            "${mApp.getLocalizedString(R.string.welcome_back_message, "welcome_back_message")}\n${prefs?.getUserFirstName()}"
        if (homeActivity?.isSignUp() ?: false) {
            welcomeMessage = "${mApp.getLocalizedString(R.string.welcome_again, "welcome_again")} ${prefs?.getUserFirstName()}"
        }
        welcomeText?.text = welcomeMessage
    }

    /**
     * Sets the greeting inside the offline layout and shows it only to logged-in users.
     */
    fun updateGuestWelcome() {
        binding.noInternetLayout.titleLayout.helloText.text = "${mApp.getLocalizedString(R.string.welcome_back_message, "welcome_back_message")}\n${prefs?.getUserFirstName()}"
        if (prefs?.isLoggedIn() == true) {
            binding.noInternetLayout.titleLayout.helloText.visibility = View.VISIBLE
        } else {
            binding.noInternetLayout.titleLayout.helloText.visibility = View.GONE
        }
    }
}
