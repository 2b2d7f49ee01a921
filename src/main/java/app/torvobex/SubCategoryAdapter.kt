/*
 * Shows sub-category chips and styles as selected the one whose position equals the activity's
 * subCategoryId. The selection state lives in the activity: the adapter reads subCategoryId,
 * writes subCategoryBinding, and hands a tapped chip to the activity's selectCategory.
 */
package app.torvobex

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SubCategoryListBinding
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity

/**
 * The sub-category chips under a selected category of the course listing screen. Chip 0 is the
 * "All" entry; a tap selects that sub-category and reloads the list.
 */
class SubCategoryAdapter(
    val activity: TorvoBexCourseViewAllActivity,
    private val categories: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<SubCategoryAdapter.ChipViewHolder>() {

    class ChipViewHolder(val binding: SubCategoryListBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder =
        ChipViewHolder(SubCategoryListBinding.inflate(LayoutInflater.from(activity), parent, false))

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        val category = categories[position]
        // Each bind of the selected chip stores its binding in the activity.
        if (position == activity.subCategoryId) {
            activity.subCategoryBinding = holder.binding
            holder.binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
            holder.binding.txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
        } else {
            holder.binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
            holder.binding.txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral30))
        }
        holder.binding.txtTitle.text = category.title
        holder.binding.chipLayout.setOnClickListener {
            // Tapping the chip that is already selected does nothing, so selectCategory is not
            // called again.
            if (position == activity.subCategoryId) return@setOnClickListener
            // The reset runs before subCategoryBinding is replaced, while the activity still holds
            // the previous chip's binding; only then is this chip styled as selected and passed on
            // with its position.
            activity.resetSubCategoryChip()
            activity.subCategoryBinding = holder.binding
            holder.binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
            holder.binding.txtTitle.setTextColor(ContextCompat.getColor(activity, R.color.white))
            activity.selectCategory(category, position)
        }
    }
}
