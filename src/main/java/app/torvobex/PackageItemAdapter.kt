/*
 * Binds package cards: the title, the number of included courses, the titles and covers of the
 * first two, a "+N" badge for the rest, the user count, the rating and the price with any
 * discount; a tap opens the package's course page. The items are the caller's list, so appendItems
 * grows it for the caller too and announces only the added range.
 */
package app.torvobex

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PackageItemBinding
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.SessionManager
import app.util.Utility
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity

/**
 * Package cards of the store feed: the package title and price with its first two courses. The
 * list is the section's itemList, shared with the caller.
 */
class PackageItemAdapter(
    private val activity: BaseActivity,
    private val items: ArrayList<BookEntity>,
    private val fullWidth: Boolean
) : RecyclerView.Adapter<PackageItemAdapter.PackageViewHolder>() {

    /**
     * The organisation's currency code when it is set and not empty, otherwise the currency_symbol
     * string.
     */
    private val currencySymbol: String = SessionManager.getInstance(activity).organisationCurrencyCode
        .takeUnless { it.isNullOrEmpty() } ?: activity.getString(R.string.currency_symbol)

    class PackageViewHolder(val binding: PackageItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder =
        PackageViewHolder(PackageItemBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        val book = items[position]
        val binding = holder.binding
        // Rows of cards get a fixed 242 dp width; a full-width list keeps the layout's own width.
        if (!fullWidth) {
            binding.rootCard.layoutParams.width = GeneralUtils.dpToPixels(242f)
        }
        binding.heading.text = book.title
        // A package without a course list counts 0 courses and leaves both course slots with empty
        // titles.
        val courses = book.coursesPackage ?: arrayListOf()
        binding.coursePackageCount.text = activity.applicationLevel.getLocalizedFormat(R.string.course_count, "course_count", courses.size)
        val first = courses.getOrNull(0)
        val second = courses.getOrNull(1)
        binding.courseFirstTitle.text = first?.title ?: ""
        // Each cover URL is built from the course id, cover version and cover URL, all of which
        // are null when that slot has no course.
        ImagePicker.loadCourseImage(binding.courseFirstImage, ImagePicker.buildCourseCoverUrl(first?.id, first?.coverVersion, first?.coverUrl))
        binding.courseSecondTitle.text = second?.title ?: ""
        ImagePicker.loadCourseImage(binding.courseSecondImage, ImagePicker.buildCourseCoverUrl(second?.id, second?.coverVersion, second?.coverUrl))
        // With 5 courses, two are shown and the badge reads "+3"; with 2 or fewer the badge is
        // hidden.
        binding.moreCourses.visibility = if (courses.size > 2) View.VISIBLE else View.GONE
        binding.moreCourses.text = "+" + (courses.size - 2)
        binding.courseUserCount.text = book.usersCountPackage.toString()
        binding.courseRating.visibility = if (book.isAllowReview && book.totalRatings > 0) View.VISIBLE else View.GONE
        binding.courseRating.text = book.rating
        // Free when price is missing or "0", or when the MRP is "0"; the price then shows the
        // localized free text instead of an amount.
        val free = book.price == null || book.price == "0" || book.mrp == "0"
        binding.price.text = if (free) activity.applicationLevel.getLocalizedString(R.string.free, "free") else currencySymbol + book.price
        val discount = book.discount?.toDoubleOrNull() ?: 0.0
        // A free package never shows a discount; a discount that won't parse counts as 0, and a
        // positive one is rounded, so "33.4" shows 33.
        if (!free && discount > 0) {
            binding.discount.text = currencySymbol + book.mrp
            binding.discount.paintFlags = binding.discount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.discountPercent.text = Math.round(discount).toString() +
                    activity.applicationLevel.getLocalizedString(R.string.percent_off_post, "percent_off_post")
            binding.discount.visibility = View.VISIBLE
            binding.discountPercent.visibility = View.VISIBLE
        } else {
            binding.discount.visibility = View.GONE
            binding.discountPercent.visibility = View.GONE
        }
        binding.rootCard.setOnClickListener {
            activity.startActivity(Utility.getCourseDetailIntent(activity).putExtra("COURSE_WEB_URL", book.webUrlId))
        }
    }

    fun appendItems(packages: List<BookEntity>) {
        val start = items.size
        items.addAll(packages)
        notifyItemRangeInserted(start, packages.size)
    }
}
