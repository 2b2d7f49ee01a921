/*
 * Binds each StoreCategoryEntity to a chip and hands a tapped chip's selection back to the
 * activity. The activity's categoryId is compared with adapter positions, and its
 * categoryChipBinding holds the chip currently shown as selected. Both are read at bind time and
 * updated on each tap. A tap restyles the chip, shows a progress dialog, then either selects
 * position 0 with no category or asks StoreApi for the category's subcategories. Every path ends
 * in a call back into the activity.
 */
package app.torvobex

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.CategoryItemBinding
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity
import app.network2.ErrorInfo
import app.util.ProgressDialogHelper
import app.util.StoreApi

/**
 *
 * Category chips
 *
 * This adapter shows the selectable category chips of the course listing screen
 */
class CategoryListingAdapter constructor(
        val activity: TorvoBexCourseViewAllActivity,
        private val categories: ArrayList<StoreCategoryEntity>
) : RecyclerView.Adapter<CategoryListingAdapter.ChipViewHolder>() {

    private val TAG = "CategoryListingAdapter"

    class ChipViewHolder(val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        /**
         * Inflated with the activity as context and not attached to the parent, because
         * RecyclerView attaches the holder's view itself.
         */
        val binding = CategoryItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return ChipViewHolder(binding)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        val category = categories[position]

        // The chip of the active category is drawn selected when bound, and the activity keeps its
        // binding, so the next pick restyles the holder that shows it now.
        if (position == activity.categoryId){
            activity.categoryChipBinding = holder.binding
            holder.binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
            holder.binding.titleView.setTextColor(ContextCompat.getColor(activity, com.paytm.pgsdk.R.color.white))
        }
        else{
            holder.binding.titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorNeutral30))
            holder.binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_unselected)
        }
        holder.binding.titleView.text = category.title
        // The listener keeps the position from bind time, and tapping the chip that is already
        // active returns at once, so no dialog or fetch is started.
        holder.binding.chipLayout.setOnClickListener { v ->
            if (position == activity.categoryId) return@setOnClickListener
            // The activity resets its kept chip before categoryChipBinding is overwritten, so the
            // reset still sees the previously selected chip's binding.
            activity.resetCategoryChip()
            activity.categoryChipBinding = holder.binding
            holder.binding.chipLayout.setBackgroundResource(R.drawable.bg_category_chip_selected)
            holder.binding.titleView.setTextColor(ContextCompat.getColor(activity, com.paytm.pgsdk.R.color.white))

            // The dialog is shown here but never hidden in this adapter, so each branch below
            // leaves that to the activity call it makes.
            ProgressDialogHelper.showProgress(activity)
            // Position 0 skips the network request and passes null in place of a category.
            if (position == 0) {
                activity.selectSubCategory(null,position)
                return@setOnClickListener
            }
             StoreApi.fetchStoreCategories(object : StoreApi.StoreCategoryCallback {
                 // A failed fetch falls back to selectSubCategory with the tapped category, the
                 // same result as an empty list.
                 override fun onError(error: ErrorInfo?) {
                     activity.selectSubCategory(category, position)
                 }
                 override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {

                         // For example, three subcategories returned go to selectCategoryWithList
                         // with all three, while zero go to selectSubCategory.
                         if (categoryDataResponse.isEmpty()) {
                             activity.selectSubCategory(category, position)
                             return
                         }
                          activity.selectCategoryWithList(category, position, categoryDataResponse)
                 }
             } ,category)

        }
    }

}
