/*
 * Shows store categories as cards with a title, a course count and a cover image, and opens the
 * course listing for a tapped category. The list given to the constructor is the caller's own
 * ArrayList, so submitList and clear change it for the caller as well. Each change is announced to
 * the RecyclerView right after the list is modified.
 */
package app.torvobex

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CategoryItemBinding2
import app.util.GeneralUtils
import app.util.ImagePicker
import app.util.ParamKeys
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity

/** The category grid of the all-categories screen; a tap lists that category's courses. */
class AllCategoryAdapter(
    private val activity: BaseActivity,
    private val categories: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<AllCategoryAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(val binding: CategoryItemBinding2) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder =
        CategoryViewHolder(CategoryItemBinding2.inflate(LayoutInflater.from(activity), parent, false))

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.binding.categoryName.text = category.title
        // Counts above one take the plural format; a count of 1, and also 0, takes the
        // single-course format.
        holder.binding.courseCount.text = if (category.count > 1)
            activity.applicationLevel.getLocalizedFormat(R.string.course_count_feed, "course_count_feed", category.count)
        else activity.applicationLevel.getLocalizedFormat(R.string.course_count_feed_single, "course_count_feed_single", category.count)
        // The cover URL is built from the category's course id and its cover version read as an
        // integer, with the default cover passed along as well.
        ImagePicker.loadCourseImage(holder.binding.cover, ImagePicker.buildCourseCoverUrl(
            category.courseId, GeneralUtils.parseIntOrNull(category.courseCoverVersion), category.defaultCover))
        holder.binding.rootCard.setOnClickListener {
            val intent = Intent(activity, TorvoBexCourseViewAllActivity::class.java)
            intent.putExtra(ParamKeys.instance.storeCategoryEntity, category)
            activity.startActivity(intent)
        }
    }

    /**
     * Appends rather than replaces: with 20 categories shown and 10 more submitted, rows 20 to 29
     * are announced as inserted.
     */
    fun submitList(list: List<StoreCategoryEntity>) {
        val start = categories.size
        categories.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clear() {
        categories.clear()
        notifyDataSetChanged()
    }
}
