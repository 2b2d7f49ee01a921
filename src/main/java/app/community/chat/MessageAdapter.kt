/*
 * Adapter for one RecyclerView of Message2 rows. Index 0 holds the newest message and larger
 * indexes hold older ones. addMessage inserts at 0, while addMessages and showLoader append at the
 * end. Each bind first runs prepareMessage, which can mark a message blocked. Blocked or deleted
 * messages then hide their files, link, reactions and replies. The index-based update methods
 * mutate items in place and refresh only that row.
 */
package app.community.chat

import android.graphics.Color
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.AttachmentAdapter
import app.adapters2.FileListAdapter
import app.attachments.MessageFragment
import app.chat.binding.LoaderItemBinding
import app.chat.binding.MessageItemBindingBase
import app.chat.model.AudioRoomEvent
import app.chat.model.BlockedUserList
import app.chat.model.LinkPreview
import app.chat.model.Mention
import app.chat.model.Message2
import app.chat.model.MessageMetadata
import app.chat.model.Reaction
import app.utils.AppSession
import app.utils.ImageLoader
import app.utils.formatTime

/**
 * The messages of a channel or of a thread, newest first (the list is drawn reversed, so the
 * newest sits at the bottom). A row with isLoader set is the loading row at the top.
 */
class MessageAdapter(
    private val activity: AppCompatActivity,
    private val fragment: MessageFragment,
    val items: ArrayList<Message2>,
    private val blockedUsers: BlockedUserList?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class MessageViewHolder(val binding: MessageItemBindingBase) : RecyclerView.ViewHolder(binding.root)

    class LoaderViewHolder(binding: LoaderItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    /**
     * A row is a loader only when its isLoader flag is set; every other row is a message.
     */
    override fun getItemViewType(position: Int) = if (items[position].isLoader) LOADER else MESSAGE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == LOADER) LoaderViewHolder(LoaderItemBinding.inflate(inflater, parent, false))
        else MessageViewHolder(MessageItemBindingBase.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loader rows have nothing to bind.
        if (holder !is MessageViewHolder) return
        val message = prepareMessage(items[position])
        val b = holder.binding
        val user = message.sender
        val name = AppSession.displayName(user)
        // Role 1 senders get a space on each side of the name and a fixed highlight background.
        // Every other sender gets a transparent background, which also clears a recycled holder.
        b.nameText.text = if (user?.role == 1) " $name " else name
        b.nameText.setBackgroundColor(if (user?.role == 1) Color.parseColor("#F8D372") else Color.TRANSPARENT)
        ImageLoader.loadUserIcon(b.userIcon, user?.imageUrl, b.initials, name, user?.avatarColor)
        b.timeText.text = message.createdAt.formatTime()
        // These sections are reset to GONE on every bind, because a recycled holder may still show
        // them from an earlier row.
        b.welcomeLayout.visibility = View.GONE
        b.welcomeMessageLayout.visibility = View.GONE
        b.onboardingList.visibility = View.GONE
        b.cardJoinNow.visibility = View.GONE
        b.cardImageAttachments.visibility = View.GONE
        b.unblockText.visibility = if (message.isBlocked) View.VISIBLE else View.GONE
        when {
            message.isBlocked -> b.messageText.text = "This message is from a user you blocked."
            message.isDeleted == true -> b.messageText.text = "This message was deleted."
            else -> bindMessageBody(activity, message, b.messageText)
        }
        // hidden counts an isDeleted value of null as not deleted. It gates the files, link,
        // reactions, replies and long-press options.
        val hidden = message.isBlocked || message.isDeleted == true
        val files = message.metadata?.files
        b.filesList.visibility = if (hidden || files.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The adapter is set only when the list is visible, so a hidden list may keep a recycled
        // adapter.
        if (!hidden && !files.isNullOrEmpty()) b.filesList.adapter = FileListAdapter(activity, fragment, message, files)
        bindLink(b, if (hidden) null else message.metadata?.links?.firstOrNull())
        b.flowReactions.visibility = if (hidden || message.reactions.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (b.flowReactions.visibility == View.VISIBLE) fragment.setReactions(message, b.flowReactions)
        // A null replyCount counts as 0 and keeps the replies label hidden.
        val replies = message.replyCount ?: 0
        b.repliesText.visibility = if (replies > 0 && !hidden) View.VISIBLE else View.GONE
        b.repliesText.text = AppSession.getRepliesText(replies)
        b.repliesText.setOnClickListener { fragment.startReply(message, "message_list") }
        b.repliesList.visibility = b.repliesText.visibility
        // The list gets a single entry, latestReplyUser, or none at all when that user is null.
        b.repliesList.adapter = AttachmentAdapter(activity, ArrayList(listOfNotNull(message.latestReplyUser)), fragment)
        // Only an explicit false shows the replies-disabled label; null counts as enabled.
        val repliesOff = message.isReplyEnabled == false
        b.disableRepliesText.visibility = if (repliesOff) View.VISIBLE else View.GONE
        b.disableRepliesText2.visibility = View.GONE
        b.disableRepliesDot.visibility = View.GONE
        holder.itemView.setOnLongClickListener {
            // The long press is always consumed, but hidden messages open no options.
            if (!hidden) fragment.showMessageOptions(message)
            true
        }
    }

    private fun bindLink(b: MessageItemBindingBase, link: LinkPreview?) {
        // A missing link, or a link with a null or empty title, hides the whole card.
        if (link?.title.isNullOrEmpty()) {
            b.cardLink.visibility = View.GONE
            return
        }
        b.cardLink.visibility = View.VISIBLE
        b.siteTitle.text = link?.title
        b.siteName.text = link?.siteName
        b.siteDescription.text = link?.description
        // Only the first image and the first icon are shown; an empty list hides that view.
        val cover = link?.images?.firstOrNull()
        b.linkCover.visibility = if (cover == null) View.GONE else View.VISIBLE
        cover?.let { ImageLoader.loadImage(b.linkCover, it) }
        val icon = link?.icons?.firstOrNull()
        b.siteIcon.visibility = if (icon == null) View.GONE else View.VISIBLE
        icon?.let { ImageLoader.loadImage(b.siteIcon, it) }
        b.cardLink.setOnClickListener { link?.url?.let { AppSession.openUrl(activity, it) } }
    }

    /** Marks a message from a blocked user before it is shown. */
    fun prepareMessage(message: Message2): Message2 {
        // The sender's userId is used when present, and uuid otherwise. It is matched against both
        // fields of each blocked entry. For example, a sender with userId "u1" is blocked if any
        // entry has userId or uuid "u1".
        val userId = message.sender?.userId ?: message.sender?.uuid
        if (userId != null && blockedUsers?.results?.any { it.userId == userId || it.uuid == userId } == true) {
            // The flag is only ever set here, never cleared. Unblocking goes through
            // updateBlockStatus.
            message.isBlocked = true
        }
        return message
    }

    /** The message text with each mention token (<@uuid>, <@channel>) shown as @name; links are tappable. */
    fun bindMessageBody(activity: AppCompatActivity, message: Message2?, textView: TextView) {
        var text = message?.text.orEmpty()
        // Only tokens whose uuid appears in mentions are replaced; any other <@…> token stays in
        // the text as written. A null message gives an empty body.
        message?.mentions?.forEach { m ->
            text = text.replace("<@${m.uuid}>", "@" + AppSession.displayName(m))
        }
        textView.text = AppSession.formatBody(text)
        Linkify.addLinks(textView, Linkify.WEB_URLS)
    }

    fun showLoader() {
        // Keeps at most one loader row, placed at the oldest end.
        if (items.any { it.isLoader }) return
        items.add(Message2(isLoader = true))
        notifyItemInserted(items.size - 1)
    }

    fun hideLoader() {
        val index = items.indexOfFirst { it.isLoader }
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    /** An older page: appended at the top of the screen, skipping messages already shown. */
    fun addMessages(messages: List<Message2>) {
        // Duplicates are checked only against rows already listed, not within the page itself. For
        // example, with rows a and b, a page of b and c appends only c, at index 2.
        val fresh = messages.filter { m -> items.none { it.uuid == m.uuid } }
        val start = items.size
        items.addAll(fresh)
        notifyItemRangeInserted(start, fresh.size)
    }

    /**
     * A new message: shown at the bottom; one already listed under its uuid is replaced. A loader is
     * no message: an empty list stays empty, so an empty channel shows its onboarding.
     */
    fun addMessage(message: Message2) {
        if (message.isLoader) return
        // A matching uuid replaces that row in place, keeping its position.
        val index = items.indexOfFirst { it.uuid == message.uuid }
        if (index >= 0) {
            items[index] = message
            notifyItemChanged(index)
            return
        }
        // Index 0 is the newest position.
        items.add(0, message)
        notifyItemInserted(0)
    }

    fun removeMessage(index: Int) {
        // The index must be valid, or removeAt throws.
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    fun markDeleted(index: Int, event: AudioRoomEvent) {
        // The row stays in the list; its body is rebound as the deleted notice.
        items[index].isDeleted = true
        notifyItemChanged(index)
    }

    fun updateBlockStatus(index: Int, isBlocked: Boolean) {
        items[index].isBlocked = isBlocked
        notifyItemChanged(index)
    }

    fun updateReplyEnabled(index: Int, enabled: Boolean) {
        items[index].isReplyEnabled = enabled
        notifyItemChanged(index)
    }

    fun updateLinkPreview(index: Int, linkPreview: LinkPreview) {
        val message = items[index]
        // Creates metadata if it is missing. The new preview then replaces any earlier links, and
        // bindLink shows it.
        val metadata = message.metadata ?: MessageMetadata().also { message.metadata = it }
        metadata.links = arrayListOf(linkPreview)
        notifyItemChanged(index)
    }

    /** A reply arrived for this message: one more reply, by this user. */
    fun updateLatestReply(index: Int, user: Mention?) {
        val message = items[index]
        // A null count counts as 0, so the first reply makes it 1. A count of 2 becomes 3.
        message.replyCount = (message.replyCount ?: 0) + 1
        message.latestReplyUser = user
        notifyItemChanged(index)
    }

    /** A reaction added (isAdded) or deleted on this message. */
    fun updateReaction(index: Int, reaction: Reaction) {
        val message = items[index]
        val reactions = message.reactions ?: ArrayList<Reaction>().also { message.reactions = it }
        // Every reaction with the same uuid is removed first. An added reaction is then appended
        // at the end, so re-adding one moves it to the end rather than duplicating it.
        reactions.removeAll { it.uuid == reaction.uuid }
        if (reaction.isAdded) reactions.add(reaction)
        notifyItemChanged(index)
    }

    companion object {
        private const val MESSAGE = 0
        private const val LOADER = 1
    }
}
