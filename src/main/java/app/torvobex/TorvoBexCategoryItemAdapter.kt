/*
 * Shows feed categories as cards, each with its first course's cover, label and a localized course
 * count. A tap records a category analytics event. It then opens TorvoBexCourseViewAllActivity
 * with a level 1 StoreCategoryEntity built from the card's label and count. Card dimensions are
 * derived from a fraction of the screen width.
 */
package app.torvobex

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CategoryItemBinding2
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import com.galridex.reader.models.HomeFeedCategories
import app.util.AnalyticsTracker
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.ParamKeys

class TorvoBexCategoryItemAdapter constructor(
        private val activity: BaseActivity,
        private val categories: ArrayList<HomeFeedCategories>,
        private var title: String?
) : RecyclerView.Adapter<TorvoBexCategoryItemAdapter.CategoryViewHolder>() {

    private val tag = "TorvoBexCategoryItemAdapter"

    class CategoryViewHolder(val binding: CategoryItemBinding2) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = CategoryItemBinding2.inflate(LayoutInflater.from(activity), parent, false)
        return CategoryViewHolder(binding)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        val width = itemWidth
        val height = GeneralUtils.toTwoThirds(width)
        // Only the first course supplies the cover; with no courses, id, version and default cover
        // all reach the URL builder as null.
        val item = category.courses?.firstOrNull()
        ImagePicker.loadImage(holder.binding.cover, ImagePicker.buildCourseCoverUrl(item?.id, item?.coverVersion, item?.defaultCover))
        holder.binding.categoryName.text = category.label
        // A null count is treated as 0 for choosing the string.
        val count = category.count ?: 0

        // Only counts above 1 use the plural string, so 0 and 1 both use the single form, and the
        // raw, possibly null, count is what gets formatted.
        val strVal = if (count > 1)
            activity.applicationLevel.getLocalizedFormat(R.string.course_count_feed, "course_count_feed", category.count)
        else
            activity.applicationLevel.getLocalizedFormat(R.string.course_count_feed_single, "course_count_feed_single", category.count)

        holder.binding.courseCount.text = strVal

        holder.binding.rootCard.setOnClickListener { v ->
            AnalyticsTracker.instance.trackCategory(category.label ?: "", true, position, null, "all_categories")
            // The breadcrumb holds just this label, matching level 1, and queryData is left empty.
            val breadCrums = ArrayList<String>()
            breadCrums.add(category.label ?: "")
            val storeCategoryEntity = StoreCategoryEntity()
            storeCategoryEntity.title = category.label ?: ""
            storeCategoryEntity.breadCrum = breadCrums
            storeCategoryEntity.queryData = ""
            storeCategoryEntity.level = 1
            storeCategoryEntity.count = category.count?:0
            val intent = Intent(activity, TorvoBexCourseViewAllActivity::class.java)
            intent.putExtra(ParamKeys.instance.storeCategoryEntity, storeCategoryEntity)
            activity.startActivity(intent)
        }
    }

    /**
     * Forty percent of the screen width; a width of 1080 gives 432, and toTwoThirds of that sets
     * the height above.
     */
    val itemWidth: Float
        get()= GeneralUtils.getScreenWidth(activity) * 0.4f
}
