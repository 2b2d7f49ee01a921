/*
 * Shows two lists of live sessions: a horizontal row of sessions happening now, and a vertical
 * list that pages through upcoming or past sessions as the scroll view nears its bottom.
 * onViewCreated sizes the shimmer cards, creates both adapters and starts the first loads, then
 * wires the chip and pull-to-refresh listeners. A chip click or refresh resets page, loadedCount
 * and hasMore, then calls loadSessions with isReset, which bumps loadGeneration so replies to
 * older requests are dropped. The scroll listener and the load callbacks share page, hasMore and
 * loading, and together these keep a second page request from starting while one is in flight.
 */
package app.livesessions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.torvobex.LiveSessionsAdapter
import app.network2.ErrorInfo
import app.ui.binding.MyLiveSessionsBinding
import app.util.GeneralUtils
import app.util.StoreApi
import com.galridex.kautilya.reader.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionsListResponse
import app.membership.BaseFragment
import java.util.ArrayList

class LiveSessionsFragment : BaseFragment() {
    private val TAG = "MyLiveSessionsFragment"
    lateinit var binding: MyLiveSessionsBinding

    /**
     * Both adapters stay null until setupRecyclerViews runs, which is why the callbacks reach them
     * through safe calls.
     */
    var happeningNowAdapter: LiveSessionsAdapter? = null
    var pastAdapter: LiveSessionsAdapter? = null

    /**
     * Set in onCreate and used only to resolve chip text colors.
     */
    private var activity: BaseActivity? = null
    /**
     * True means the upcoming chip is selected (pastSessions EQUALS false, sorted by startTime
     * ascending); false means past (EQUALS true, descending).
     */
    private var ascending = true
    /**
     * Zero-based index of the next page to request; it grows only on a successful reply, so a
     * failed page is asked for again.
     */
    var page = 0
    private var pageSize = 12
    /**
     * Adds up the total of each successful reply and decides between the list and the empty state;
     * a first reply with total 0 leaves it at 0 and shows the empty state.
     */
    var loadedCount = 0
    /**
     * Copied from the last successful reply; the scroll listener clears it before requesting, so
     * further scroll events cannot queue another page.
     */
    var hasMore = false
    /**
     * True from a scroll-triggered request until its callback runs.
     */
    var loading = false
    /**
     * Bumped by each reset load. A response from an earlier generation is ignored.
     */
    private var loadGeneration = 0


    companion object LiveSessionsCompanion {

    }

    /**
     * Always asks for page 0 with 20 items and the condition happeningNow EQUALS true. A refresh
     * clears the adapter before appending so items are not shown twice, and both outcomes stop the
     * refresh spinner.
     */
    private fun fetchHappeningNow(isRefresh: Boolean) {
        val filters = Filters2()

        val happeningNowList = ArrayList<HappeningNow>()
        happeningNowList.add(HappeningNow("EQUALS",true))
        filters.happeningNow = happeningNowList

        val query = LiveSessionQuery(filters = filters, page = 0, pageSize = 20)

        StoreApi.fetchLibraryLiveSessions(query,object : StoreApi.LiveSessionsCallback{
            override fun onError(error: ErrorInfo?) {
                binding.refreshLayout.isRefreshing = false
            }

            override fun onSuccess(response: LiveSessionsListResponse) {
                binding.refreshLayout.isRefreshing = false
                if(isRefresh) {
                    happeningNowAdapter?.clearItems()
                }
                // A positive total shows the row and appends data when it is non-null; otherwise
                // the row is hidden and its empty state is shown.
                if(response.total!! > 0) {
                    binding.happeningNowList.visibility = View.VISIBLE
                    binding.happeningNowEmptyState.visibility = View.GONE
                    response.data?.let { happeningNowAdapter?.appendItems(it) }
                } else {
                    binding.happeningNowList.visibility = View.GONE
                    binding.happeningNowEmptyState.visibility = View.VISIBLE
                }
            }
        } )
    }


    /**
     * Builds one page request from the current page and pageSize, so callers must reset those
     * fields before calling it with isReset.
     */
    fun loadSessions(isReset: Boolean = false,
                         ascending: Boolean = true) {
            val filters = Filters()
            val pastSessionsList = ArrayList<PastSession>()
            val pastSession: PastSession
            val sort: SortOrder

            // The chip direction picks both the filter and the sort together, so upcoming and past
            // never mix orderings.
            if (ascending) {
                pastSession = PastSession("EQUALS", false)
                sort = SortOrder("startTime", "ascend")
            } else {
                pastSession = PastSession("EQUALS", true)
                sort = SortOrder("startTime", "descend")
            }

            pastSessionsList.add(pastSession)
            filters.pastSessions = pastSessionsList

            // Bumping the generation before sending the request means any reply still pending from
            // an earlier load no longer matches.
            if (isReset) {
                loadGeneration++
                // A page load still in flight is ignored, so its footer goes with it.
                binding.footerProgressBar.visibility = View.GONE
            }
            // Captured per call; for example, a page request made at generation 1 that answers
            // after a chip click moved it to 2 returns without touching any state.
            val generation = loadGeneration

            val query = LiveSessionQuery(
                filters = filters,
                page = page,
                pageSize = pageSize,
                sort = sort
            )
            // The shimmer is shown for every load, including follow-up pages, and is hidden again
            // in both callbacks.
            binding.shimmerLayout.root.visibility = View.VISIBLE

            StoreApi.fetchLibraryLiveSessions(
                query,
                object : StoreApi.LiveSessionsCallback {
                    override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                        if (generation != loadGeneration) return
                        binding.refreshLayout.isRefreshing = false

                        // Clearing only on a reset reply keeps the old list on screen until new
                        // data arrives.
                        if (isReset) {
                            pastAdapter?.clearItems()
                        }

                        // page has not been incremented yet here, so a value above 0 marks a
                        // follow-up page, whose footer the scroll listener had shown.
                        if (page > 0) {
                            binding.footerProgressBar.visibility = View.GONE
                        }

                        loading = false
                        // Incremented after use, so the first reply moves page from 0 to 1 and the
                        // next scroll asks for page 1.
                        page++
                        loadedCount += liveSessionsListResponse.total ?: 0
                        // A null hasMore counts as false, which stops further paging.
                        hasMore = liveSessionsListResponse.hasMore == true

                        if (loadedCount > 0) {
                            binding.list.visibility = View.VISIBLE
                            binding.emptyState.visibility = View.GONE
                            liveSessionsListResponse.data?.let { pastAdapter?.appendItems(it) }

                        } else {
                            binding.list.visibility = View.GONE
                            binding.emptyState.visibility = View.VISIBLE
                        }
                        binding.shimmerLayout.root.visibility = View.GONE
                    }

                    override fun onError(error: ErrorInfo?) {
                        if (generation != loadGeneration) return
                        loading = false
                        // A failed follow-up page restores hasMore so the next scroll near the
                        // bottom retries the same page; a failed first page leaves paging off.
                        if (page > 0) hasMore = true
                        binding.refreshLayout.isRefreshing = false

                        binding.shimmerLayout.root.visibility = View.GONE
                        binding.footerProgressBar.visibility = View.GONE
                    }
                },
            )
    }


    /**
     * Both lists have nested scrolling turned off, so the outer scroll view scrolls them and its
     * listener drives paging.
     */
    private fun setupRecyclerViews() {
        // happening now
        val happeningNowLayoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        happeningNowAdapter = LiveSessionsAdapter(getActivity() as BaseActivity, arrayListOf(), false, false, true)
        with(binding.happeningNowList) {
            layoutManager = happeningNowLayoutManager
            adapter = happeningNowAdapter
        }
        binding.happeningNowList.isNestedScrollingEnabled = false
        // Not a refresh, so nothing is cleared before the first items arrive.
        fetchHappeningNow(false)

        //past
        val layoutManager = WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        pastAdapter = LiveSessionsAdapter(getActivity() as BaseActivity, arrayListOf(), true, false, true)
        with(binding.list) {
            this.layoutManager = layoutManager
            adapter = pastAdapter
        }
        binding.list.isNestedScrollingEnabled = false

        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            val scrollView = binding.scrollView
            // Distance from the bottom of the last child to the bottom of the visible area; with
            // content bottom 3000, height 1800 and scrollY 1150 it is 50, under the 100 px
            // threshold, so a page loads.
            val contentHeight = scrollView.getChildAt(scrollView.childCount - 1).bottom
            val totalScrollHeight = contentHeight - (scrollView.height + scrollView.scrollY)
            val thresholdPx = 100

            if (totalScrollHeight < thresholdPx) {
                if (!loading && hasMore) {
                    // Both flags change before the request so the next scroll events, which keep
                    // firing, do not start a duplicate load.
                    hasMore = false
                    loading = true
                    binding.footerProgressBar.visibility = View.VISIBLE
                    loadSessions(false, ascending)
                }
            }
        }
        // First load of the vertical list, with page 0 and the upcoming direction.
        loadSessions(false, ascending)

    }

    private fun setupListeners() {
        binding.upcomingChipLayout.setOnClickListener {
                // Clicking the chip that is already selected does nothing, so its list is not
                // reloaded.
                if (ascending) return@setOnClickListener
                // Paging fields are reset before loadSessions because the query reads page and
                // pageSize at call time.
                pageSize = 12
                page = 0
                loadedCount = 0
                ascending = true
                hasMore = false
                loadSessions(true, ascending)
                it.setBackgroundResource(R.drawable.bg_category_chip_selected)
                activity?.apply {
                    binding.upcomingTitle.setTextColor(this.getColor(com.paytm.pgsdk.R.color.white))
                }
                binding.pastChipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
                activity?.apply {
                    binding.pastTitle.setTextColor(this.getColor(R.color.colorNeutral30))
                }
            }
        binding.pastChipLayout.setOnClickListener {
            // Acts only when upcoming is selected, mirroring the early return of the upcoming
            // chip.
            if (ascending) {
                pageSize = 12
                page = 0
                loadedCount = 0
                ascending = false
                hasMore = false
                loadSessions(true, ascending)
                it.setBackgroundResource(R.drawable.bg_category_chip_selected)
                activity?.apply {
                    binding.pastTitle.setTextColor(this.getColor(com.paytm.pgsdk.R.color.white))
                }
                binding.upcomingChipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
                activity?.apply {
                    binding.upcomingTitle.setTextColor(this.getColor(R.color.colorNeutral30))
                }
            }
        }
        // A refresh reloads the happening-now row and always returns to the upcoming chip,
        // whichever chip was selected.
        binding.refreshLayout.setOnRefreshListener {
            fetchHappeningNow(true)
            pageSize = 12
            page = 0
            ascending = true
            hasMore = false
            loadedCount = 0
            loadSessions(true, ascending)
            binding.upcomingChipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
            activity?.apply {
                binding.upcomingTitle.setTextColor(this.getColor(com.paytm.pgsdk.R.color.white))
            }
            binding.pastChipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
            activity?.apply {
                binding.pastTitle.setTextColor(this.getColor(R.color.colorNeutral30))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host activity is not a BaseActivity.
        activity = getActivity() as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MyLiveSessionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Sets each of the four shimmer placeholder images to a height that GeneralUtils.toTwoThirds
     * derives from the screen width less 80 dp.
     */
    fun adjustCardHeights() {
        val screenWidth = GeneralUtils.getScreenWidth(requireActivity())
        val contentWidth = screenWidth - GeneralUtils.dpToPx(requireActivity(), 80f)
        val cardHeight = GeneralUtils.toTwoThirds(contentWidth)


        binding.shimmerLayout.card1Binding.imageRoot.layoutParams.height = cardHeight
        binding.shimmerLayout.card2Binding.imageRoot.layoutParams.height = cardHeight
        binding.shimmerLayout.card3Binding.imageRoot.layoutParams.height = cardHeight
        binding.shimmerLayout.card4Binding.imageRoot.layoutParams.height = cardHeight

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Card sizes are set first, then the adapters and first loads, then the listeners that reset
     * and reload them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustCardHeights()
        setupRecyclerViews()
        setupListeners()
    }
}
