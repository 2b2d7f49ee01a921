/*
 * Shows a single category feed row above a book list that grows page by page inside one scroll
 * view. onCreate wires the back button, submits the category row, then builds the empty book
 * adapter and sends the first request. Each scroll change calls checkLoadMore, which asks for the
 * next page while no request is pending and fewer books are loaded than the server's total. The
 * scroll listener and the StoreApi callbacks share offset, totalCount and loading: a successful
 * page advances offset and appends books, and a failure only clears the pending state.
 */
package com.galridex.reader.home.torvobex

import android.os.Bundle
import android.view.View
import app.torvobex.TorvoBexAdapter
import app.torvobex.BookListAdapter2
import app.torvobex.FeedItemType
import app.torvobex.LayoutHelper
import com.galridex.kautilya.reader.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.TorvoBexMain
import com.galridex.reader.models.SubFilterResponse
import app.ui.binding.AllCategoryViewAllBinding
import app.network2.ErrorInfo
import app.util.AnalyticsTracker
import app.util.SessionManager
import app.util.StoreApi
import app.util.Utility.toCachedBookEntities

class AllCategoryViewAllActivity : BaseActivity() {

    lateinit var binding: AllCategoryViewAllBinding
    private lateinit var layoutManager: WrapContentLinearLayoutManager
    private lateinit var categoryAdapter: TorvoBexAdapter

    /**
     * Five books per request; offset grows by this after each successful page, so it is also the
     * offset of the next page to fetch.
     */
    var pageSize = 5
        private set
    var offset = 0
    /**
     * Server total from the last successful response; it stays 0 until the first page arrives,
     * which keeps checkLoadMore from firing before then.
     */
    var totalCount = 0
    var bookAdapter: BookListAdapter2? = null
        private set
    private val feedItems = arrayListOf<TorvoBexMain>()
    /**
     * Set by checkLoadMore and cleared by both callbacks; the first request from setupBookList
     * does not set it.
     */
    var loading = false
    private val logTag = "AllCategoryViewAllActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AllCategoryViewAllBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupClickListeners()
        setupCategoryAdapter()
        setupBookList()
    }

    private fun setupCategoryAdapter() {
        val data = arrayListOf(
            TorvoBexMain(
                type = FeedItemType.CATEGORY.routeName,
                homeEntity = StoreApi.createStoreHomeEntity(
                    title = mApp.getLocalizedString(R.string.all_categories_title_any_feed, "all_categories_title_any_feed"),
                )
            )
        )

        layoutManager = WrapContentLinearLayoutManager(this)
        categoryAdapter = TorvoBexAdapter(this)

        binding.categoryRecycler.apply {
            layoutManager = this@AllCategoryViewAllActivity.layoutManager
            itemAnimator = null
            adapter = categoryAdapter
            isNestedScrollingEnabled = false
        }

        categoryAdapter.submitList(data)
        feedItems.addAll(data)
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setupBookList() {
        val data = arrayListOf(TorvoBexMain(
            type = FeedItemType.CATEGORY.routeName,
            homeEntity = StoreApi.createStoreHomeEntity(title = mApp.getLocalizedString(
                R.string.all_categories_title_any_feed,
                "all_categories_title_any_feed"
            ),
            )
        ))

        val linearLayoutManager = WrapContentLinearLayoutManager(this)
        val pageJson = AnalyticsTracker.buildPageEvent("category_page", "All categories", false, 2, "vertical")
        // The adapter starts empty; pages are appended through addBooks, and a bottom loader row
        // is toggled with showLoader and removeLoader.
        bookAdapter = BookListAdapter2(this, arrayListOf(), true, true, pageJson)

        binding.bookRecycler.apply {
            layoutManager = linearLayoutManager
            itemAnimator = null
            adapter = bookAdapter
            isNestedScrollingEnabled = false
        }

        LayoutHelper.bindTitle(
            this,
            mApp.getLocalizedString(
                R.string.all_courses_title_any_feed,
                "all_courses_title_any_feed"
            ), R.drawable.ic_torvobex_available_free,
            binding.titleLayout
        )

        // Both recyclers have nested scrolling turned off, so the outer scroll view's position
        // decides when the next page is requested.
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            checkLoadMore(this)
        }

        loadBooks()
    }


    private fun checkLoadMore(activity: AllCategoryViewAllActivity) {
        activity.binding.scrollView.apply {
            val child = getChildAt(childCount - 1)
            // Pixels of content below the visible bottom, e.g. child bottom 2000, height 1200 and
            // scrollY 750 give 50, which is under the 100 px threshold.
            val diff = child.bottom - (height + scrollY)

            val hasMore = (bookAdapter?.bookItems?.size ?: 0) < totalCount

            // Fires within 100 px of the end. loading is set before the request and cleared when
            // it completes, so repeated scroll events do not send duplicate requests.
            if (diff < 100 && !loading && hasMore) {
                loading = true

                // show loader
                bookAdapter?.showLoader()

                // load more
                loadBooks()
            }
        }
    }

    fun loadBooks() {
        val firrebaseEventData = hashMapOf<String, Any>()

        val query = StoreApi.buildCourseQuery(
            StoreApi.createStoreHomeEntity(
                title = mApp.getLocalizedString(
                    R.string.all_courses_title_any_feed,
                    "all_courses_title_any_feed"
                )
            ),
            pageSize,
            offset
        )

        val callback = object : StoreApi.SubFilterCallback {
            override fun onSuccess(response: SubFilterResponse) {
                // In this class only checkLoadMore shows the loader, and it needs totalCount from
                // an earlier response, by which time offset is above 0.
                if (offset > 0) {
                    bookAdapter?.removeLoader()
                }

                // The title row is made visible only here; the error path hides the shimmer but
                // leaves the title as it was.
                binding.titleLayout.root.visibility = View.VISIBLE
                binding.shimmerLayout.root.visibility = View.GONE
                loading = false
                // With pageSize 5 the offsets run 0, 5, 10; once the adapter holds totalCount
                // books, hasMore turns false and paging stops.
                offset += pageSize
                totalCount = response.subHome?.total ?: 0

                val books = toCachedBookEntities(
                    SessionManager.getInstance(this@AllCategoryViewAllActivity), response.subHome.data)

                bookAdapter?.addBooks(books)
            }

            override fun onError(errorInfo: ErrorInfo?) {
                // Offset is not advanced on error, so the next scroll near the end requests the
                // same page again.
                if (offset > 0) {
                    bookAdapter?.removeLoader()
                }

                binding.shimmerLayout.root.visibility = View.GONE
                loading = false
            }
        }

        StoreApi.fetchSubFilters(query, callback)
    }

    override fun onBackPressed() {
        // Records the page exit before the default back handling runs.
        AnalyticsTracker.trackPageExit("all_category_page")
        super.onBackPressed()
    }
}
