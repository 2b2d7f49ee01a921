/*
 * Shows attachment images, and tapping an image toggles the selection flag stored on the shared
 * AttachmentItem objects. Selection is capped at five items. After each tap, the dialog fragment's
 * done button is shown when at least one item is selected and hidden otherwise. Selection state is
 * read straight from the items, so the list passed in holds the only copy of it.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.attachments.ChooseAttachmentDialogFragment
import app.chat.binding.ImageItemBinding
import app.chat.model.AttachmentItem
import app.community.layouts.DrawableIds
import app.utils.AppSession
import app.utils.ImageLoader

class ImageSelectAdapter(private val activity: AppCompatActivity,val items:List<AttachmentItem>,private val chooseAttachmentDialogFragment: ChooseAttachmentDialogFragment):RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = ImageItemBinding.inflate(LayoutInflater.from(activity),parent,false)
        return ImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        try {
            val item = items[position]
            ImageLoader.loadImage(holder.binding.image,item.path)

            // Both branches set an icon because a recycled holder still shows the previous row's
            // image.
            if (item.isSelected) {
                holder.binding.selectionIcon.setImageResource(DrawableIds.ic_n_tick)
            } else {
                holder.binding.selectionIcon.setImageResource(DrawableIds.shape_circle)
            }

            holder.binding.image.setOnClickListener {
                // Counts selections before the toggle so that a new selection can be refused once
                // five are chosen. For example, with five selected, tapping an unselected image
                // only shows the toast, while tapping a selected one always clears it.
                var count = 0
                items.forEach { i ->
                    if (i.isSelected) {
                       count++
                    }
                }
                if (!item.isSelected) {
                    if (count >= 5) {
                        AppSession.showToast(activity, "Maxmimum 5 images can be selected at a time.")
                    } else {
                        item.isSelected = !item.isSelected
                        // Rebinds only this row so its tick or circle icon follows the new flag.
                        notifyItemChanged(position)
                    }
                } else {
                    item.isSelected = !item.isSelected
                    notifyItemChanged(position)
                }

                // Recounts after the toggle so the done button follows the new total, for example
                // hiding it when the last selection is cleared.
                count = 0
                items.forEach { i ->
                    if (i.isSelected) {
                        count++
                    }
                }
                if (count > 0) {
                    chooseAttachmentDialogFragment.binding.doneButton.visibility = View.VISIBLE
                } else {

                    chooseAttachmentDialogFragment.binding.doneButton.visibility = View.GONE
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ImageViewHolder(val binding:ImageItemBinding):RecyclerView.ViewHolder(binding.root){}


}
