/*
 * Shows local attachments before they are sent and tracks their upload progress. The items list is
 * the adapter's data, and MessageFragment also keeps its own attachments list and a
 * pendingCallbacks map. On bind, a row is set up by file kind: image, video, audio or other file.
 * Progress reaches the adapter in two ways: through a callback stored per position in
 * pendingCallbacks, or through updateProgress and updateStatus, which find the item by path. Both
 * end in notifyItemChanged, which rebinds the row. Removing an item prunes the fragment's list
 * first, then the adapter's list.
 */
package app.adapters2

import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachments.MessageFragment
import app.chat.binding.ItemAttachmentBinding
import app.chat.model.AttachmentItem
import app.chat.model.UploadStatus
import app.utils.Analytics
import app.utils.AppSession
import app.utils.AssetFilter
import app.utils.ImageLoader
import java.io.File

class MessagesAdapter(
    private val activity: AppCompatActivity,
    val items: ArrayList<AttachmentItem>,
    private val messageFragment: MessageFragment
) :
    RecyclerView.Adapter<MessagesAdapter.MessageViewHolder>() {

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // Any exception while binding is printed, and the rest of that row's setup is skipped. The
        // row can then keep views from its previous binding.
        try {
            val attachment: AttachmentItem = items[position]
            // The size is computed for every kind of file but only read in the generic-file
            // branch. File.length() gives 0 for a file that does not exist.
            val fileSize: String? = AppSession.formatFileSize(File(attachment.path).length())
            val path = attachment.path
            if (AssetFilter.isImage(path)) {
                holder.binding.mediaLayout.visibility = View.VISIBLE
                holder.binding.playButton.visibility = View.GONE
                holder.binding.audioLayout.visibility = View.GONE
                holder.binding.durationText.visibility = View.GONE
                holder.binding.fileLayout.visibility = View.GONE
                ImageLoader.loadFile(holder.binding.ivImage, File(path))
            } else if (AssetFilter.isVideo(path)) {
                holder.binding.mediaLayout.visibility = View.VISIBLE
                holder.binding.playButton.visibility = View.VISIBLE
                holder.binding.audioLayout.visibility = View.GONE
                holder.binding.durationText.visibility = View.VISIBLE
                holder.binding.fileLayout.visibility = View.GONE
                // The video thumbnail is made once and stored on the item. Later binds of the same
                // item reuse the saved file instead of extracting a frame again.
                if (attachment.thumbnail == null || attachment.thumbnail!!.isEmpty()) {
                    attachment.thumbnail = AppSession.saveThumbnail(activity,
                        AppSession.videoThumbnail(path)
                    )
                }
                ImageLoader.loadFile(holder.binding.ivImage, File(attachment.thumbnail))
                holder.binding.durationText.text = AppSession.formatDuration(AppSession.mediaDuration(
                    activity,
                    path
                ).toInt()).toString()
            } else if (AssetFilter.isAudio(path)) {
                holder.binding.mediaLayout.visibility = View.GONE
                holder.binding.playButton.visibility = View.GONE
                holder.binding.fileLayout.visibility = View.GONE
                holder.binding.audioLayout.visibility = View.VISIBLE
                holder.binding.txtAudioDuration.text = AppSession.formatDuration(AppSession.mediaDuration(
                    activity,
                    path
                ).toInt()).toString()
            } else {
                holder.binding.mediaLayout.visibility = View.GONE
                holder.binding.fileLayout.visibility = View.VISIBLE
                holder.binding.playButton.visibility = View.GONE
                holder.binding.audioLayout.visibility = View.GONE
                holder.binding.fileNameText.text = AssetFilter.fileName(path)
                holder.binding.fileIcon.setImageResource(AssetFilter.iconFor(
                    AssetFilter.typeOf(path)
                ))
                // A null or empty formatted size hides the size text. Otherwise the size text is
                // shown.
                if (fileSize == null || fileSize.isEmpty()) {
                    holder.binding.fileSizeText.visibility = View.GONE
                } else {
                    holder.binding.fileSizeText.visibility = View.VISIBLE
                    holder.binding.fileSizeText.text = AppSession.formatFileSize(
                        File(path).length()
                    )
                }
            }
            // The bar follows the stored progress and stays visible until the status is FINISHED.
            // This is why a rebind after completion hides it.
            holder.binding.progressBar.setProgress(attachment.progress)
            holder.binding.progressBar.setVisibility(
                if (attachment.uploadStatus === UploadStatus.FINISHED) View.GONE else View.VISIBLE
            )
            // Keyed by the bind-time position, so a later bind of that position overwrites the
            // entry. The callback stores the new progress on the item, finds where the item sits
            // now by identity, and updates the bar directly only if this holder still shows that
            // index. Example: progress 100 passes the >99 test, the status becomes FINISHED, and
            // notifyItemChanged rebinds the row so the bar is hidden.
            messageFragment.pendingCallbacks.put(position, { progress: Int ->
                attachment.progress = progress
                // The index is looked up again by reference because removals may have shifted the
                // item since it was bound. A result of -1 means the item is gone, and the row is
                // not touched.
                val current = items.indexOfFirst { it === attachment }
                if (current >= 0 && holder.adapterPosition == current)
                    holder.binding.progressBar.setProgress(attachment.progress)
                if (attachment.progress > 99)
                    attachment.uploadStatus = UploadStatus.FINISHED
                if (current >= 0) notifyItemChanged(current)
            })

            // Consuming every touch keeps the user from dragging the audio seek bar.
            holder.binding.audioSeekbar.setOnTouchListener(TouchBlocker())

            // The fragment receives this row's play button, duration text and seek bar so it can
            // drive playback UI. The position passed is the one captured at bind time.
            holder.binding.ibPlayPause.setOnClickListener(View.OnClickListener { // Get the file path
                val filePath: String? = attachment.path
                if (filePath != null) {
                    messageFragment.handleAudioPlayPause(
                        position,
                        holder.binding.ibPlayPause,
                        holder.binding.txtAudioDuration,
                        holder.binding.audioSeekbar,
                        filePath
                    )
                    Analytics.trackPlayback(AppSession.mediaDuration(
                        activity,
                        filePath
                    ).toInt())
                }
            })
            // For audio, playback is stopped before the row is removed so the player does not
            // outlive its row.
            holder.binding.deleteButton.setOnClickListener(View.OnClickListener {
                if (AssetFilter.isAudio(attachment.path)) {
                    messageFragment.stopAudioPlayer()
                    Analytics.trackStop()
                }
                removeItem(attachment.path)
            })
            holder.binding.retryButton.setOnClickListener(View.OnClickListener {
                messageFragment.resetRecording()
                messageFragment.openChooseAttachmentDialog()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private class TouchBlocker : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true // Consume all touch events
        }
    }

    class MessageViewHolder(val binding: ItemAttachmentBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val binding = ItemAttachmentBinding.inflate(
            LayoutInflater.from(activity),
            parent,
            false
        )
        return MessageViewHolder(binding)
    }

    /**
     * The position is taken before anything is removed. Every fragment attachment with this path
     * is dropped, but only the first adapter item with the path is removed. If no item matches,
     * the send button is not updated.
     */
    fun removeItem(path: String?) {
        val position: Int = indexOf(path)
        messageFragment.attachments.removeAll { it.path.equals(path) }

        if (position >= 0) {
            items.removeAt(position)
            notifyItemRemoved(position)
            messageFragment.updateSendButton()
        }
    }

    /**
     * Passing the item as a payload still leads to a full onBindViewHolder, because the payload
     * variant is not overridden here.
     */
    fun updateProgress(path: String?, percent: Int) {
        val position: Int = indexOf(path)
        if (position >= 0) {
            val item: AttachmentItem = items.get(position)
            item.progress = percent
            notifyItemChanged(position, item)
        }
    }

    fun updateStatus(path: String?, uploadStatus: UploadStatus) {
        val position: Int = indexOf(path)
        if (position >= 0) {
            val item: AttachmentItem = items.get(position)
            item.uploadStatus = uploadStatus
            notifyItemChanged(position, item)
        }
    }

    /**
     * A new item is appended. With 3 items present, the new one lands at index 3 and that is the
     * position notified.
     */
    fun addAttachment(attachmentItem: AttachmentItem) {
        Log.d("MessageFragment >>>", "addAttachment: " + attachmentItem.path)
        items.add(attachmentItem)
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Linear scan that compares paths with equals. It returns the first match, or -1 when nothing
     * matches, including when the list is empty.
     */
    fun indexOf(path: String?): Int {
        var i = 0
        for (attachment in items) {
            if (attachment.path.equals(path)) return i
            i++
        }
        return -1
    }

}
