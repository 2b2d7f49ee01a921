/*
 * Binds course cards (cover, publisher, package course count, user count, rating, price) and on
 * tap opens either the course page or, when setOpenCourseItem was set, the course contents. View
 * type 0 is a card and type 1 a loader row; the loader exists only while the loading flag is set
 * and always sits at position items.size, just after the last card. addLoadingItem and
 * removeLoadingItem flip that flag and announce the single-row change, while appendItems inserts
 * new cards ahead of the loader.
 */
package app.torvobex

import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemLiveSessionProgressBinding
import app.ui.binding.ItemTorvobexCourseItemBinding
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.SessionManager
import app.util.Utility
import com.galridex.kautilya.reader.R
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import org.json.JSONObject

/**
 * Course cards of the store feed and its listing screens. The list passed in is shared with the
 * caller (a section's itemList), so appended pages are counted there too. A loader row can follow
 * the last card while the next page loads. Lists that load their own pages (internalLoading: the
 * vertical all-courses and view-all lists) give each card the full width; the others are rows of
 * fixed-width cards.
 */
class BookListAdapter2(
    private val activity: BaseActivity,
    private val items: ArrayList<BookEntity>,
    private val internalLoading: Boolean,
    private val bottomLoading: Boolean = false,
    val pageJson: JSONObject? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Builds a list without the bottom loader, keeping the given JSON as pageJson.
     */
    constructor(activity: BaseActivity, items: ArrayList<BookEntity>, internalLoading: Boolean, eventsJson: JSONObject?) :
            this(activity, items, internalLoading, false, eventsJson)

    private val loaderType = 1
    private var loading = false
    private var openCourseItem = false
    /**
     * The organisation's currency code when it is set and not empty, otherwise the app's
     * currency_symbol string; read once when the adapter is created.
     */
    private val currencySymbol: String = SessionManager.getInstance(activity).organisationCurrencyCode
        .takeUnless { it.isNullOrEmpty() } ?: activity.getString(R.string.currency_symbol)

    val bookItems: List<BookEntity>
        get() = items

    /** Package courses of an enrolled package open the course itself instead of its store page. */
    fun setOpenCourseItem(open: Boolean) {
        openCourseItem = open
    }

    class CourseViewHolder(val binding: ItemTorvobexCourseItemBinding) : RecyclerView.ViewHolder(binding.root)

    class LoaderViewHolder(binding: ItemLiveSessionProgressBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = items.size + if (loading) 1 else 0

    /**
     * Any position past the last card is the loader row: with 10 cards and loading on, the count
     * is 11 and position 10 is the loader.
     */
    override fun getItemViewType(position: Int): Int = if (position >= items.size) loaderType else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == loaderType) LoaderViewHolder(ItemLiveSessionProgressBinding.inflate(inflater, parent, false))
        else CourseViewHolder(ItemTorvobexCourseItemBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loader row has nothing to bind.
        if (holder !is CourseViewHolder) return
        val book = items[position]
        val binding = holder.binding
        if (!internalLoading) {
            // Horizontal rows get 242 dp cards; full-width lists keep the width from the inflated
            // layout.
            binding.rootCard.layoutParams.width = GeneralUtils.dpToPixels(242f)
        }
        ImagePicker.loadCourseImage(binding.cover, book.thumbnailUrl)
        binding.heading.text = book.title
        binding.subHeading.text = book.publisher ?: ""
        if (book.courseType.equals("package", ignoreCase = true)) {
            binding.courseCount.visibility = View.VISIBLE
            binding.courseCount.text = activity.applicationLevel.getLocalizedFormat(R.string.course_count, "course_count", book.coursesCountPackage)
        } else {
            binding.courseCount.visibility = View.GONE
        }
        if (book.userCount > 0) {
            binding.courseUserCount.visibility = View.VISIBLE
            binding.courseUserCount.text = book.userCount.toString()
        } else {
            binding.courseUserCount.visibility = View.GONE
        }
        if (book.isAllowReview && book.totalRatings > 0) {
            binding.courseRating.visibility = View.VISIBLE
            binding.courseRating.text = book.rating
        } else {
            binding.courseRating.visibility = View.GONE
        }
        bindPrice(binding, book)
        binding.rootCard.setOnClickListener { openBook(book) }
    }

    private fun bindPrice(binding: ItemTorvobexCourseItemBinding, book: BookEntity) {
        // A card is free when price is missing or "0", or when the MRP is "0"; free cards show
        // only the free layout and skip the rest.
        val free = book.price == null || book.price == "0" || book.mrp == "0"
        binding.freeLayout.visibility = if (free) View.VISIBLE else View.GONE
        binding.llPricingContainer.visibility = if (free) View.GONE else View.VISIBLE
        if (free) return
        // The price before tax is preferred, and the excluding-taxes note shows only then; for
        // example priceWithoutTax "423" with price "499" displays the symbol followed by 423.
        binding.price.text = currencySymbol + (book.priceWithoutTax ?: book.price)
        binding.excludingTaxes.visibility = if (book.priceWithoutTax != null) View.VISIBLE else View.GONE
        // A discount that is missing or not a number counts as 0, which hides the struck-out MRP
        // and the percentage.
        val discount = book.discount?.toDoubleOrNull() ?: 0.0
        if (discount > 0) {
            binding.discount.text = currencySymbol + book.mrp
            binding.discount.paintFlags = binding.discount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // The percentage is rounded to a whole number, so a discount of "16.7" shows 17
            // followed by the percent_off_post text.
            binding.discountPercent.text = Math.round(discount).toString() +
                    activity.applicationLevel.getLocalizedString(R.string.percent_off_post, "percent_off_post")
            binding.discount.visibility = View.VISIBLE
            binding.discountPercent.visibility = View.VISIBLE
        } else {
            binding.discount.visibility = View.GONE
            binding.discountPercent.visibility = View.GONE
        }
    }

    private fun openBook(book: BookEntity) {
        // The contents screen needs the book's id, title and type and is told the course is not
        // downloaded; the course page needs only the web URL id.
        val intent = if (openCourseItem) {
            Intent(activity, CourseTocActivity2::class.java)
                .putExtra("COURSE_ID", book.bookId)
                .putExtra("TITLE", book.title)
                .putExtra("COURSE_TYPE", book.courseType)
                .putExtra("IS_DOWNLOADED", false)
        } else {
            Utility.getCourseDetailIntent(activity).putExtra("COURSE_WEB_URL", book.webUrlId)
        }
        activity.startActivity(intent)
    }

    /** Appends a page to the shared list. */
    fun appendItems(books: List<BookEntity>) {
        val start = items.size
        items.addAll(books)
        // New cards go in before the loader row if one is shown, because the loader's position
        // moves to the new items.size.
        notifyItemRangeInserted(start, books.size)
    }

    fun addBooks(books: List<BookEntity>) = appendItems(books)

    fun clearItems() {
        items.clear()
        // The loader flag is dropped along with the items, so the full refresh shows an empty
        // list.
        loading = false
        notifyDataSetChanged()
    }

    fun addLoadingItem() {
        // A second call while loading adds no second loader row.
        if (loading) return
        loading = true
        notifyItemInserted(items.size)
    }

    fun removeLoadingItem() {
        if (!loading) return
        loading = false
        // Announced after the flag is cleared, at the loader's old position, which equals
        // items.size because the cards have not changed.
        notifyItemRemoved(items.size)
    }

    /** The loader row at the bottom of a vertical listing, while its next page loads. */
    fun showLoader() {
        // Lists built without bottomLoading never show a loader.
        if (bottomLoading) addLoadingItem()
    }

    fun removeLoader() = removeLoadingItem()
}
