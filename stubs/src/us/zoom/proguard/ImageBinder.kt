// Stand-in for the meeting module's attachment picture binder (not available): shows an attached
// picture or video in its row and wires the row's delete button.
package us.zoom.proguard

import android.view.View
import com.belrozo.videobox.view.adapter.MultipartFilesAdapter

object ImageBinder {
    @JvmStatic
    fun bind(
        adapter: MultipartFilesAdapter,
        holder: MultipartFilesAdapter.ImageVH,
        data: CustomFieldsIntent,
        position: Int,
        onRemove: (Int) -> Unit,
    ) {
        val item = data as? ImageItem
        if (item != null) {
            data.imageLoader().load(item.path).placeholder(item.placeholderRes).error(item.errorRes).into(holder.ivPhoto)
        }
        holder.duration.visibility = if (data is MediaItem && data.mediaType() != 1) View.VISIBLE else View.GONE
        holder.ivDelete.setOnClickListener {
            onRemove(holder.absoluteAdapterPosition.takeIf { it >= 0 } ?: position)
            adapter.notifyDataSetChanged()
        }
    }
}
