/*
 * Shows a row of small avatars, one per Mention in the given list, each bound through
 * ImageLoader.loadAvatar from the mention's image URL, AppSession display name and avatar color.
 * The list is read live by size and position, so the caller owns it and must notify the adapter
 * after changing it.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachments.MessageFragment
import app.chat.binding.ReplySmallBinding
import app.chat.model.Mention
import app.utils.AppSession
import app.utils.ImageLoader

class AttachmentAdapter(private val activity: AppCompatActivity, private val items: ArrayList<Mention>, private val messageFragment: MessageFragment) : RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val binding = ReplySmallBinding.inflate(LayoutInflater.from(activity), parent, false)
        return AttachmentViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {

        try {
            val item = items[position]

            // Both views are reset on every bind, since a recycled holder may still carry the
            // visibility a previous load left on it.
            holder.binding.imageView.visibility = View.VISIBLE
            holder.binding.initialsText.visibility = View.GONE
            ImageLoader.loadAvatar(
                holder.binding.imageView,
                item.imageUrl,
                holder.binding.initialsText,
                AppSession.displayName(item),
                item.avatarColor
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class AttachmentViewHolder(val binding: ReplySmallBinding) : RecyclerView.ViewHolder(binding.root)
}
