/*
 * Shows a scrolling list of chat messages, one row each, with the sender's name, the message text,
 * a verified badge for admin senders and a round-cropped avatar loaded by the sender's id. One
 * mutable list field backs the adapter. addMessage, removeAt and submitList each change that list
 * and then send the matching insert or remove notice, so RecyclerView redraws only the affected
 * rows. The list getter hands out that same list, not a copy. Glide's request manager is created
 * once, from the given context, when the adapter is built.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.galridex.kautilya.reader.R
import com.galridex.reader.entities.ChatMessage
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

class ChatMessageAdapter(
    private val context: Context,
    private var mMessages: ArrayList<ChatMessage>
) :
    RecyclerView.Adapter<ChatMessageAdapter.ChatViewHolder>() {
    /**
     * Assigned once in the init block, and every avatar load in onBindViewHolder goes through it.
     */
    private val requestManager: RequestManager?

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.layout_chat_message_list_item, parent, false)
        return ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chatMessage = mMessages[position]
        holder.userNameView.text = chatMessage.uname
        holder.messageView.text = chatMessage.txt
        // Both branches set the drawables because row views are recycled, so clearing them keeps
        // an admin's badge from showing on a reused row.
        if (chatMessage.isIsadmin) holder.userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified_account, 0) else holder.userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        // The avatar address ends with the sender's uid. The placeholder shows until the image
        // loads, then cross-fades to it. Loading into a reused view replaces that view's earlier
        // request.
        requestManager?.load("https://media.example/readerapi/profile/" + mMessages[position].uid + "/thumb")?.apply(RequestOptions.circleCropTransform())?.placeholder(R.drawable.avatar)?.transition(DrawableTransitionOptions.withCrossFade())?.into(holder.profileImageView)
    }

    fun addMessage(chatMessage: ChatMessage) {
        // An empty list is replaced by a new one; otherwise the message is appended. Either way
        // the new row is announced at once.
        if (mMessages.isEmpty()) {
            val list = ArrayList<ChatMessage>()
            list.add(chatMessage)
            mMessages = list
            notifyItemInserted(0)
        } else {
            mMessages.add(chatMessage)
            notifyItemInserted(mMessages.size - 1)
        }
    }

    override fun getItemCount(): Int {
        return mMessages.size
    }

    fun removeAt(position: Int) {
        // The position must be in 0 until size. An out-of-range index throws before any notice is
        // sent.
        mMessages.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * A new list is built from the existing and new messages, and the new rows are announced at
     * once, in step with the count.
     */
    fun submitList(newMessages: List<ChatMessage>) {
        val tempList = ArrayList<ChatMessage>()
        tempList.addAll(mMessages)
        tempList.addAll(newMessages)
        mMessages = tempList
        // Here the new rows are the last ones. For example, 3 existing plus 2 new gives size 5, so
        // the inserted range starts at 5 - 2 = 3 with count 2. An empty newMessages gives a count
        // of 0.
        notifyItemRangeInserted(mMessages.size - newMessages.size, newMessages.size)
    }

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userNameView: TextView = itemView.findViewById(R.id.user_name_textView)
        var messageView: TextView = itemView.findViewById(R.id.chat_message_message)
        var profileImageView: ImageView = itemView.findViewById(R.id.item_profile_pic)
    }

    /**
     * After submitList, or after addMessage on an empty list, this refers to the newly built list
     * object.
     */
    val list: ArrayList<ChatMessage>
        get() = mMessages

    init {
        requestManager = Glide.with(context)
    }
}
