/*
 * Drives a sectioned home-feed RecyclerView in which each TorvoBexMain entry becomes one row. The
 * row type comes from the entry's dataType through FeedItemType. onCreateViewHolder inflates a
 * binding for that type, and onBindViewHolder casts the holder back and hands it the entry.
 * Sections that load over the network (continue watching, live sessions, packages, courses,
 * membership) keep their results, paging counters and "already fetched" flags on the TorvoBexMain
 * entry itself. A rebind after recycling therefore reuses that state instead of starting over.
 * Holders report back through markExpanded and removeExpanded whether their row ended up hidden,
 * and analytics calls later read that map.
 */
package app.torvobex

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.livesessions.LiveSessionQuery
import app.livesessions.SortOrder
import app.membership.MembershipPlanDialog
import app.membership.StoreFragment2
import app.network2.ErrorInfo
import app.ui.binding.BlankFeedBinding
import app.ui.binding.ItemTorvobexCourseBinding
import app.ui.binding.ItemTorvobexFooterBinding
import app.ui.binding.ItemLiveSessionProgressBinding
import app.ui.binding.MembershipItemBinding
import app.ui.binding.StoreOffersBinding
import app.util.AnalyticsTracker
import app.util.Utility
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.ParamKeys
import app.util.SessionManager
import app.util.StoreApi
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.galridex.kautilya.reader.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.AllCategoryViewAllActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.home.livesessions.ViewAllLiveSessionsActivity
import com.galridex.reader.models.TorvoBexMain
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class TorvoBexAdapter2(
    private val activity : BaseActivity,
    private val listener : StoreFragment2?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries are nullable in type. Every bound type except LOADING and FOOTER dereferences its
     * entry with !!, so a null entry is only valid at those positions. The list only grows,
     * through submitList, so a position keeps pointing at the same entry.
     */
    val items = arrayListOf<TorvoBexMain?>()
    /**
     * Keyed by adapter position; a present key always maps to true. Holders add their position
     * when they collapse their row to zero height and remove it when they show it again.
     * trackSectionClick and positionAnalytics read this map.
     */
    val expandedPositions: HashMap<Int, Boolean> = HashMap()
    /**
     * Calling this again for the same position just overwrites true, so repeated collapses leave a
     * single entry.
     */
    fun markExpanded(position: Int) {
        expandedPositions[position] = true
    }

    /**
     * Removing a position that was never marked is a no-op.
     */
    fun removeExpanded(position: Int) {
        if (expandedPositions.containsKey(position)) {
            expandedPositions.remove(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The int returned here is decoded again with FeedItemType.fromCode in both onCreateViewHolder
     * and onBindViewHolder, so fromRouteName(...).code and fromCode must round-trip for every
     * type. A null entry passes a null dataType into fromRouteName.
     */
    override fun getItemViewType(position: Int): Int {
        return FeedItemType.fromRouteName(items[position]?.dataType).code

    }

    /**
     * The branch is chosen from holder.itemViewType, not by re-reading the entry, so each cast
     * matches the class that onCreateViewHolder built for the same code. Adding a type means
     * adding it to both when blocks with the same holder class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (FeedItemType.fromCode(holder.itemViewType)) {

            FeedItemType.STORE_CAROUSEL -> {
                val carouselHolder = holder as StoreCarouselHolder
                carouselHolder.bind(items[position]!!, position)
            }

            FeedItemType.CONTINUE_WATCHING -> {
                val h = holder as ContinueWatchingHolder
                h.bind(items[position]!!, position)
            }

            FeedItemType.LIVE_SESSIONS -> {
                val h = holder as LiveSessionsHolder
                h.bind(items[position]!!, position)
            }

            FeedItemType.MEMBERSHIP -> {

                val h = holder as MembershipHolder
                h.bind(items[position]!!, position)

            }

            FeedItemType.CATEGORY -> {
                val h = holder as CategoryHolder
                h.bind(items[position]!!, position)
            }

            FeedItemType.COURSE -> {

                val h   = holder as CourseHolder
                h.bind(items[position]!!, position)

            }

            FeedItemType.PACKAGE -> {
                val packageHolder = holder as PackageHolder
                packageHolder.bind(items[position]!!, position)
            }

            // Loading rows carry no entry data; the holder only re-applies its own layout params.
            FeedItemType.LOADING -> {
                val resizeholder = holder as ResizableViewHolder
                resizeholder.applyLayoutParams()
            }

            // The footer ignores its entry and binds from session data only.
            FeedItemType.FOOTER -> {

                val footer = holder as FooterHolder
                footer.bind()

            }

            else -> {
                // Covers every code not listed above, matching the BlankFeedBinding branch in
                // onCreateViewHolder.
                val h = holder as DefaultHolder
                h.bind(items[position]!!, position)
            }

        }
    }


    /**
     * CATEGORY, CONTINUE_WATCHING, COURSE, PACKAGE and LIVE_SESSIONS all inflate the same
     * ItemTorvobexCourseBinding layout. Each holder toggles the title, list, shimmer and buttons
     * of that shared layout to suit its section.
     */
    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {

        // Inflation uses the hosting activity as context, and every binding is inflated with
        // attachToParent false as RecyclerView requires.
        val inflater = LayoutInflater.from(activity)

        return when (FeedItemType.fromCode(itemType)) {

            FeedItemType.STORE_CAROUSEL -> {
                // Only this holder and CategoryHolder receive the fragment listener; the carousel
                // hands some of its views to that fragment during bind.
                val binding = StoreOffersBinding.inflate(inflater, parent, false)
                StoreCarouselHolder(activity, listener, this, binding)
            }

            FeedItemType.CATEGORY -> {
                val binding = ItemTorvobexCourseBinding.inflate(inflater, parent, false)
                CategoryHolder(activity,listener, this, binding)
            }

            FeedItemType.MEMBERSHIP -> {

                val binding = MembershipItemBinding.inflate(inflater, parent, false)
                MembershipHolder(activity, this, binding)

            }

            FeedItemType.CONTINUE_WATCHING -> {
                val binding = ItemTorvobexCourseBinding.inflate(inflater, parent, false)
                ContinueWatchingHolder(activity, this, binding)
            }

            FeedItemType.COURSE -> {
                val binding = ItemTorvobexCourseBinding.inflate(inflater, parent, false)
                CourseHolder(activity, this, binding)
            }

            FeedItemType.PACKAGE -> {
                val binding = ItemTorvobexCourseBinding.inflate(inflater, parent, false)
                PackageHolder(activity, this, binding)
            }

            FeedItemType.LIVE_SESSIONS -> {
                val binding = ItemTorvobexCourseBinding.inflate(inflater, parent, false)
                LiveSessionsHolder(activity, this, binding)
            }

            FeedItemType.LOADING -> {

                val binding = ItemLiveSessionProgressBinding.inflate(inflater, parent, false)
                ResizableViewHolder(activity, binding)

            }

            FeedItemType.FOOTER -> {

                val binding = ItemTorvobexFooterBinding.inflate(inflater, parent, false)
                FooterHolder(activity, binding)

            }

            else -> {
                val binding = BlankFeedBinding.inflate(inflater, parent, false)
                DefaultHolder(activity, this, binding)
            }
        }
    }

    /**
     * Append-only. The insert notification covers just the new range, so rows already on screen
     * are not rebound. Example: with 5 entries and 3 new ones, the adapter inserts at 5 with count
     * 3. An empty list notifies a range of 0. Because nothing shifts, positions stored in
     * expandedPositions stay valid.
     */
    fun submitList(newGraphyList: List<TorvoBexMain>) {
        val insertStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(insertStart, newGraphyList.size)
    }

    /**
     * Holder for unrecognised types. Its bind sets nothing, so the blank layout shows as inflated.
     */
    class DefaultHolder(
        private val activity: BaseActivity,
        private val adapter: TorvoBexAdapter2,
        private val binding: BlankFeedBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {

        }
    }

    /**
     * Top-of-feed row holding the greeting and the offers pager. It shares several of its views
     * with the StoreFragment2 listener.
     */
    class StoreCarouselHolder(
        private val activity: BaseActivity,
        private val listener: StoreFragment2?,
        private val adapter: TorvoBexAdapter2,
        private val binding: StoreOffersBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The listener is nullable, so with no fragment the loadingBinding, welcomeText and
         * updateWelcomeMessage steps are silently skipped.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {

            val sessionManager = SessionManager.getInstance(activity)

            listener?.loadingBinding = binding

            GeneralUtils.setTermsPrivacyText(activity!!, binding.layoutNoContent.subHeading)

            listener?.welcomeText = binding.titleLayout.helloText

            // Runs after welcomeText is assigned, so the fragment already holds this row's
            // greeting view when it updates the message.
            listener?.updateWelcomeMessage()

            // A null session manager compares as not true, so the greeting is hidden exactly as
            // for a logged-out user.
            if(sessionManager?.isLoggedIn() == true) {
                binding.titleLayout.helloText.visibility = View.VISIBLE
            }else{
                binding.titleLayout.helloText.visibility = View.GONE
            }

            val offers = Utility.getOfferItems(SessionManager.getInstance(activity))

            // With no offers the pager container is hidden and the position is recorded as
            // collapsed in expandedPositions.
            if (offers.isNullOrEmpty()) {
                binding.offerContainer.visibility = View.GONE
                adapter.markExpanded(position)
            } else {
                binding.offerContainer.visibility = View.VISIBLE

                // The pager's fragments are managed by the listener fragment's child
                // FragmentManager. That manager is null when no listener was passed.
                val pagerAdapter = OffersPagerAdapter(listener?.childFragmentManager, offers)

                binding.storeOffersPager.clipToPadding = false

                // The pager height is derived from the screen width minus 52dp, so the offer cards
                // scale with device width rather than using a fixed height.
                val availableWidth = GeneralUtils.getScreenWidth(activity!!) - GeneralUtils.dpToPixels(52f)
                binding.storeOffersPager.layoutParams.height =
                    GeneralUtils.toTwoThirds(availableWidth.toFloat())
                binding.storeOffersPager.pageMargin =
                    GeneralUtils.dpToPixels(12f)
                binding.storeOffersPager.adapter = pagerAdapter
                // Keeps two pages on each side of the current one alive.
                binding.storeOffersPager.offscreenPageLimit = 2

                binding.dotsIndicator.setViewPager(binding.storeOffersPager)

                // Even with offers present, the container is hidden while there is no network
                // connection. In that case the position is not marked in expandedPositions.
                if (!Utility.isNetworkConnected(activity)) {
                    binding.offerContainer.visibility = View.GONE
                } else {
                    binding.offerContainer.visibility = View.VISIBLE
                }
            }

        }
    }


    /**
     * Promotional membership card. It stays at zero height for active members and is only opened
     * to wrap_content once plan data is bound.
     */
    class MembershipHolder(
        private val activity: BaseActivity,
        private val adapter: TorvoBexAdapter2,
        val binding: MembershipItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The membership status stays null when there is no membership config. bindMembershipViews
         * uses null to pick the "become a member" wording and any non-null value to pick the
         * "expired / renew" wording.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {

            val sessionManager = SessionManager.getInstance(activity)
            var membershipStatus: String? = null

            if (sessionManager.membershipConfig != null) {
                membershipStatus = sessionManager.membershipConfig.status
            }

            // Starts collapsed on every bind, so a recycled holder never shows the previous card
            // before this bind decides.
            binding.container.layoutParams.height = 0

            // Lottie
            val lottieColor = ContextCompat.getColor(activity, R.color.colorPrimary70)
            // The "**" key path matches every layer of the animation, so all of its colours are
            // replaced with colorPrimary70.
            binding.animationView.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                LottieValueCallback(SimpleColorFilter(lottieColor))
            )

            // If has membership, do NOT show membership card
            if (sessionManager.hasActiveMembership()) {
                // Active members leave with the card at zero height, before any data load or click
                // listener is set in this bind.
                return
            }

            // ---------- LOAD MEMBERSHIP ----------
            if (torvoBexMain.memberShipModel == null) {

                binding.container.layoutParams.height = 0

                // On success the model is stored on the feed entry, so later binds take the cached
                // branch below with no network call. On error the model stays null, the card stays
                // collapsed, and the next bind requests it again.
                StoreApi.fetchMembership(object : StoreApi.MembershipCallback {

                    override fun onSuccess(membership: MembershipModel) {

                        torvoBexMain.memberShipModel = membership
                        refreshMembership(torvoBexMain, membershipStatus, this@MembershipHolder)
                    }

                    override fun onError(error: ErrorInfo?) {
                        binding.container.layoutParams.height = 0
                    }
                })

            } else {
                // Membership already in memory
                binding.container.visibility = View.VISIBLE
                // Cached path: the card opens immediately and is filled from the stored model.
                binding.container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                bindMembershipViews(torvoBexMain, membershipStatus, this)
            }

            // Click
            binding.container.setOnClickListener { view ->
                showMembershipDialog(this, view)
            }
        }

        /**
         * Fills the texts first and then opens the height to wrap_content, so the card becomes
         * visible already populated.
         */
        private fun refreshMembership(
            feed: TorvoBexMain,
            status: String?,
            holder: MembershipHolder
        ) {

            bindMembershipViews(feed, status, holder)

            holder.binding.container.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
        }

        /**
         * "home_screen" is passed as the source both to the plan dialog and to the click
         * analytics.
         */
        private fun showMembershipDialog(holder: MembershipHolder, view: View) {
            val dialog = MembershipPlanDialog.newInstance("home_screen")
            dialog.show(holder.activity.supportFragmentManager, dialog.tag)

            AnalyticsTracker.instance.trackMembershipClick("home_screen")
        }

        /**
         * Builds the "starting at" price as the cheaper per-month cost of the enabled plans.
         * Example: monthly 10, yearly 96 with both enabled gives 96 / 12 = 8.0 against 10.0, so
         * "<currency symbol> 8.00" is shown.
         */
        private fun bindMembershipViews(
            feed: TorvoBexMain,
            status: String?,
            holder: MembershipHolder
        ) {
            val plans = StringBuilder()

            // Any exception while computing the price is swallowed before anything is appended,
            // which leaves plans empty and hides the price line below. With a non-null model and
            // no exception, plans is always non-empty, even for a price of 0.00.
            if (feed.memberShipModel != null) {
                try {
                    var twelveMonthPrice = 0.0
                    var monthlyPrice = 0.0

                    // Takes the first subscription whose recur period contains "yearly" (substring
                    // match, case-sensitive). When none matches, yearly is null and its price
                    // falls back to 0.
                    val yearly = feed.memberShipModel?.subscriptions
                        ?.find { it.subscriptionRecurPeriod.contains("yearly") }

                    val monthly = feed.memberShipModel?.subscriptions
                        ?.find { it.subscriptionRecurPeriod.contains("monthly") }

                    // A discounted amount wins over the list amount, and a missing plan counts as
                    // 0.
                    val discountedMonthly =
                        monthly?.subscriptionDiscountedAmount
                            ?: monthly?.subscriptionAmount
                            ?: 0

                    monthlyPrice = discountedMonthly.toDouble()

                    val discountedYearly =
                        yearly?.subscriptionDiscountedAmount
                            ?: yearly?.subscriptionAmount
                            ?: 0

                    // Converts the yearly price to a per-month figure for comparison. Example: 120
                    // becomes 10.0.
                    twelveMonthPrice = discountedYearly.toDouble() / 12.0

                    val monthlyEnabled = GeneralUtils.isSubscriptionEnabled(monthly)
                    val yearlyEnabled =
                        GeneralUtils.isSubscriptionEnabled(yearly)

                    // Determine final association price
                    val associationPrice: Double =
                        when {
                            // With both plans enabled the lower per-month figure wins; on a tie
                            // the yearly figure is used.
                            monthlyEnabled && yearlyEnabled ->
                                if (twelveMonthPrice > monthlyPrice) monthlyPrice else twelveMonthPrice

                            // With only one plan enabled its figure is used as is. With neither
                            // enabled the monthly figure is shown, which is 0 when no monthly plan
                            // exists.
                            monthlyEnabled ->
                                monthlyPrice

                            yearlyEnabled ->
                                twelveMonthPrice

                            else ->
                                monthlyPrice
                        }

                    // String.format without a Locale uses the device's default locale, so the
                    // decimal separator can be a comma on some devices.
                    plans.append(
                        "${GeneralUtils.getCurrencySymbol(feed.memberShipModel?.currency)} ${
                            String.format(
                                "%.2f",
                                associationPrice
                            )
                        }"
                    )

                } catch (e: Exception) {
                }
            }

            // No status means the user never held a membership: the model's title is used, falling
            // back to the localized "become a member" string when the title is null.
            if(status == null) {
                holder.binding.heading.text = feed.memberShipModel?.title ?: holder.activity.applicationLevel.getLocalizedString(
                    R.string.become_a_member,
                    "become_a_member"
                )
                holder.binding.subheading.text = holder.activity.applicationLevel.getLocalizedString(
                    R.string.gain_access_to_membership,
                    "gain_access_to_membership"
                )
                // The price line is hidden only when plans is empty, that is, when the model was
                // null or the calculation threw.
                if (plans.toString().isEmpty()) {
                    holder.binding.price.visibility = View.GONE
                } else {
                    holder.binding.price.visibility = View.VISIBLE
                    holder.binding.price.text = holder.activity.applicationLevel.getLocalizedFormat(
                        R.string.starting_at_membership,
                        "starting_at_membership",
                        plans.toString(),
                    )
                }
            }else{
                // A non-null status, whatever its value, switches to the expired and renew texts.
                holder.binding.heading.text = holder.activity.applicationLevel.getLocalizedString(
                    R.string.membership_expired_title,
                    "membership_expired_title"
                )
                holder.binding.subheading.text = holder.activity.applicationLevel.getLocalizedString(
                    R.string.membership_expired_subhead,
                    "membership_expired_subhead"
                )
                if (plans.toString().isEmpty()) {
                    holder.binding.price.visibility = View.GONE
                } else {
                    holder.binding.price.visibility = View.VISIBLE
                    holder.binding.price.text = holder.activity.applicationLevel.getLocalizedFormat(
                        R.string.renew_at_membership,
                        "renew_at_membership",
                        plans.toString(),
                    )
                }
            }
        }
    }

    /**
     * "Your courses" strip built from the continue-watching response. The response is fetched once
     * and then cached on the feed entry.
     */
    class ContinueWatchingHolder(
        val activity: BaseActivity,
        private val adapter: TorvoBexAdapter2,
        val binding: ItemTorvobexCourseBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The whole root is hidden first. It only becomes visible again in displaySection, since
         * hideSection hides the container and leaves the root as it is.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {
            binding.root.visibility = View.GONE
            LayoutHelper.bindTitle(
                activity!!,
                activity!!.applicationLevel.getLocalizedString(
                    R.string.your_courses_title_torvobex,
                    "your_courses_title_torvobex"
                ),
                R.drawable.ic_courses_label,
                binding.titleLayout
            )
            binding.shimmerLayout.root.visibility = View.GONE
            binding.titleLayout.titleIcon.visibility = View.VISIBLE
            // The layout params are replaced with fresh ones, and their height is set to 0 so the
            // row stays collapsed until data decides.
            binding.container.layoutParams =
                LayoutHelper.createTitleLayoutParams(activity!!,0, 0)
            binding.container.layoutParams.height = 0
            binding.titleLayout.viewMore.visibility = View.GONE
            binding.viewMoreBtn.visibility = View.GONE

            val layoutManager = WrapContentLinearLayoutManager(
                activity!!,
                RecyclerView.HORIZONTAL,
                false
            )
            // Starts empty and is only filled from a response already cached on the entry;
            // converting a null data list is avoided.
            var bookEntities = ArrayList<BookEntity>()
            if (torvoBexMain.continueWatchingResponse?.data != null) {
                bookEntities = Utility.toBookEntities(torvoBexMain.continueWatchingResponse?.data)
            }
            // A new list adapter is created on each bind, and the fetch callback below adds its
            // items to this instance.
            val adapter = BookListAdapter(
                activity!!,
                bookEntities
            )
            binding.list.layoutManager = layoutManager
            binding.list.adapter = adapter
            binding.list.isNestedScrollingEnabled = false

            // A cached response with items shows the row. A cached response with no items hides it
            // without refetching. No cached response hides the row and starts a fetch.
            if (torvoBexMain.continueWatchingResponse != null) {
                if (bookEntities.isEmpty()) {
                    hideSection(this, position, true)
                } else {
                    displaySection(this, position)
                }
            } else {
                hideSection(this, position, false)
                fetchContinueWatching(this, torvoBexMain, adapter, position)
            }

        }

        /**
         * Hides the container at zero height and records the position as collapsed. hasEmptyList
         * does not change what is done.
         */
        private fun hideSection(
            continueWatchingHolder: ContinueWatchingHolder,
            position: Int,
            hasEmptyList: Boolean,
        ) {
            continueWatchingHolder.binding.container.visibility = View.GONE
            continueWatchingHolder.binding.container.layoutParams.height = 0
            continueWatchingHolder.adapter.markExpanded(position)
        }

        /**
         * The root must be made visible here too, because bind hid it at the start.
         */
        private fun displaySection(
            continueWatchingHolder: ContinueWatchingHolder,
            position: Int,
        ) {
            continueWatchingHolder.binding.root.visibility = View.VISIBLE
            continueWatchingHolder.binding.container.visibility = View.VISIBLE
            continueWatchingHolder.binding.container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            continueWatchingHolder.adapter.removeExpanded(position)
        }


        /**
         * Asynchronous fetch whose result is cached on the entry. On error nothing is cached, so
         * every later bind of this position requests it again.
         */
        private fun fetchContinueWatching(
            continueWatchingHolder: ContinueWatchingHolder,
            torvoBexMain: TorvoBexMain,
            bookListAdapter: BookListAdapter,
            position: Int,
        ) {
            StoreApi.fetchContinueWatching(object : StoreApi.ContinueWatchingCallback {
                override fun onSuccess(cwResp: ContinueWatchingResponse) {

                    if (continueWatchingHolder.activity == null) return

                    // The response is stored before the emptiness check, so an empty answer is
                    // also cached and later binds hide the row without another request.
                    torvoBexMain.continueWatchingResponse = cwResp

                    val data = Utility.toBookEntities(cwResp.data)

                    // An empty result only zeroes the height, since the container was already
                    // hidden by bind.
                    if (data.isNullOrEmpty()) {
                        continueWatchingHolder.binding.container.layoutParams.height = 0
                        return
                    }

                    // Copies the entities into a new list before handing them to the adapter
                    // created in bind.
                    bookListAdapter.submitList(ArrayList(data))
                    showSection(continueWatchingHolder, position)
                }

                override fun onError(error: ErrorInfo?) {
                    hideSection(continueWatchingHolder, position, true)
                }
            })
        }

        /**
         * Shows the row through displaySection, which also clears the collapsed mark.
         */
        private fun showSection(
            continueWatchingHolder: ContinueWatchingHolder,
            position: Int,
        ) {
            displaySection(continueWatchingHolder, position)
        }
    }

    /**
     * Horizontal strip of live sessions: it shows a shimmer until the first page arrives and
     * offers a link to the full list.
     */
    class LiveSessionsHolder(
        val activity: BaseActivity,
        private val adapter: TorvoBexAdapter2,
        val binding: ItemTorvobexCourseBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every bind resets the row to its loading look (container shown, list hidden, shimmer
         * shown) before deciding from the cached totals.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {
            val storeHomeEntity = torvoBexMain.storeHomeEntity

            binding.container.visibility = View.VISIBLE
            binding.list.visibility = View.GONE
            binding.shimmerLayout.root.visibility = View.VISIBLE
            // kotlin.jvm.internal.Ref boxes are used as mutable holders shared with the fetch
            // callback, so the callback can swap in a new adapter or layout manager that later
            // code on this holder then sees.
            val isLiveSessionDataFetching = Ref.BooleanRef()
            val adapter = Ref.ObjectRef<LiveSessionsAdapter>()

            val title = torvoBexMain.storeHomeEntity?.title
            // Marks the entry as a live-sessions section. CourseHolder.openViewAll reads this flag
            // and returns without opening anything.
            torvoBexMain.isLiveSessionsSection = true
            if (activity == null) return
            LayoutHelper.bindTitle(
                activity!!,
                title,
                storeHomeEntity?.titleIcon ?: R.drawable.ic_live_session_white,
                binding.titleLayout
            )
            binding.titleLayout.titleIcon.visibility = View.VISIBLE
            binding.container.layoutParams =
                LayoutHelper.createTitleLayoutParams(activity!!,0, 0)
            binding.titleLayout.root.visibility = View.VISIBLE

            // The title's view-more link always opens the full live sessions screen, with no
            // extras.
            binding.titleLayout.viewMore.setOnClickListener(View.OnClickListener { v ->
                openAllSessions(this, v)
            })
            binding.titleLayout.viewMore.visibility = View.VISIBLE
            torvoBexMain.shouldShowViewMore = true

            binding.viewMoreBtn.visibility = View.GONE
            val layoutManager = Ref.ObjectRef<WrapContentLinearLayoutManager>()
            layoutManager.element =
                WrapContentLinearLayoutManager(activity!!, RecyclerView.HORIZONTAL, false)
            if (activity == null) return
            // The strip's adapter is built over the entity's liveSessionsList, or over a new empty
            // list when there is none.
            adapter.element = LiveSessionsAdapter(
                activity!!,
                storeHomeEntity?.liveSessionsList ?: ArrayList<LiveSessionModel?>(),
                isCompact = false,
                allowJoin =  false,
                isPurchased = false
            )
            binding.list.layoutManager = layoutManager.element
            binding.list.adapter = adapter.element
            binding.list.isNestedScrollingEnabled = false

            // The flag is set before the request, so a rebind while it is in flight does not start
            // a second one. onError clears it again so a later bind retries.
            if (!torvoBexMain.isDataListFetched) {
                torvoBexMain.isDataListFetched = true
                fetchLiveSessions(
                    this, adapter,
                    torvoBexMain, layoutManager, storeHomeEntity,
                    isLiveSessionDataFetching, position
                )
            } else {

                // Cached branch: a positive total shows the list and 0 collapses the row. A total
                // of exactly -1 changes nothing, so the shimmer state set at the top remains.
                if (torvoBexMain!!.TOTAL_ITEMS > 0) {
                    showSection(this, position)
                } else {
                    if (torvoBexMain!!.TOTAL_ITEMS != -1) {
                        collapseSection(this, position, true)
                    }
                }
            }
        }

        /**
         * Requests the first 20 sessions from offset 0, newest start time first. Only one page is
         * ever requested here.
         */
        private fun fetchLiveSessions(
            binding: LiveSessionsHolder,
            sessionsAdapter: Ref.ObjectRef<LiveSessionsAdapter>,
            torvoBexMain: TorvoBexMain?,
            layoutManager: Ref.ObjectRef<WrapContentLinearLayoutManager>,
            storeHomeEntity: StoreHomeEntity?,
            isLiveSessionDataFetching: Ref.BooleanRef,
            position: Int,
        ) {

            val query = LiveSessionQuery(
                _id = Any(),
                skip = 0,
                limit = 20,
                sortOrder = SortOrder(
                    sortField = "startTime",
                    sortValue = "descend"
                ),
            )

            val sessionManager = SessionManager.getInstance(binding.activity)
            StoreApi.fetchLiveSessions(
                sessionManager,
                query,
                object : StoreApi.LiveSessionsCallback {
                    override fun onSuccess(response: LiveSessionsListResponse) {
                        if (binding.activity == null) return

                        sessionsAdapter.element?.removeLoadingItem()

                        // A null hasMore counts as false, and a null total counts as 0, which
                        // collapses the row below.
                        torvoBexMain!!.hasMore = response.hasMore == true
                        torvoBexMain!!.TOTAL_ITEMS = response.total ?: 0

                        // With exactly one session, the strip is rebuilt with a layout manager
                        // made from the activity alone and a new adapter over the entity's list.
                        // Both are attached before the page data is appended, so the data lands in
                        // the new adapter.
                        if (torvoBexMain!!.TOTAL_ITEMS == 1) {
                            layoutManager.element = WrapContentLinearLayoutManager(
                                binding.activity
                            )
                            if (binding.activity == null) return
                            sessionsAdapter.element = LiveSessionsAdapter(
                                binding.activity!!,
                                storeHomeEntity?.liveSessionsList
                                    ?: ArrayList<LiveSessionModel?>(),
                                isCompact = false,
                                allowJoin =  false,
                                isPurchased = false
                            )

                            binding.binding.list.layoutManager = layoutManager.element
                            binding.binding.list.adapter = sessionsAdapter.element
                        }

                        // The page is appended to whichever adapter the box holds after the
                        // possible swap above.
                        if (response.data != null) {
                            sessionsAdapter.element?.appendItems(response.data!!)
                        }

                        // A total below 1 collapses the row; any other total shows it and clears
                        // the collapsed mark.
                        if (torvoBexMain!!.TOTAL_ITEMS < 1) {
                            collapseSection(binding, position, true)
                        } else {
                            expandSection(binding, position)
                        }
                        isLiveSessionDataFetching.element = false
                    }

                    // On error the fetched flag is cleared so the next bind retries, the loading
                    // row is removed, and the section is collapsed.
                    override fun onError(error: ErrorInfo?) {
                        torvoBexMain!!.isDataListFetched = false
                        sessionsAdapter.element?.removeLoadingItem()

                        collapseSection(binding, position, true)
                    }
                }
            )
        }

        /**
         * Swaps the shimmer for the list, opens the container to wrap_content and removes the
         * collapsed mark for this position.
         */
        private fun showSection(
            liveSessionsHolder: LiveSessionsHolder,
            position: Int,
        ) {
            liveSessionsHolder.binding.list.visibility = View.VISIBLE
            liveSessionsHolder.binding.shimmerLayout.root.visibility = View.GONE
            liveSessionsHolder.binding.container.visibility = View.VISIBLE
            liveSessionsHolder.binding.container.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            liveSessionsHolder.adapter.removeExpanded(position)
        }

        /**
         * Hides the container at zero height and records the position as collapsed. hasNoList does
         * not change what is done.
         */
        private fun collapseSection(
            liveSessionsHolder: LiveSessionsHolder,
            position: Int,
            hasNoList: Boolean,
        ) {

            liveSessionsHolder.binding.container.visibility = View.GONE
            liveSessionsHolder.binding.container.layoutParams.height = 0
            liveSessionsHolder.adapter.markExpanded(position)
        }

        private fun expandSection(
            liveSessionsHolder: LiveSessionsHolder,
            position: Int,
        ) {
            showSection(liveSessionsHolder, position)
        }

        /**
         * Starts the full list screen with no extras.
         */
        private fun openAllSessions(binding: LiveSessionsHolder, v: View) {
            val intent = Intent(binding.activity, ViewAllLiveSessionsActivity::class.java)
            binding.activity.startActivity(intent)
        }
    }

    /**
     * Course-package section. It pages through the course query 25 at a time and keeps only
     * courses that bundle more than one course.
     */
    class PackageHolder(
        val activity: BaseActivity,
        private val adapter: TorvoBexAdapter2,
        val binding: ItemTorvobexCourseBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Like the other sections, each bind starts from the loading look and then decides from
         * the counters cached on the entry.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {
            val storeHomeEntity = torvoBexMain.storeHomeEntity
            binding.container.visibility = View.VISIBLE
            binding.list.visibility = View.GONE
            binding.shimmerLayout.root.visibility = View.VISIBLE

            val isDataFetching = Ref.BooleanRef()

            // The page size is reset to 25 on every bind, before any fetch uses it.
            torvoBexMain.LIMIT = 25

            val title = torvoBexMain.storeHomeEntity?.title

            // The section is compared by reference (===) to FeedSection.ALL_COURSES. This choice
            // drives the bottom button, the list orientation and the adapter's layout flag.
            val isAllCourses =
                torvoBexMain.storeHomeEntity?.storeSection === FeedSection.ALL_COURSES
            if (activity == null) return
            LayoutHelper.bindTitle(
                activity!!,

                title,
                storeHomeEntity?.titleIcon ?: R.drawable.ic_courses_label,
                binding.titleLayout
            )
            // The title icon is hidden only for a non-null entity that is not curated; a null
            // entity keeps the icon.
            if (storeHomeEntity != null && !storeHomeEntity.isGraphyCurated) {
                binding.titleLayout.titleIcon.visibility = View.GONE
            } else {
                binding.titleLayout.titleIcon.visibility = View.VISIBLE
            }
            binding.container.layoutParams =
                LayoutHelper.createTitleLayoutParams(activity!!,0, 0)
            // The title link routes through openViewAll, and the bottom button below reuses it
            // through triggerViewAll.
            binding.titleLayout.viewMore.setOnClickListener { v ->
                onViewAllClick(
                    title,
                    position,
                    torvoBexMain,
                    this,
                    storeHomeEntity,
                    v
                )
            }
            binding.titleLayout.viewMore.visibility = View.VISIBLE

            // The bottom "view more" button exists only in the all-courses variant.
            if (isAllCourses) {
                binding.viewMoreBtn.visibility = View.VISIBLE
            } else {
                binding.viewMoreBtn.visibility = View.GONE
            }
            binding.viewMoreBtn.setOnClickListener { v ->
                this.triggerViewAll(
                    this,
                    v
                )
            }

            // All-courses lists are vertical; other package strips are horizontal.
            val layoutManager: WrapContentLinearLayoutManager =
                WrapContentLinearLayoutManager(
                    activity!!,
                    if (isAllCourses) RecyclerView.VERTICAL
                    else RecyclerView.HORIZONTAL, false
                )
            if (activity == null) return
            val adapter = PackageItemAdapter(
                activity!!,
                storeHomeEntity?.itemList ?: ArrayList(),
                isAllCourses
            )
            binding.list.setLayoutManager(layoutManager)
            binding.list.setAdapter(adapter)
            binding.list.isNestedScrollingEnabled = false
            // Listeners are cleared before adding, so a recycled holder does not keep paging
            // listeners from earlier binds.
            binding.list.clearOnScrollListeners()

            // Pages only on rightward scroll (dx > 0), so vertical all-courses lists never page
            // from here. The next page is skipped while a fetch is pending or once itemList holds
            // at least TOTAL_ITEMS entries. Example: with TOTAL_ITEMS 60 and 25 items held, a
            // right scroll fetches the next page.
            binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dx > 0) { // scrolling right
                        if (isDataFetching.element) {
                            return
                        }
                        if ((storeHomeEntity?.itemList?.size ?: 0) >= torvoBexMain.TOTAL_ITEMS) {
                            return
                        }

                        isDataFetching.element = true
                        loadMore(
                            torvoBexMain,
                            this@PackageHolder,
                            adapter,
                            isDataFetching,
                            position

                        )
                        Log.d("asdf", "Scrolled Right")
                    }
                }
            })

            // Only the first bind of an entry fetches. Later binds rebuild the visibility from
            // TOTAL_ITEMS_PACKAGE, the running count of packages kept so far.
            if (!torvoBexMain.isDataListFetched) {
                torvoBexMain.isDataListFetched = true
                fetchPackages(torvoBexMain, this, adapter, isDataFetching, position)
                Log.d("asdf", "poooosssss--- $position")
            } else {
                Log.d("asdf", "poooosssss old--- $position")
                refreshViewMore(this, torvoBexMain.TOTAL_ITEMS_PACKAGE)
                // A positive package count shows the list. Otherwise the row collapses unless
                // TOTAL_ITEMS is exactly -1, in which case the shimmer stays.
                if (torvoBexMain.TOTAL_ITEMS_PACKAGE > 0) {
                    displayPackages(this, position)
                } else {
                    if (torvoBexMain.TOTAL_ITEMS != -1) {
                        hidePackages(this, position, true)
                    }
                }
            }


        }

        /**
         * Forwards the title-link click unchanged to openViewAll.
         */
        private fun onViewAllClick(
            title: String?,
            position: Int,
            torvoBexMain: TorvoBexMain,
            binding: PackageHolder,
            storeHomeEntity: StoreHomeEntity?,
            v: View,
        ) {
            openViewAll(title, position, torvoBexMain, binding, storeHomeEntity, v)
        }

        /**
         * Hides the container at zero height and records the position as collapsed. hasNoList does
         * not change what is done.
         */
        private fun hidePackages(
            holder: PackageHolder,
            position: Int,
            hasNoList: Boolean,
        ) {
            holder.binding.container.visibility = View.GONE
            holder.binding.container.layoutParams.height = 0
            holder.adapter.markExpanded(position)
        }

        /**
         * Shows the list through showPackageList, which also clears the collapsed mark.
         */
        private fun displayPackages(
            holder: PackageHolder,
            position: Int,
        ) {
            showPackageList(holder, position)
        }

        /**
         * View.callOnClick runs the title link's listener even while that link is GONE, so the
         * bottom button always reaches openViewAll.
         */
        private fun triggerViewAll(binding: PackageHolder, v: View) {
            val emulatedView = binding.binding.titleLayout.viewMore
            emulatedView.callOnClick()
        }

        /**
         * Logs the section click, including the current collapsed positions, then opens the course
         * view-all screen with the entity and the package flag set to true.
         */
        private fun openViewAll(
            title: String?,
            position: Int,
            torvoBexMain: TorvoBexMain,
            binding: PackageHolder,
            storeHomeEntity: StoreHomeEntity?,
            v: View,
        ) {

            AnalyticsTracker.instance.trackSectionClick(
                title,
                true,
                position,
                torvoBexMain.TOTAL_ITEMS,
                "other_categories",
                binding.adapter.expandedPositions
            )
            val intent = Intent(binding.activity, TorvoBexCourseViewAllActivity::class.java)
            intent.putExtra(ParamKeys.instance.storeHomeEntity, storeHomeEntity)
            intent.putExtra(ParamKeys.instance.packageViewAll, true)
            binding.activity.startActivity(intent)
        }

        /**
         * Forwards a scroll-triggered page request unchanged to fetchPackages.
         */
        private fun loadMore(
            torvoBexMain: TorvoBexMain,
            binding: PackageHolder,
            adapter: PackageItemAdapter,
            isDataFetching: Ref.BooleanRef,
            position: Int,
        ) {
            fetchPackages(torvoBexMain, binding, adapter, isDataFetching, position)
        }

        /**
         * Forwards to updateViewMoreVisibility with the package count.
         */
        private fun refreshViewMore(binding: PackageHolder, totalItems: Int) {
            updateViewMoreVisibility(binding, totalItems)
        }

        /**
         * Records the offset being requested in lastSkip and sends the course query with the
         * package flag set to true. There is no duplicate-offset guard here, so overlapping calls
         * can request the same page.
         */
        private fun fetchPackages(
            torvoBexMain: TorvoBexMain,
            binding: PackageHolder,
            adapter: PackageItemAdapter,
            isDataFetching: Ref.BooleanRef,
            position: Int,
        ) {
            torvoBexMain.lastSkip = torvoBexMain.SKIP

            StoreApi.fetchSubFilters(
                StoreApi.buildCourseQuery(
                    torvoBexMain.storeHomeEntity,
                    torvoBexMain.LIMIT,
                    torvoBexMain.SKIP,
                    true
                ),
                object : StoreApi.SubFilterCallback {
                    override fun onSuccess(resp: SubFilterResponse) {
                        if (binding.activity == null) return

                        // Keeps only entries whose coursesPackage has more than one course, so a
                        // page of 25 courses can yield anywhere from 0 to 25 packages.
                        val packages = Utility.toCachedBookEntities(
                            SessionManager.getInstance(binding.activity),
                            resp.subHome.data
                        ).filter { it.coursesPackage.size > 1 }

                        // SKIP advances by the full page size whatever the filter kept.
                        // TOTAL_ITEMS is the server's total for the course query, not a package
                        // count. Example: with LIMIT 25, a page holding 3 packages moves SKIP from
                        // 0 to 25 and adds 3 to TOTAL_ITEMS_PACKAGE.
                        torvoBexMain.SKIP += torvoBexMain.LIMIT
                        torvoBexMain.TOTAL_ITEMS = resp.subHome?.total ?: 0
                        torvoBexMain.TOTAL_ITEMS_PACKAGE += packages.size

                        adapter.appendItems(packages)

                        refreshViewMore(binding, torvoBexMain.TOTAL_ITEMS_PACKAGE)

                        // Visibility depends on the running package count, so a first page with no
                        // packages collapses the row even when more pages exist.
                        if (torvoBexMain.TOTAL_ITEMS_PACKAGE < 1) {
                            hidePackages(binding, position, true)
                        } else {
                            showPackageList(binding, position)
                        }
                        isDataFetching.element = false

                    }

                    // On error the fetched flag is cleared so the next bind retries, and the row
                    // is collapsed. SKIP is not advanced.
                    override fun onError(error: ErrorInfo?) {
                        torvoBexMain.isDataListFetched = false
                        hidePackages(binding, position, true)
                    }
                })

        }

        /**
         * Swaps the shimmer for the list, opens the container to wrap_content and removes the
         * collapsed mark for this position.
         */
        private fun showPackageList(
            binding: PackageHolder,
            position: Int,
        ) {
            binding.binding.list.visibility = View.VISIBLE
            binding.binding.shimmerLayout.root.visibility = View.GONE
            binding.binding.container.visibility = View.VISIBLE
            binding.binding.container.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            binding.adapter.removeExpanded(position)

        }

        /**
         * The title link shows only for more than one package. Example: 1 package hides it, 2 show
         * it.
         */
        private fun updateViewMoreVisibility(binding: PackageHolder, totalItems: Int) {
            if (totalItems > 1) {
                binding.binding.titleLayout.viewMore.visibility = View.VISIBLE
            } else {
                binding.binding.titleLayout.viewMore.visibility = View.GONE
            }
        }
    }

    /**
     * General course strip. It is horizontal for ordinary sections and vertical for the two
     * all-courses variants, with offset paging guarded by lastSkip.
     */
    class CourseHolder(
        val activity: BaseActivity,
        val adapter : TorvoBexAdapter2,
        val binding: ItemTorvobexCourseBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each bind resets the row to its loading look and recomputes the section flags on the
         * entry before using its cached counters.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {

            val storeHomeEntity = torvoBexMain.storeHomeEntity
            binding.container.visibility = View.VISIBLE
            binding.list.visibility = View.GONE
            binding.shimmerLayout.root.visibility = View.VISIBLE

            val isDataFetching = Ref.BooleanRef()
            val title = torvoBexMain.storeHomeEntity?.title
            // True for every section except CUSTOM_CURATED. It only feeds analytics and view-all
            // tracking, not paging. Calls written as loadMore(...) with arguments still resolve to
            // the member function, because this Boolean cannot be invoked.
            val loadMore = torvoBexMain.storeHomeEntity?.storeSection != FeedSection.CUSTOM_CURATED

            // Both flags are compared by reference (===) and stored on the entry. fetchCourses,
            // openViewAll and later binds read them from there.
            torvoBexMain.isAllCoursesSection =
                torvoBexMain.storeHomeEntity?.storeSection === FeedSection.ALL_COURSES
            torvoBexMain.isAllLessCoursesSection =
                torvoBexMain.storeHomeEntity?.storeSection === FeedSection.ALL_COURSES_LESS_COURSE

            // The all-courses variant is capped at 4 items per page.
            if (torvoBexMain.isAllCoursesSection) {
                torvoBexMain.LIMIT = 4
            }

            if (activity == null) return
            LayoutHelper.bindTitle(
                activity!!,

                title,
                storeHomeEntity?.titleIcon ?: R.drawable.ic_courses_label,
                binding.titleLayout
            )
            if (storeHomeEntity != null && !storeHomeEntity.isGraphyCurated) {
                binding.titleLayout.titleIcon.visibility = View.GONE
            } else {
                binding.titleLayout.titleIcon.visibility = View.VISIBLE
            }
            binding.container.layoutParams =
                LayoutHelper.createTitleLayoutParams(activity!!,0, 0)

            // The less-courses variant has no title row and takes 35dp of top padding instead.
            if (torvoBexMain.isAllLessCoursesSection) {
                binding.container.setPadding(
                    0,
                    GeneralUtils.dpToPixels(35f), 0, 0
                )
                binding.titleLayout.root.visibility = View.GONE
            } else {
                binding.titleLayout.root.visibility = View.VISIBLE
            }
            binding.titleLayout.viewMore.setOnClickListener { v ->
                onViewAllClick(
                    torvoBexMain,
                    this,
                    title,
                    loadMore,
                    position,
                    storeHomeEntity,
                    v
                )
            }
            // Hidden on every bind; refreshViewMore shows it again once TOTAL_ITEMS is above 1.
            binding.titleLayout.viewMore.visibility = View.GONE

            // In the all-courses variant the labelled bottom button fires the title link's
            // listener, which opens the category list screen.
            if (torvoBexMain.isAllCoursesSection) {
                binding.viewMoreBtn.text = activity!!.applicationLevel.getLocalizedString(
                    R.string.view_all_btn,
                    "view_all_btn"
                )
                binding.viewMoreBtn.visibility = View.VISIBLE
                binding.viewMoreBtn.setOnClickListener { v ->
                    this.triggerViewAll(this, v)
                }
            } else {
                binding.viewMoreBtn.visibility = View.GONE
            }

            val layoutManager = Ref.ObjectRef<WrapContentLinearLayoutManager>()
            layoutManager.element =
                WrapContentLinearLayoutManager(
                    activity!!,
                    if (torvoBexMain.isAllCoursesSection || torvoBexMain.isAllLessCoursesSection) RecyclerView.VERTICAL
                    else RecyclerView.HORIZONTAL, false
                )
            // The orientation label is "vertical" for both all-courses variants and "horizontal"
            // otherwise, since the let block returns "vertical". positionAnalytics reads
            // expandedPositions as it stands at bind time.
            val analyticsJson = AnalyticsTracker.instance.feedAnalyticsJson(
                "home_screen",
                title,
                loadMore,
                AnalyticsTracker.instance.positionAnalytics(position, adapter.expandedPositions),
                if (torvoBexMain.isAllCoursesSection || torvoBexMain.isAllLessCoursesSection) "horizontal".let { "vertical" } else "horizontal"
            )
            if (activity == null) return
            // Boxed so that fetchCourses can replace the adapter when the total is 1, and the
            // scroll listener then passes the replacement on later calls.
            val adapter = Ref.ObjectRef<BookListAdapter2>()
            adapter.element = BookListAdapter2(
                activity!!,
                storeHomeEntity?.itemList ?: ArrayList(),
                torvoBexMain.isAllCoursesSection || torvoBexMain.isAllLessCoursesSection,
                eventsJson = analyticsJson
            )
            binding.list.layoutManager = layoutManager.element
            binding.list.adapter = adapter.element
            binding.list.isNestedScrollingEnabled = false
            // Listeners are cleared before adding, so a recycled holder does not keep paging
            // listeners from earlier binds.
            binding.list.clearOnScrollListeners()
            binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                // Same paging rule as the package strip: right scroll only, nothing while a fetch
                // is pending, and nothing once itemList holds at least TOTAL_ITEMS entries.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    if (dx > 0) { // scrolling right
                        if (isDataFetching.element) {
                            return
                        }
                        if ((storeHomeEntity?.itemList?.size ?: 0) >= torvoBexMain.TOTAL_ITEMS) {
                            return
                        }

                        isDataFetching.element = true


                        loadMore(
                            torvoBexMain,
                            position,
                            this@CourseHolder,
                            adapter,
                            layoutManager,
                            title,
                            loadMore,
                            storeHomeEntity,
                            isDataFetching
                        )
                        Log.d("asdf", "Scrolled Right")
                    }
                }
            })

            // Only the first bind of an entry fetches. Later binds restore the title link and
            // visibility from the cached TOTAL_ITEMS; exactly -1 leaves the shimmer in place.
            if (!torvoBexMain.isDataListFetched) {
                torvoBexMain.isDataListFetched = true
                fetchCourses(
                    torvoBexMain, position, this,
                    adapter, layoutManager, title, loadMore,
                    storeHomeEntity, isDataFetching
                )
            } else {
                refreshViewMore(torvoBexMain, this, torvoBexMain.TOTAL_ITEMS)
                if (torvoBexMain.TOTAL_ITEMS > 0) {
                    displayCourses(this, position)
                } else {
                    if (torvoBexMain.TOTAL_ITEMS != -1) {
                        hideCourses(this, position, true)
                    }
                }
            }

        }

        /**
         * Forwards the title-link click unchanged to openViewAll.
         */
        private fun onViewAllClick(
            torvoBexMain: TorvoBexMain,
            binding: CourseHolder,
            title: String?,
            loadMore: Boolean,
            position: Int,
            storeHomeEntity: StoreHomeEntity?,
            v: View,
        ) {
            openViewAll(torvoBexMain, binding, title, loadMore, position, storeHomeEntity, v)
        }

        /**
         * Forwards a scroll-triggered page request unchanged to fetchCourses.
         */
        private fun loadMore(
            torvoBexMain: TorvoBexMain,
            position: Int,
            binding: CourseHolder,
            adapter: Ref.ObjectRef<BookListAdapter2>,
            layoutManager: Ref.ObjectRef<WrapContentLinearLayoutManager>,
            title: String?,
            loadMore: Boolean,
            storeHomeEntity: StoreHomeEntity?,
            isDataFetching: Ref.BooleanRef,
        ) {
            fetchCourses(
                torvoBexMain,
                position,
                binding,
                adapter,
                layoutManager,
                title,
                loadMore,
                storeHomeEntity,
                isDataFetching
            )
        }

        /**
         * Shows the list through showCourseList, which also clears the collapsed mark.
         */
        private fun displayCourses(binding: CourseHolder, position: Int) {
            showCourseList(binding, position)
        }

        /**
         * Forwards to updateViewMoreVisibility with the total passed in.
         */
        private fun refreshViewMore(torvoBexMain: TorvoBexMain, binding: CourseHolder, totalItems: Int) {
            updateViewMoreVisibility(torvoBexMain, binding, totalItems)
        }

        /**
         * Hides the container at zero height and records the position as collapsed. hasNoList does
         * not change what is done.
         */
        private fun hideCourses(holder: CourseHolder, position: Int, hasNoList: Boolean) {
            holder.binding.container.visibility = View.GONE
            holder.binding.container.layoutParams.height = 0
            holder.adapter.markExpanded(position)
        }

        private fun triggerViewAll(binding: CourseHolder, v: View) {
            // The bottom button runs the title link's listener, as in PackageHolder.
            binding.binding.titleLayout.viewMore.callOnClick()
        }

        /**
         * Has three outcomes. All-courses logs a view-all click and opens the category screen with
         * no extras. A live-sessions entry returns without starting anything. Any other entry logs
         * a section click and opens the course view-all screen with the entity attached.
         */
        private fun openViewAll(
            torvoBexMain: TorvoBexMain,
            binding: CourseHolder,
            title: String?,
            loadMore: Boolean,
            position: Int,
            storeHomeEntity: StoreHomeEntity?,
            v: View,
        ) {
            val intent: Intent? = if (torvoBexMain.isAllCoursesSection) {
                AnalyticsTracker.instance.trackViewAllClick(
                    "view_all_courses"
                )
                Intent(binding.activity, AllCategoryViewAllActivity::class.java)
            } else if (torvoBexMain.isLiveSessionsSection) {
                return
            } else {
                AnalyticsTracker.instance.trackSectionClick(
                    title,
                    loadMore,
                    position,
                    torvoBexMain.TOTAL_ITEMS,
                    "other_categories",
                    binding.adapter.expandedPositions
                )
                val intent = Intent(
                    binding.activity, TorvoBexCourseViewAllActivity::class.java
                )
                intent.putExtra(ParamKeys.instance.storeHomeEntity, storeHomeEntity)
                intent
            }
            binding.activity.startActivity(intent)
        }

        /**
         * Requests one page at the entry's current SKIP. It shows a loading row while the request
         * runs and appends the results to whichever adapter the box holds when the response
         * arrives.
         */
        private fun fetchCourses(
            torvoBexMain: TorvoBexMain,
            position: Int,
            binding: CourseHolder,
            adapter: Ref.ObjectRef<BookListAdapter2>,
            layoutManager: Ref.ObjectRef<WrapContentLinearLayoutManager>,
            title: String?,
            loadMore: Boolean,
            storeHomeEntity: StoreHomeEntity?,
            isDataFetching: Ref.BooleanRef,
        ) {

            // The page size drops to 4 for all-courses, and also for the adapter's last row.
            // Example: with 10 entries, position 9 uses LIMIT 4. The new limit persists on the
            // entry.
            if (torvoBexMain.isAllCoursesSection || (position == binding.adapter.items.size - 1)) {
                torvoBexMain.LIMIT = 4
            }

            val query = StoreApi.buildCourseQuery(
                torvoBexMain.storeHomeEntity,
                torvoBexMain.LIMIT,
                torvoBexMain.SKIP
            )

            // A page is requested at most once per offset unless the request fails. SKIP only
            // moves forward in onSuccess, so while a request is pending, or after a successful one
            // for this offset, a second call with the same SKIP returns here without a loading row
            // or a request.
            if (torvoBexMain.lastSkip == torvoBexMain.SKIP) {
                return
            }

            // The previous lastSkip is kept so onError can restore it and let the same offset be
            // requested again.
            val previousSkip = torvoBexMain.lastSkip
            torvoBexMain.lastSkip = torvoBexMain.SKIP

            // The loading row is removed in both onSuccess and onError.
            adapter.element?.addLoadingItem()

            val bookCallback: StoreApi.SubFilterCallback = object : StoreApi.SubFilterCallback {
                override fun onSuccess(response: SubFilterResponse) {
                    if (binding.activity == null) {
                        return
                    }
                    adapter.element?.removeLoadingItem()
                    // Example: with LIMIT 4 and SKIP 0, success moves SKIP to 4. The next scroll
                    // builds a query at skip 4, which differs from lastSkip 0, so that page is
                    // requested.
                    torvoBexMain.SKIP += torvoBexMain.LIMIT
                    // A null total counts as 0, which hides the row below.
                    torvoBexMain.TOTAL_ITEMS = response.subHome?.total ?: 0

                    // With exactly one course, the strip is rebuilt with a layout manager made
                    // from the activity alone and a new adapter in vertical mode whose analytics
                    // report "vertical". Both are attached before the page is appended.
                    if (torvoBexMain.TOTAL_ITEMS == 1) {
                        layoutManager.element = WrapContentLinearLayoutManager(
                            binding.activity
                        )
                        val analyticsJson = AnalyticsTracker.instance.feedAnalyticsJson(
                            "home_screen",
                            title,
                            loadMore,
                            AnalyticsTracker.instance.positionAnalytics(
                                position,
                                binding.adapter.expandedPositions
                            ),
                            "vertical"
                        )
                        if (binding.activity == null) return

                        adapter.element = BookListAdapter2(
                            binding.activity!!,
                            storeHomeEntity?.itemList ?: ArrayList(),
                            true,
                            eventsJson = analyticsJson
                        )
                        binding.binding.list.layoutManager = layoutManager.element
                        binding.binding.list.adapter = adapter.element
                    }
                    // Appends to the adapter currently in the box, so after the swap above the
                    // page goes into the new adapter.
                    adapter.element.appendItems(
                        Utility.toCachedBookEntities(
                            SessionManager.getInstance(
                                binding.activity
                            ),
                            response.subHome.data
                        )
                    )


                    // The title link follows the total: more than one course shows it.
                    refreshViewMore(torvoBexMain, binding, torvoBexMain.TOTAL_ITEMS)

                    if (torvoBexMain.TOTAL_ITEMS < 1) {
                        hideCourses(binding, position, true)
                    } else {
                        displayCourses(binding, position)
                    }
                    isDataFetching.element = false
                }

                // The fetched flag and lastSkip are rolled back so a later bind or scroll can
                // retry the same offset. SKIP was never advanced.
                override fun onError(error: ErrorInfo?) {
                    torvoBexMain.isDataListFetched = false
                    torvoBexMain.lastSkip = previousSkip
                    adapter.element?.removeLoadingItem()
                    hideCourses(binding, position, true)
                }
            }

            // Launch / execute
            StoreApi.fetchSubFilters(query, bookCallback)

        }

        /**
         * Swaps the shimmer for the list, opens the container to wrap_content and removes the
         * collapsed mark for this position.
         */
        private fun showCourseList(
            binding: CourseHolder,
            position: Int,
        ) {
            binding.binding.list.visibility = View.VISIBLE
            binding.binding.shimmerLayout.root.visibility = View.GONE
            binding.binding.container.setVisibility(View.VISIBLE)
            binding.binding.container.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT

            binding.adapter.removeExpanded(position)

        }

        /**
         * Also stores the decision on the entry as shouldShowViewMore. Example: a total of 1 hides
         * the link and stores false.
         */
        private fun updateViewMoreVisibility(torvoBexMain: TorvoBexMain, binding: CourseHolder, totalItems: Int) {
            Log.d("torvobex", "posssssss- ${torvoBexMain.TOTAL_ITEMS}")
            if (totalItems > 1) {
                torvoBexMain.shouldShowViewMore = true
                binding.binding.titleLayout.viewMore.visibility =
                    View.VISIBLE
            } else {
                torvoBexMain.shouldShowViewMore = false
                binding.binding.titleLayout.viewMore.visibility = View.GONE
            }
        }
    }

    /**
     * Horizontal strip of categories built straight from the entry's category list, with no
     * network fetch.
     */
    class CategoryHolder(
        val activity : BaseActivity,
        private val listener : StoreFragment2?,
        private val adapter: TorvoBexAdapter2,
        private val binding: ItemTorvobexCourseBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The data is already on the entry, so the list is shown and the shimmer hidden at once. A
         * null category list hides the whole root, while an empty list still shows the titled row.
         */
        fun bind(torvoBexMain: TorvoBexMain, position: Int) {
            binding.list.visibility = View.VISIBLE
            binding.shimmerLayout.root.visibility = View.GONE
            val categories = torvoBexMain.categories
            if (categories != null) {
                val layoutManager: WrapContentLinearLayoutManager =
                    WrapContentLinearLayoutManager(
                        activity!!,
                        RecyclerView.HORIZONTAL, false
                    )
                if (activity == null) return
                // The adapter gets a copy of the categories, so later changes to the entry's list
                // do not reach it.
                val adapter = TorvoBexCategoryItemAdapter(
                    activity!!,
                    ArrayList(categories!!),
                    torvoBexMain.cloudFrontDomain
                )

                LayoutHelper.bindTitle(
                    activity!!,
                    activity!!.applicationLevel.getLocalizedString(
                        R.string.all_categories_title_any_feed, "all_categories_title_any_feed"
                    ),
                    R.drawable.ic_torvobex_category,
                    binding.titleLayout
                )

                binding.titleLayout.viewMore.visibility = View.VISIBLE
                binding.titleLayout.viewMore.setOnClickListener(View.OnClickListener { v ->
                    openAllCategories(this, v)
                })
                binding.list.isNestedScrollingEnabled = false
                binding.container.layoutParams =
                    LayoutHelper.createTitleLayoutParams(activity!!,0, 0)
                binding.list.layoutManager = layoutManager
                binding.list.adapter = adapter
                binding.root.visibility = View.VISIBLE
            } else {
                binding.root.visibility = View.GONE
            }
        }

        /**
         * Logs the view-all click before opening the category screen with no extras.
         */
        private fun openAllCategories(binding: CategoryHolder, v: View) {
            AnalyticsTracker.instance.trackViewAllClick("view_all_categories")
            val intent = Intent(binding.activity, AllCategoryViewAllActivity::class.java)
            binding.activity.startActivity(intent)
        }
    }

    /**
     * Closing footer row whose content depends on an organisation option holding a JSON string.
     */
    class FooterHolder(
        private val activity: BaseActivity,
        private val binding: ItemTorvobexFooterBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * An absent or empty option uses the default footer. Otherwise the option is parsed with
         * org.json: malformed JSON or a missing "referrer" key throws JSONException out of bind.
         */
        fun bind() {
            val str = SessionManager.getInstance(activity).getOrganisationOptionString("graphy2Details")
            if (!str.isNullOrEmpty()) {
                val graphy2Object = JSONObject(str)
                val referrer = graphy2Object.getString("referrer")
                binding.imgProfilePic.visibility = View.VISIBLE
                ImagePicker.loadImage(
                    binding.imgProfilePic,
                    (graphy2Object.optString("profilepic", ""))!!,
                    R.drawable.default_avatar
                )
                binding.btnLaunchGraphy.text = activity.getString(R.string.follow_me_on_graphy)
                binding.trustText.text = activity.getString(R.string.watch_my_streans_on_graphy_app)

                // The referrer read above goes into the store link opened by this button.
                binding.btnLaunchGraphy.setOnClickListener { view ->
                    openPlayStore(referrer, this, view)
                }
            } else {
                // In the default branch the texts are not set, so the views keep whatever text
                // they already hold, and both click targets open the same web page.
                binding.imgProfilePic.visibility = View.GONE
                binding.btnLaunchGraphy.setOnClickListener { view -> openGraphyFromFollow(this, view) }
                binding.trustText.setOnClickListener { view -> openGraphyFromWatch(this, view) }
            }
        }

        /**
         * Tries the store app's market: URI first. When no app handles it, it falls back to the
         * equivalent https store page, and that second launch is not wrapped in a try.
         */
        private fun openPlayStore(referrer: String, holder: FooterHolder, view: View) {
            try {
                val marketUrl = "market://details?id=com.example.app&referrer=$referrer"
                holder.activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(marketUrl)
                    )
                )
            } catch (e: ActivityNotFoundException) {
                holder.activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.app&referrer=$referrer")
                    )
                )
            }
        }

        /**
         * Opens a fixed campaign URL through GeneralUtils.openUrl.
         */
        private fun openGraphyFromFollow(holder: FooterHolder, view: View) {
            val url =
                "https://www.vendor.example?utm_campaign=sample&utm_source=gc&utm_medium=home&utm_device=android"
            GeneralUtils.openUrl(holder.activity, url)
        }

        /**
         * Opens the same URL as the follow button, so both targets lead to one page.
         */
        private fun openGraphyFromWatch(holder: FooterHolder, view: View) {
            val url =
                "https://www.vendor.example?utm_campaign=sample&utm_source=gc&utm_medium=home&utm_device=android"
            GeneralUtils.openUrl(holder.activity, url)
        }
    }
}
