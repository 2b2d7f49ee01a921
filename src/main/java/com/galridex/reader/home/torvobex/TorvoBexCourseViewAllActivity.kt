/*
 * Lists the books for a home entity, category or package passed in the intent, with optional
 * category and subcategory chip rows that refilter the list. onCreate sizes the shimmer
 * placeholders, reads the intent and sends the first page request, then fetches the category
 * chips. Scrolling near the end requests further pages through checkLoadMore, much as paging works
 * on the all-categories screen. Selecting a chip zeroes offset and calls loadBooks with reset,
 * which bumps loadGeneration. Callbacks whose generation is stale return early, so pages from an
 * earlier filter never mix with the new list.
 */
package com.galridex.reader.home.torvobex

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.torvobex.BookListAdapter2
import app.torvobex.CategoryListingAdapter
import app.torvobex.SubCategoryAdapter
import com.galridex.kautilya.reader.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.SubFilterResponse
import app.ui.binding.TorvoBexCourseViewAllBinding
import app.ui.binding.CategoryItemBinding
import app.ui.binding.SubCategoryListBinding
import app.network2.ErrorInfo
import app.util.AnalyticsTracker
import app.util.GeneralUtils
import app.util.ParamKeys
import app.util.ProgressDialogHelper
import app.util.SessionManager
import app.util.StoreApi
import app.util.Utility.toCachedBookEntities

class TorvoBexCourseViewAllActivity : BaseActivity() {
    private val logTag = "TorvoBexCourseViewAllActivity"
    lateinit var binding: TorvoBexCourseViewAllBinding
    private var homeEntity: StoreHomeEntity? = null
    private var categoryEntity: StoreCategoryEntity? = null
    private var selectedCategory: StoreCategoryEntity? = null

    var bookAdapter: BookListAdapter2? = null
        private set
    var loadingMore = false
    /**
     * Bumped on each reset load; each request captures the value when it is sent, and its
     * callbacks return early if the value has changed since.
     */
    private var loadGeneration = 0
    var offset = 0
    private var isPackage = false
    /**
     * Twelve books per request; offset advances by this after each accepted page, e.g. 0, 12, 24.
     */
    var pageSize = 12
        private set
    var totalCount = 0
    var categoryId = 0
    var subCategoryId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = TorvoBexCourseViewAllBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The shimmer is sized before initFromIntent starts the first load. It stays visible until
        // the first response hides it.
        sizeShimmerViews()
        initFromIntent()
        setupClickListeners()
        loadCategories()
    }

    fun sizeShimmerViews() {
        val screenWidth = GeneralUtils.getScreenWidth(this)
        val padding = GeneralUtils.dpToPx(this, 40f)
        // Cards span the screen minus 40 dp of padding, e.g. a 1080 px screen with 40 dp
        // converting to 120 px gives 960 px, and the card height is derived from that width.
        val cardWidth = screenWidth - padding
        val cardHeight = GeneralUtils.toTwoThirds(cardWidth)

        binding.shimmerLayout.item1.card.layoutParams.height = cardHeight
        binding.shimmerLayout.item2.card.layoutParams.height = cardHeight
        binding.shimmerLayout.item3.card.layoutParams.height = cardHeight
        binding.shimmerLayout.item4.card.layoutParams.height = cardHeight
    }

    private fun initFromIntent() {
        homeEntity = intent.getSerializableExtra(ParamKeys.instance.storeHomeEntity) as StoreHomeEntity?
        categoryEntity = intent.getSerializableExtra(ParamKeys.instance.storeCategoryEntity) as StoreCategoryEntity?
        isPackage = intent.getBooleanExtra(ParamKeys.instance.packageViewAll, false)

        // A package view always uses the localized packages title; otherwise the home entity's
        // title is used, then the category's, and the result may be null.
        val title = when {
            isPackage -> mApp.getLocalizedString(R.string.all_package_title_torvobex, "all_package_title_torvobex")
            else -> homeEntity?.title ?: categoryEntity?.title
        }

        binding.titleText.text = title

        val layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val pageJson = AnalyticsTracker.buildPageEvent("category_page", title, false, null, "vertical")
        bookAdapter = BookListAdapter2(this, arrayListOf(), internalLoading = true, bottomLoading = true, pageJson = pageJson)
        binding.bookRecycler.apply {
            this.layoutManager = layoutManager
            this.adapter = bookAdapter
            isNestedScrollingEnabled = false
        }

        binding.scrollView.viewTreeObserver.addOnScrollChangedListener { checkLoadMore(this) }

        loadBooks()
    }

    private fun checkLoadMore(activity: TorvoBexCourseViewAllActivity) {
        activity.binding.scrollView.apply {
            val child = getChildAt(childCount - 1)
            val diff = child.bottom - (height + scrollY)

            // totalCount is 0 until a response arrives, so no load-more fires before the first
            // page.
            val hasMore = (bookAdapter?.bookItems?.size ?: 0) < totalCount

            if (diff < 100 && !loadingMore && hasMore) {
                loadingMore = true

                // show loader
                bookAdapter?.showLoader()

                // load more
                loadBooks()
            }
        }
    }

    fun loadBooks(reset: Boolean = false) {
        // A reset invalidates pending callbacks and sets loadingMore, so scroll events cannot
        // start another request while the new filter's first page is loading.
        if (reset) {
            loadGeneration++
            loadingMore = true
        }
        val generation = loadGeneration
        val firebaseEventData = hashMapOf<String, Any>()

        // A chosen chip's category takes precedence; without one, a missing home entity means the
        // intent's category is queried, otherwise the home entity is queried as a course or
        // package list.
        val query = when {
            selectedCategory != null -> StoreApi.buildCategoryQuery(selectedCategory!!, pageSize, offset)
            homeEntity == null -> StoreApi.buildCategoryQuery(categoryEntity, pageSize, offset)
            else -> StoreApi.buildCourseQuery(homeEntity!!, pageSize, offset, isPackage)
        }
        val callback = object : StoreApi.SubFilterCallback {
            override fun onSuccess(response: SubFilterResponse) {
                if (generation != loadGeneration) return
                ProgressDialogHelper.dismissProgress()
                // The old list is cleared only when the new first page arrives, so it stays
                // visible until it is replaced.
                if (reset) {
                    bookAdapter?.clearItems()
                }
                // Every caller that passes reset zeroes offset first, so no loader is removed on a
                // reset; later pages reach this point with offset above 0.
                if (offset > 0) {
                    bookAdapter?.removeLoader()
                }

                loadingMore = false
                offset += pageSize
                totalCount = response.subHome?.total ?: 0

                val books = toCachedBookEntities(
                    SessionManager.getInstance(this@TorvoBexCourseViewAllActivity), response.subHome.data)

                bookAdapter?.addBooks(books)
                binding.shimmerLayout.root.visibility = View.GONE
            }

            override fun onError(errorInfo: ErrorInfo?) {
                // A stale error is ignored too, leaving loadingMore to the newer request; offset
                // is not advanced, so the same page is retried on the next scroll.
                if (generation != loadGeneration) return
                ProgressDialogHelper.dismissProgress()
                if (offset > 0) {
                    bookAdapter?.removeLoader()
                }
                loadingMore = false
                binding.shimmerLayout.root.visibility = View.GONE
            }
        }

        StoreApi.fetchSubFilters(query, callback)
    }

    override fun onBackPressed() {
        AnalyticsTracker.trackPageExit(if (isPackage) "package_page" else "category_page")
        super.onBackPressed()
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener { onBackPressed() }
    }

    fun loadCategories() {
        // Without a category from the intent, the chip row is hidden and no categories are
        // fetched.
        if (categoryEntity == null) {
            binding.categoryRecycler.visibility = View.GONE
            return
        }

        val callback = object : StoreApi.StoreCategoryCallback {
            override fun onSuccess(response: List<StoreCategoryEntity>) {
                val layoutManager = LinearLayoutManager(this@TorvoBexCourseViewAllActivity, LinearLayoutManager.HORIZONTAL, false)

                // An empty result returns before the row is made visible or given an adapter.
                if (response.isEmpty()) {
                    return
                }
                // A fresh entity titled with the localized "all" string is placed first in the
                // chip list.
                val allCategory = StoreCategoryEntity().apply {
                    title = mApp.getLocalizedString(R.string.all, "all")
                }

                val categoryList = arrayListOf<StoreCategoryEntity>().apply {
                    add(allCategory)
                    addAll(response)
                }

                binding.categoryRecycler.visibility = View.VISIBLE

                val adapter = CategoryListingAdapter(this@TorvoBexCourseViewAllActivity, categoryList)
                binding.categoryRecycler.apply {
                    this.layoutManager = layoutManager
                    this.adapter = adapter
                }
            }

            override fun onError(errorInfo: ErrorInfo?) {
            }
        }
        StoreApi.fetchStoreCategories(callback, categoryEntity)
    }

    fun selectCategory(selectedCategoryEntity:StoreCategoryEntity, subCategoryId: Int) {
        offset = 0
        selectedCategory = selectedCategoryEntity
        this.subCategoryId = subCategoryId

        // offset is zeroed before the reset load, so the query asks for the first page of the new
        // category.
        loadBooks(reset = true)
    }

    fun selectCategoryWithList(selectCategoryEntityEntity: StoreCategoryEntity, categoryId:Int, subCategoryList: List<StoreCategoryEntity>?) {
        offset = 0
        selectedCategory = selectCategoryEntityEntity
        this.categoryId = categoryId
        loadBooks(reset = true)
        // The subcategory chips are rebuilt from the caller's list after the request has been
        // sent.
        setupCategoryChips(subCategoryList)
    }

    var subCategoryBinding: SubCategoryListBinding? = null

    fun selectSubCategory(subCategoryEntity: StoreCategoryEntity?, subCategoryId: Int) {
        offset = 0
        // A null subcategory leaves selectedCategory null, so loadBooks falls back to the
        // home-entity or intent-category query.
        selectedCategory = subCategoryEntity
        this.categoryId = subCategoryId
        loadBooks(reset = true)
        hideFilterViews()
        subCategoryBinding = null
        // After the reload starts, the subcategory row is hidden and its stored chip binding and
        // id are cleared.
        this.subCategoryId = 0
    }

    var categoryChipBinding: CategoryItemBinding? = null

    fun setupCategoryChips(subCategoryList: List<StoreCategoryEntity>?) {
        if (subCategoryList.isNullOrEmpty()) {
            binding.subCategoryContainer.visibility = View.GONE
            binding.subCategoryRecycler.visibility = View.GONE
            return
        }
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        // apply returns the selected category object itself with its title overwritten, so the
        // leading "all" chip stands for the current category; with no selection, the chips are not
        // shown at all.
        val allCategory = selectedCategory?.apply {
            title = mApp.getLocalizedString(R.string.all, "all")
        } ?: return
        val categoryList = arrayListOf<StoreCategoryEntity>().apply {
            add(allCategory)
            addAll(subCategoryList)
        }

        binding.subCategoryContainer.visibility = View.VISIBLE
        binding.subCategoryRecycler.visibility = View.VISIBLE
        val adapter = SubCategoryAdapter(this, categoryList)
        binding.subCategoryRecycler.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }
    }

    fun hideFilterViews() {
        binding.subCategoryContainer.visibility = View.GONE
        binding.subCategoryRecycler.visibility = View.GONE
    }

    fun resetCategoryChip() {
        // Restores the unselected colour and background on the stored category chip; nothing
        // happens while categoryChipBinding is null.
        categoryChipBinding?.titleView?.setTextColor(ContextCompat.getColor(this, R.color.colorNeutral30))
        categoryChipBinding?.chipLayout?.setBackgroundResource(R.drawable.bg_category_chip_unselected)
    }

    fun resetSubCategoryChip() {
        // Same reset for the stored subcategory chip, which selectSubCategory sets to null.
        subCategoryBinding?.txtTitle?.setTextColor(ContextCompat.getColor(this, R.color.colorNeutral30))
        subCategoryBinding?.chipLayout?.setBackgroundResource(R.drawable.bg_category_chip_unselected)
    }
}
