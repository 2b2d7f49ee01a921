/*
 * Shows up to four image thumbnails of a message's assets, with the fourth cell dimmed and
 * labelled with how many more files are hidden. Tapping any thumbnail hands that asset, the whole
 * list, the message and the fragment's replyMessage to AssetFilter.openAsset.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachments.MessageFragment
import app.chat.binding.ImageAttachmentSmallBinding
import app.chat.model.Asset
import app.chat.model.Message2
import app.utils.AssetFilter
import app.utils.ImageLoader

class FilePreviewAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val messageModel: Message2,
    private val filesList: ArrayList<Asset>
) : RecyclerView.Adapter<FilePreviewAdapter.FilePreviewHolder>() {

    private val tag = "FreeSessionAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilePreviewHolder {

        val binding = ImageAttachmentSmallBinding.inflate(
            LayoutInflater.from(activity),
            parent,
            false
        )

        return FilePreviewHolder(binding)
    }

    override fun getItemCount(): Int {
        // Caps the cells at four; with 7 files only positions 0 to 3 are ever bound, so position
        // never exceeds 3.
        return if (filesList.size <= 4) filesList.size else 4
    }

    override fun onBindViewHolder(holder: FilePreviewHolder, position: Int) {

        val model = filesList[position]

        holder.binding.imageView.setVisibility(View.VISIBLE)
        ImageLoader.loadImage(
            holder.binding.imageView,
            model.url
        )

        // The overlay appears only on the last visible cell when files are hidden: for 7 files it
        // reads +3 (7 - 4); in every other case both overlay views are hidden again for recycled
        // holders.
        if (position == 3 && filesList.size > 4) {
            holder.binding.countText.setVisibility(View.VISIBLE)
            holder.binding.countText.setText("+" + (filesList.size - 4))
            holder.binding.blackView.setVisibility(View.VISIBLE)
        } else {
            holder.binding.blackView.setVisibility(View.GONE)
            holder.binding.countText.setVisibility(View.GONE)
        }


        holder.itemView.setOnClickListener {
                onFileClick(model, it)
        }
    }

    private fun openFile(activity: AppCompatActivity, fragment: MessageFragment, fileModel: Asset) {
        // The full list, not just the four shown, is passed along with the message and the fixed
        // source label "message".
        AssetFilter.openAsset(
            activity,
            fragment,
            fileModel,
            messageModel,
            filesList,
            "message",
            fragment.replyMessage
        )
    }

    private fun onFileClick(model: Asset, view: View) {
        openFile(activity, messageFragment, model)
    }


    class FilePreviewHolder(val binding: ImageAttachmentSmallBinding) : RecyclerView.ViewHolder(
        binding.root
    )
}
