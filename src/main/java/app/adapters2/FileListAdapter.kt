/*
 * Shows the attachments of one Message2 as list rows and sends taps on them to the
 * MessageFragment. Each row shows one of several cards, chosen by the asset type: images, videos,
 * or any other kind of file. Taps on the third card, the second icon and the third icon all go
 * through openFile, which passes the tapped asset, the message and the whole list to
 * AssetFilter.openAttachment. A tap on the row itself starts a reply to the message. The action
 * button hands the row's views to the fragment's audio play/pause handler. The adapter keeps the
 * caller's ArrayList itself, so each bind reads that list as it is at that moment.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachments.MessageFragment
import app.chat.binding.FileMessageItemBindingBase
import app.chat.model.Asset
import app.chat.model.Message2
import app.utils.AppSession
import app.utils.AssetFilter
import app.utils.ImageLoader

class FileListAdapter(
    private val activity: AppCompatActivity,
    private val messageFragment: MessageFragment,
    private val messageModel: Message2,
    private val files: ArrayList<Asset>
) : RecyclerView.Adapter<FileListAdapter.FileViewHolder>() {

    private val logTag = "FreeSessionAdapter"
    private var selectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val binding = FileMessageItemBindingBase.inflate(LayoutInflater.from(activity), parent, false)
        return FileViewHolder(binding)
    }

    /**
     * Visibility is set again in each branch because a recycled holder keeps whatever the previous
     * row left visible.
     */
    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val file = files[position]
        val viewBinding = holder.binding

        val attachment = file.type
        if (AssetFilter.isImage(attachment)) {
            viewBinding.secondCard.setVisibility(View.VISIBLE)
            viewBinding.thirdCard.setVisibility(View.GONE)
            viewBinding.fourthCard.setVisibility(View.GONE)
            viewBinding.firstCard.setVisibility(View.GONE)
            ImageLoader.loadImage(viewBinding.secondIcon, file.url)

        } else if (AssetFilter.isVideo(attachment)){
            viewBinding.secondCard.setVisibility(View.GONE)
            viewBinding.thirdCard.setVisibility(View.GONE)
            viewBinding.firstCard.setVisibility(View.GONE)
            viewBinding.fourthCard.setVisibility(View.VISIBLE)
            ImageLoader.loadImage(viewBinding.thirdIcon, file.thumbnail)
            // A null duration is formatted as 0, and the Long is cut down to Int before
            // formatting.
            viewBinding.secondText.text = AppSession.formatDuration((file.duration ?: 0L).toInt())

        } else {
            viewBinding.secondCard.setVisibility(View.GONE)
            viewBinding.thirdCard.setVisibility(View.VISIBLE)
            viewBinding.fourthCard.setVisibility(View.GONE)
            viewBinding.thirdText.text = file.title
            viewBinding.firstIcon.setImageResource(AssetFilter.getFileIcon(attachment))
        }

        // The size is a nullable string: a null or empty value hides the label, and any other
        // value must be a plain decimal number or toLong throws.
        val size = file.size
        if(!size.isNullOrEmpty()) {
            viewBinding.fourthText.visibility = View.VISIBLE
            viewBinding.fourthText.text = AppSession.formatFileSize(size.toLong())
        } else viewBinding.fourthText.visibility = View.GONE

        // Listeners are set again on every bind so that each lambda captures this row's asset
        // rather than the asset of the row the holder last showed.
        holder.binding.thirdCard.setOnClickListener { onPreviewClick(it, file) }
        holder.binding.secondIcon.setOnClickListener { onDocumentClick(it, file) }
        holder.binding.thirdIcon.setOnClickListener { onAttachmentClick(it, file) }
        holder.itemView.setOnClickListener { onReplyClick(it) }
        // The position passed here is the one from bind time, and the fragment receives it
        // together with this holder's button, text and seek bar.
        holder.binding.actionButton.setOnClickListener { onPlayPauseClick(it, file, position, holder) }

    }

    private fun onAttachmentClick(view: View,file: Asset) {
        openFile(activity,messageFragment,file)
    }


    private fun onDocumentClick(view: View,file: Asset) {
        openFile(activity,messageFragment,file)
    }


    private fun onPreviewClick(view: View,file: Asset) {
        openFile(activity,messageFragment,file)
    }

    /**
     * The reply is built from the message this adapter was created for, not from the tapped asset.
     */
    private fun onReplyClick(view: View) {
        messageFragment.startReply(messageModel,"reply_list")
    }

    /**
     * An asset with no url makes the button do nothing.
     */
    private fun onPlayPauseClick(view: View, file: Asset, position: Int,holder: FileViewHolder){
        file.url?.let {
            messageFragment.handleAudioPlayPause(position,
                holder.binding.actionButton,
                holder.binding.firstText,
                holder.binding.seekBar,
                it
            )
        }

    }

    /**
     * The whole list is passed along with the tapped asset, and fragment.replyMessage is read when
     * the tap happens, not when the row is bound.
     */
    private fun openFile(activity: AppCompatActivity,fragment: MessageFragment,file: Asset) {
        AssetFilter.openAttachment(activity,fragment,
            file, messageModel, files,
            "message", fragment.replyMessage
        )
    }

    override fun getItemCount(): Int {
        return files.size
    }

    /**
     * The holder exposes the whole binding so that bind code and click handlers can reach every
     * view in the row.
     */
    class FileViewHolder(val binding: FileMessageItemBindingBase) : RecyclerView.ViewHolder(binding.root)
}
