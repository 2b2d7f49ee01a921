/*
 * Builds the store tab: a header with profile, search and notification buttons, an auto-scrolling
 * offers pager with dot indicators, a search field with live suggestions, and a child fragment in
 * frame_container. onViewCreated wires these in order: listeners, search, offers, then the course
 * list. Picking a suggestion swaps the course list for SearchResultsFragment and hides the offers,
 * and closing search restores the header and reloads the course list. The handler, autoScrollTask,
 * currentPage and pendingPage are shared: setupOffers and onResume post the task, onPause removes
 * it, and pendingPage lets setupOffers return the pager to the page reached last.
 */
package app.membership

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.card.MaterialCardView
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.activity.SearchActivity
import com.galridex.reader.home.activities.HomeActivity
import app.fragments.CourseFilterFragment
import app.fragments.SearchResultsFragment
import app.fragments.StoreCoursesFragment
import app.adapters.OffersPagerAdapter
import app.ids.ViewIds
import app.network2.ApiClient
import app.network2.ApiService
import app.util.Utility
import app.util.GeneralUtils
import app.util.SessionManager
import app.home.HomeTab
import app.search.SearchResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONException

class StoreFragment : BaseFragment() {

    private val logTag = "StoreFragment"
    private val handler = Handler()
    /**
     * Index that the next auto-scroll run moves to. pendingPage keeps the same value so
     * setupOffers can restore the position after rebuilding the pager.
     */
    private var currentPage = 0
    private var pendingPage = 0
    private var searchAdapter: ArrayAdapter<String>? = null
    private var offersAdapter: OffersPagerAdapter? = null
    /**
     * Pixel height applied to offer_container, chosen by orientation in setupOffers.
     */
    private var offerHeight = 0

    companion object {
        fun newInstance() = StoreFragment()
    }

    // Advances the offers pager every 4 seconds until it runs past the last page
    private val autoScrollTask = object : Runnable {
        // The isAdded check comes first because requireActivity throws once the fragment is
        // detached. With 3 offers, the runs move to items 0, 1, 2 and 3, and each run reposts
        // itself after 4 seconds. The run that finds currentPage at 4 does not repost, so
        // scrolling ends. With a single offer, the task neither scrolls nor reposts.
        override fun run() {
            if (!isAdded || requireActivity().isFinishing) return
            if (offersAdapter!!.count > 1) {
                if (currentPage > offersAdapter!!.count) {
                    handler.removeCallbacks(this)
                } else {
                    requireView().findViewById<ViewPager>(ViewIds.store_offers_pager)
                        .setCurrentItem(currentPage, true)
                    handler.postDelayed(this, 4000)
                    currentPage++
                    pendingPage = currentPage
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store_old, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        setupSearch()
        setupOffers()
        loadCourseFragment()
    }

    /**
     * The profile card casts the host to HomeActivity to open its left drawer, so a click there
     * throws if the fragment is hosted by any other activity.
     */
    private fun bindClickListeners() {

        // Menu
        requireView().findViewById<MaterialCardView>(ViewIds.card_profile_pic).setOnClickListener {
            (activity as HomeActivity)
                .findViewById<DrawerLayout>(ViewIds.drawer_layout)
                .openDrawer(Gravity.LEFT)
        }

        // Search
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_search).setOnClickListener {
            startActivity(Intent(requireActivity(), SearchActivity::class.java))
        }

        // Close search
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_close_new).setOnClickListener {
            // Closing search clears the query, brings back the header buttons, and hides the
            // search frame and the keyboard. It then reloads the course list, which also shows the
            // offers again.
            requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search).setText("")
            requireView().findViewById<AppCompatImageButton>(ViewIds.ib_notifications).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageButton>(ViewIds.ib_search).visibility = View.VISIBLE
            requireView().findViewById<MaterialCardView>(ViewIds.card_profile_pic).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(ViewIds.frame_search).visibility = View.GONE
            hideKeyboard()
            loadCourseFragment()
        }

        // Notifications
        requireView().findViewById<AppCompatImageButton>(ViewIds.ib_notifications).setOnClickListener {
            // NotificationActivity opens only when promptLoginForTab returns false. Otherwise this
            // click does nothing further.
            if (!GeneralUtils.promptLoginForTab(requireActivity(), HomeTab.STORE.name, getString(R.string.login_notification_alert))) {
                val i = Intent(requireActivity(), NotificationActivity::class.java)
                startActivity(i)
            }
        }
    }

    fun setupSearch() {
        // The adapter starts empty, and fetchSuggestions fills it from network responses. Each
        // entry renders into autoCompleteItem of item_course_search.
        searchAdapter = ArrayAdapter(
            requireContext(),
            R.layout.item_course_search,
            R.id.autoCompleteItem,
            mutableListOf()
        )

        requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search).apply {
            // A threshold of 1 lets the dropdown appear from the first typed character.
            threshold = 1
            setAdapter(searchAdapter)

            setOnItemClickListener { _, _, pos, _ ->
                hideKeyboard()
                val fragment = SearchResultsFragment()
                val bundle = Bundle().apply {
                    putString("ITEM_TYPE", "courses")
                    putBoolean("IS_SEARCH", true)
                    // The query is the text of the tapped suggestion. It is read from the adapter
                    // at the clicked position before the adapter is cleared below.
                    putString("SEARCH_QUERY", searchAdapter?.getItem(pos).toString())
                }
                fragment.arguments = bundle
                childFragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit()
                searchAdapter?.clear()
                // The offers stay hidden until loadCourseFragment shows them again, as the
                // close-search button does.
                requireView().findViewById<FrameLayout>(ViewIds.offer_container).visibility = View.GONE
            }

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every change issues its own request, and only a response for the text still
                    // in the field replaces the list.
                    s?.let { fetchSuggestions(it.toString()) }
                }
            })
        }
    }

    fun setupOffers() {
        // Removing any pending run first keeps a repeated call from starting a second auto-scroll
        // chain alongside the first.
        handler.removeCallbacks(autoScrollTask)

        // A null or zero-length offers result hides the container and returns, so no adapter,
        // indicators or auto-scroll are set up.
        val offers = Utility.getOfferFields(SessionManager.getInstance(context))?.takeIf { it.length() != 0 } ?: run {
            requireView().findViewById<FrameLayout>(ViewIds.offer_container).visibility = View.GONE
            return
        }

        requireView().findViewById<FrameLayout>(ViewIds.offer_container).visibility = View.VISIBLE

        val dm = resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels

        // Portrait uses a height of 260 and passes 1 to the adapter. Landscape uses 220 and passes
        // height over width; for example, a 1920 by 1080 landscape screen gives 1080 / 1920 =
        // 0.5625.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            offerHeight = Utility.dimenToPx(resources, 260f).toInt()
            offersAdapter = OffersPagerAdapter(
                (activity as AppCompatActivity).supportFragmentManager,
                requireContext(),
                1f
            )
        } else {
            offerHeight = Utility.dimenToPx(resources, 220f).toInt()
            offersAdapter = OffersPagerAdapter(
                (activity as AppCompatActivity).supportFragmentManager,
                requireContext(),
                screenHeight.toFloat() / screenWidth.toFloat()
            )
        }

        requireView().findViewById<ViewPager>(ViewIds.store_offers_pager).adapter = offersAdapter
        try {
            if (offersAdapter!!.count > 0) {
                // Setting the offscreen limit to the page count keeps every offer page alive while
                // auto-scroll cycles through them.
                requireView().findViewById<ViewPager>(ViewIds.store_offers_pager)
                    .offscreenPageLimit = offersAdapter!!.count
                // Indicators and auto-scroll start only when there is at least one offer.
                // setupPageIndicators reads dots[0], which would not exist with zero offers.
                setupPageIndicators()
                handler.postDelayed(autoScrollTask, 4000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set height
        val params = requireView().findViewById<FrameLayout>(ViewIds.offer_container).layoutParams as CollapsingToolbarLayout.LayoutParams
        // The cast above requires offer_container to sit directly in a CollapsingToolbarLayout;
        // any other parent makes it throw ClassCastException. The height is set even if the block
        // above threw.
        params.height = offerHeight
        requireView().findViewById<FrameLayout>(ViewIds.offer_container).layoutParams = params

        // pendingPage returns the pager to the page that auto-scroll reached, since a new adapter
        // starts at item 0.
        requireView().findViewById<ViewPager>(ViewIds.store_offers_pager).setCurrentItem(pendingPage)
    }

    private fun setupPageIndicators() {
        // Old dots are removed first so a repeated call does not stack a second set.
        requireView().findViewById<LinearLayout>(ViewIds.viewPagerCountDots).removeAllViews()
        val size = offersAdapter!!.count
        val dots = arrayOfNulls<ImageView>(size)
        for (i in 0 until size) {
            dots[i] = ImageView(requireContext()).apply {
                setImageDrawable(resources.getDrawable(R.drawable.nonselecteditem_dot))
            }
            requireView().findViewById<LinearLayout>(ViewIds.viewPagerCountDots).addView(
                dots[i],
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // These margins are 4 raw pixels on each side, not density-scaled values.
                    setMargins(4, 0, 4, 0)
                }
            )
        }
        dots[0]?.setImageDrawable(resources.getDrawable(R.drawable.selecteditem_dot))

        requireView().findViewById<ViewPager>(ViewIds.store_offers_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Every dot is reset before the selected one is marked, so exactly one dot shows
                // as selected. position indexes dots directly, which holds as long as it stays
                // below the captured size.
                override fun onPageSelected(position: Int) {
                    for (i in 0 until size) {
                        dots[i]!!.setImageDrawable(resources.getDrawable(R.drawable.nonselecteditem_dot))
                    }
                    dots[position]!!.setImageDrawable(resources.getDrawable(R.drawable.selecteditem_dot))
                }

                override fun onPageScrollStateChanged(state: Int) {}
            }
        )
    }

    private fun loadCourseFragment() {
        // Showing offer_container here undoes the hiding done when a search suggestion was picked.
        requireView().findViewById<FrameLayout>(ViewIds.offer_container).visibility = View.VISIBLE
        val sessionManager = SessionManager.getInstance(requireActivity())

        try {
            // A missing androidOptions object, or a storeFilters value that is not an array,
            // throws JSONException. The exception is caught below, and then no child fragment is
            // placed.
            val androidOptions = sessionManager.organisationResponse.getJSONObject("androidOptions")
            val themes = androidOptions.optString("storeTheme", "")
            val fragment: Fragment = when {
                // A storeTheme matched against "filterview" ignoring case, or a non-empty storeFilters
                // array, selects CourseFilterFragment. Otherwise StoreCoursesFragment is shown.
                themes.equals("filterview", true) -> CourseFilterFragment()
                androidOptions.has("storeFilters") && androidOptions.getJSONArray("storeFilters").length() > 0 -> CourseFilterFragment()
                else -> StoreCoursesFragment()
            }

            // Whichever fragment is chosen receives ITEM_TYPE courses, the same value that search
            // results get.
            val bundle = Bundle().apply { putString("ITEM_TYPE", "courses") }
            fragment.arguments = bundle

            childFragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commit()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun hideKeyboard() {
        val searchField = requireView().findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)
        // Focus moves to the search field so that its window token is the one used to hide the
        // soft keyboard.
        searchField.requestFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchField.windowToken, 0)
    }

    private fun updateNotificationBadge() {
        val count = mSessionUtility.notificationCount
        // The badge is hidden first and shown only for a positive count. A count of 7 shows the
        // text 7, while 0 or less leaves the badge hidden.
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).visibility = View.GONE
        if (count > 0) {
            requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).apply {
                visibility = View.VISIBLE
                text = String.format("%d", count)
            }
        } else requireView().findViewById<AppCompatTextView>(ViewIds.txt_notification_count).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume: ")
        hideKeyboard()
        updateNotificationBadge()
        // The task is removed before reposting, so resuming never leaves two chains running. A
        // null adapter counts as 0 offers and posts nothing.
        handler.removeCallbacks(autoScrollTask)
        if ((offersAdapter?.count ?: 0) > 0) {
            handler.postDelayed(autoScrollTask, 4000)
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(logTag, "onPause: ")
        // This stops auto-scroll while off screen. onResume reposts it when offers are shown.
        handler.removeCallbacks(autoScrollTask)
    }

    fun fetchSuggestions(text: String) {
        // A new service is created for each request, which means once per text change.
        val service = ApiClient.getClient().create(ApiService::class.java)
        val call = service.searchCourses(query = text, type = "courses")

        call.enqueue(object : Callback<SearchResponse> {
            // Failures are ignored, so the previous suggestions stay in place.
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {}

            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                val currentText = view?.findViewById<AppCompatAutoCompleteTextView>(ViewIds.actv_search)?.text?.toString()
                // A response is used only if the field still holds the text it was requested for.
                // For example, typing ab then abc discards a late reply for ab. A destroyed view
                // gives null here, which never equals text, so that reply is dropped too.
                if (currentText != text) return
                val suggestions = mutableListOf<String>()
                // Entries without a title are skipped. If response.body() is null, the list is simply
                // cleared.
                response.body()?.forEach { item ->
                    item.title?.let { suggestions.add(it) }
                }

                // notifyDataSetChanged after addAll makes the dropdown show the new list.
                searchAdapter?.clear()
                searchAdapter?.addAll(suggestions)
                searchAdapter?.notifyDataSetChanged()
            }
        })
    }
}
