/*
 * Lists live sessions in pages of 12, switching between upcoming sessions sorted by start time
 * ascending and past ones sorted descending. loadSessions builds a query from page, pageSize and
 * isUpcoming and fetches it through StoreApi. Its callback advances page, updates hasMore and
 * appends data to the adapter. A scroll listener requests the next page near the bottom, while the
 * two chips and pull-to-refresh reset paging and reload with clearing. loadGeneration tags each
 * request so only the latest callback touches the shared paging state and views.
 */
package com.galridex.reader.home.livesessions

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.torvobex.LiveSessionsAdapter
import com.galridex.kautilya.reader.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionsListResponse
import databinding.ViewAllLiveSessionsBinding
import app.livesessions.LiveSessionQuery
import app.livesessions.PastSession
import app.livesessions.Filters
import app.livesessions.SortOrder
import app.network2.ErrorInfo
import app.util.GeneralUtils
import app.util.StoreApi

class ViewAllLiveSessionsActivity : BaseActivity() {
    private val tag = "ViewAllLiveSessionsActivity"

    lateinit var binding: ViewAllLiveSessionsBinding
    var adapter: LiveSessionsAdapter? = null
    private var pageSize = 12
    /**
     * page is the index of the next page to request; it starts at 0 and grows only after a
     * successful response.
     */
    var page = 0
    /**
     * isLoading and hasMore together gate the scroll trigger, and hasMore is cleared before a
     * request and set again from the response.
     */
    var isLoading = false
    /**
     * loadedCount adds the response total on each success and only decides between showing the
     * list and the empty state.
     */
    var loadedCount = 0
    var hasMore = false
    private var isUpcoming = true
    /**
     * loadGeneration is incremented on every loadSessions call, and any callback whose captured
     * number differs returns without doing anything.
     */
    private var loadGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ViewAllLiveSessionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        adjustShimmerHeight()
        setupRecyclerView()
        setupListeners()
    }

    private fun setupRecyclerView() {
        val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = LiveSessionsAdapter(this, ArrayList(), true, true)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        // The list scrolls inside scrollView, so the end-of-list check below is made on the scroll
        // view.
        binding.recyclerView.isNestedScrollingEnabled = false
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            val view = binding.scrollView.getChildAt(binding.scrollView.childCount - 1)
            // diff is the distance in pixels from the visible bottom to the end of the last child.
            // For example, a child bottom of 2400, height 1800 and scrollY 520 gives 80, which is
            // under 100 and triggers a load.
            val diff = view.bottom - (binding.scrollView.height + binding.scrollView.scrollY)

            if (diff < 100 && !isLoading && hasMore) {
                // hasMore is cleared first so further scroll events do not start a second request
                // for the same page.
                hasMore = false
                isLoading = true
                binding.progressBar.visibility = View.VISIBLE
                loadSessions(isUpcoming = isUpcoming)
            }
        }
        // The first load requests page 0 of upcoming sessions without clearing, since the adapter
        // starts empty.
        loadSessions(isUpcoming = isUpcoming)
    }

    private fun setupListeners() {
        binding.back.setOnClickListener { onBackPressed() }

        binding.upcomingChip.setOnClickListener { view ->
            if(!isUpcoming){
                // Paging is reset before switching to upcoming. clearExisting true makes the
                // success callback empty the adapter, so the old items stay visible until the new
                // page arrives.
                pageSize = 12
                page = 0
                loadedCount = 0
                hasMore = false
                isUpcoming = true
                loadSessions(true,isUpcoming)

                view.setBackgroundResource(R.drawable.bg_category_chip_selected)
                binding.upcomingLabel.setTextColor(getColor(com.paytm.pgsdk.R.color.white))

                binding.pastChip.setBackgroundResource(R.drawable.bg_category_chip_unselected)
                binding.pastLabel.setTextColor(getColor(R.color.colorNeutral30))
            }
        }

        binding.pastChip.setOnClickListener { view ->
            if(isUpcoming){
                // This is the same reset as the upcoming chip, but it switches to past sessions.
                pageSize = 12
                page = 0
                loadedCount = 0
                hasMore = false
                isUpcoming = false
                loadSessions(true,isUpcoming)

                view.setBackgroundResource(R.drawable.bg_category_chip_selected)
                binding.pastLabel.setTextColor(getColor(com.paytm.pgsdk.R.color.white))

                binding.upcomingChip.setBackgroundResource(R.drawable.bg_category_chip_unselected)
                binding.upcomingLabel.setTextColor(getColor(R.color.colorNeutral30))
            }
        }

        binding.swipeRefresh.setOnRefreshListener {
            // Refresh always returns to the upcoming tab, whichever chip was selected, and
            // restyles the chips to match.
            pageSize = 12
            page = 0
            loadedCount = 0
            hasMore = false
            isUpcoming = true
            loadSessions(true,isUpcoming)

            binding.upcomingChip.setBackgroundResource(R.drawable.bg_category_chip_selected)
            binding.upcomingLabel.setTextColor(getColor(com.paytm.pgsdk.R.color.white))

            binding.pastChip.setBackgroundResource(R.drawable.bg_category_chip_unselected)
            binding.pastLabel.setTextColor(getColor(R.color.colorNeutral30))
        }
    }

    fun loadSessions(clearExisting : Boolean = false,isUpcoming: Boolean = true) {

        val pastSessionList = ArrayList<PastSession>()
        // Upcoming sends a pastSessions EQUALS false filter, and past sends EQUALS true.
        val pastSessionData : PastSession = if(isUpcoming) {
            PastSession("EQUALS", false)
        } else {
            PastSession("EQUALS", true)
        }
        pastSessionList.add(pastSessionData)
        val pastSessionsFilter = Filters()
        pastSessionsFilter.pastSessions = pastSessionList;

        val sortOrder : SortOrder = if(isUpcoming) {
            SortOrder("startTime", "ascend")
        } else {
            SortOrder("startTime", "descend")
        }

        val query = LiveSessionQuery(
            filters = pastSessionsFilter,
            page = page,
            size = pageSize,
            sort = sortOrder
        )

        // The shimmer covers first-page loads, while later pages use the progressBar shown by the
        // scroll listener.
        if (page == 0) {
            binding.shimmer.root.visibility = View.VISIBLE
        }
        // Any newer call, such as a chip tap while a page is in flight, bumps loadGeneration, so
        // the older response is dropped.
        val generation = ++loadGeneration
        StoreApi.fetchLiveSessions(
            this@ViewAllLiveSessionsActivity.sessionUtility,
            query,
            object : StoreApi.LiveSessionsCallback {
                override fun onError(error: ErrorInfo?) {
                    if (generation != loadGeneration) return
                    isLoading = false
                    // When a later page fails, hasMore is restored so scrolling can retry it, and
                    // since page is unchanged the same page is requested again. A failed first
                    // page leaves hasMore false.
                    if (page > 0) hasMore = true
                    binding.swipeRefresh.isRefreshing = false
                    binding.shimmer.root.visibility = View.GONE
                    binding.progressBar.visibility = View.GONE
                }
                override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                    if (generation != loadGeneration) return
                    binding.swipeRefresh.isRefreshing = false
                    // Clearing happens here, just before appending, rather than when the reload
                    // starts.
                    if (clearExisting) adapter?.clearItems()
                    // page still holds the loaded page's index at this point, so the progress bar
                    // is hidden only for pages after the first.
                    if (page > 0)  binding.progressBar.visibility = View.GONE
                    isLoading = false
                    page++

                    liveSessionsListResponse.total?.let { total -> loadedCount += total }
                    // A null hasMore counts as no more pages.
                    hasMore = liveSessionsListResponse.hasMore == true
                    // Items are appended only when the running loadedCount is positive; at 0 the
                    // empty state is shown and no data is added.
                    if (loadedCount > 0) {
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.emptyState.visibility = View.GONE
                        liveSessionsListResponse.data?.let {
                            adapter?.appendItems(it)
                        }
                    } else {
                        binding.recyclerView.visibility = View.GONE
                        binding.emptyState.visibility = View.VISIBLE
                    }
                    binding.shimmer.root.visibility = View.GONE
                }
            }
        )
    }

    fun adjustShimmerHeight(){
        // The card image height is GeneralUtils.toTwoThirds applied to the screen width minus
        // 40dp. For example, a width of 1080 px at 3x density gives 1080 − 120 = 960 px as input,
        // and the result is set on all four shimmer cards.
        val plannedCardWidth = GeneralUtils.toTwoThirds(GeneralUtils.getScreenWidth(this).minus(GeneralUtils.dpToPx(this, 40f)))
        binding.shimmer.card1Binding.imageRoot.layoutParams.height = plannedCardWidth
        binding.shimmer.card2Binding.imageRoot.layoutParams.height = plannedCardWidth
        binding.shimmer.card3Binding.imageRoot.layoutParams.height = plannedCardWidth
        binding.shimmer.card4Binding.imageRoot.layoutParams.height = plannedCardWidth
    }
}
