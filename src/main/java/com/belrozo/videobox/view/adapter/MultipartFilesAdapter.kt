/*
 * Keeps the cards shown before a chat message is sent: picked images or videos, link previews and
 * chat app previews. They live in one ordered `items` list that drives the RecyclerView, and each
 * card is also held in a typed side list and in a key map used to skip repeats. Every add method
 * follows the same path: it stops when the total card cap is reached, drops keys already in the
 * map, trims the batch to the room left, then appends to `items` and the typed list and records
 * the key. Removal must update `items`, the typed list and the map values together.
 * `uploadPending` is recomputed from file readiness whenever files are added or removed.
 */
package com.belrozo.videobox.view.adapter

import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.belrozo.videobox.ptapp.ZMsgProtos
import com.belrozo.videobox.view.mm.MMFilePreSendView
import us.zoom.proguard.BaseViewHolder
import us.zoom.proguard.ChatPreview
import us.zoom.proguard.ChatPreviewListener
import us.zoom.proguard.CustomFieldsIntent
import us.zoom.proguard.ImageBinder
import us.zoom.proguard.ImageItem
import us.zoom.proguard.LinkPreview
import us.zoom.proguard.LinkPreviewData
import us.zoom.proguard.ListItem
import us.zoom.proguard.MediaItem
import us.zoom.proguard.UploadCallback
import us.zoom.proguard.ZmToastUtils
import us.zoom.videomeetings.R

/**
 * `maxPreviewCards` caps all cards together, whatever their kind, while `maxPreviewLinks` is
 * checked only by `addChatPreviews`. `recyclerView` can be swapped later by `attachRecyclerView`,
 * and its layout manager decides the layout params of link preview views.
 */
class MultipartFilesAdapter @JvmOverloads constructor(
    private val context: Context,
    private var recyclerView: RecyclerView,
    private val maxPreviewCards: Int = DEFAULT_MAX_PREVIEW_CARDS,
    private val maxPreviewLinks: Int = DEFAULT_MAX_PREVIEW_LINKS
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Display order: adapter positions index straight into this list, so every typed list entry
     * must also appear here once.
     */
    private val items = mutableListOf<ListItem>()

    private val chatPreviews = mutableListOf<ChatPreview>()
    private val files = mutableListOf<ImageItem>()
    private val linkPreviews = mutableListOf<LinkPreview>()
    /**
     * One key space for all kinds: file paths for images, `LinkPreviewData.path` for links and
     * titles for chat previews. A key already stored by one kind therefore also blocks that key
     * for another kind, but only while the adding kind's own list is non-empty.
     */
    private val previewsByPath = HashMap<String, ListItem>(16)

    /**
     * Stays true only while at least one file is present and all files report ready.
     * `setUploadPending` lets callers override it.
     */
    private var uploadPending = false

    companion object {
        private const val TYPE_NONE = -1
        private const val TYPE_CHAT_PREVIEW = 1
        private const val TYPE_PHOTO = 16
        private const val TYPE_PHOTO_VIDEO = 17
        private const val TYPE_LINK_PREVIEW = 256

        private const val DEFAULT_MAX_PREVIEW_LINKS = 5
        private const val DEFAULT_MAX_PREVIEW_CARDS = 10
    }

    /**
     * Only stored here. It is written through `setIndex` or the callback from
     * `getIndexChangedListener` and read back through `getIndex`.
     */
    private var index = 0

    /**
     * A single lambda instance, so callers that register it and later compare it see the same
     * object.
     */
    private val indexChangedListener: ((Int) -> Unit) = { setIndex(it) }

    /**
     * Rebuilds the protobuf form of each chat preview in `chatPreviews` order, copying each field
     * name and value pair back into a field message.
     */
    fun getChatMessagePreviews() : List<ZMsgProtos.ChatAppMessagePreview> {
        return chatPreviews.map { preview ->
            ZMsgProtos.ChatAppMessagePreview.newBuilder()
                .setZoomappId(preview.zoomappId)
                .setPreviewId(preview.previewId)
                .setTitle(preview.title)
                .setDescription(preview.description)
                .setChannelId(preview.channelId)
                .addAllFields(preview.fields.map { field ->
                    ZMsgProtos.ChatAppMessagePreviewField.newBuilder()
                        .setFieldName(field.name)
                        .setValue(field.value)
                        .build()
                }).build()
        }
    }

    /**
     * The view type comes from `getItemViewType`. `TYPE_NONE` only appears for positions outside
     * `items` and gets a bare View so that no layout is inflated. Unknown types fall back to the
     * same pre-send view used for links.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TYPE_NONE -> {
                val emptyView = View(context)
                EmptyViewHolder(emptyView)
            }
            TYPE_CHAT_PREVIEW -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.zm_item_chat_message_preview, parent, false)
                ChatMessageViewHolder(view)

            }
            TYPE_PHOTO -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.zm_picker_horizental_item_photo, parent, false)
                ImageVH(view)
            }
            TYPE_PHOTO_VIDEO -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.zm_picker_horizental_item_photov2, parent, false)
                ImageVH(view)
            }
            TYPE_LINK_PREVIEW -> {
                val mmFilePreSendView = MMFilePreSendView(context)
                // The `is LinearLayoutManager` test already fails on null, so a null manager gets
                // plain `ViewGroup.LayoutParams`.
                mmFilePreSendView.layoutParams = if (recyclerView.layoutManager != null
                    && recyclerView.layoutManager is LinearLayoutManager
                ) {
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                PreSendViewHolder(mmFilePreSendView)
            }
            else -> {
                val mmFilePreSendView = MMFilePreSendView(context)
                mmFilePreSendView.layoutParams = if (recyclerView.layoutManager != null
                    && recyclerView.layoutManager is LinearLayoutManager
                ) {
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }

                PreSendViewHolder(mmFilePreSendView)
            }
        }
    }

    /**
     * Out-of-range positions are ignored. The item is removed from `items` and from its typed
     * list. `values.remove` drops one map entry whose value is that item, so its key can be added
     * again. For example, with files [A ready, B not ready], removing B leaves [A] and sets
     * pending to true. Removing a chat or link card leaves `uploadPending` untouched.
     */
    fun removeItem(adapterPosition: Int) {
        if (adapterPosition < 0 || adapterPosition >= items.size) {
            return
        }

        when (val item = items.removeAt(adapterPosition)) {
            is ImageItem -> {
                files.remove(item)
                previewsByPath.values.remove(item)
                uploadPending = files.isNotEmpty() && files.all { it.isReady() }
            }
            is ChatPreview -> {
                chatPreviews.remove(item)
                previewsByPath.values.remove(item)
            }
            is LinkPreview -> {
                linkPreviews.remove(item)
                previewsByPath.values.remove(item)
            }
        }
    }

    /**
     * The cards scroll in one row: any manager that is not a horizontal `LinearLayoutManager` is
     * replaced before this adapter is set and a full refresh is requested.
     */
    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        val layoutManager = recyclerView.layoutManager
        if (layoutManager !is LinearLayoutManager || layoutManager.orientation != RecyclerView.HORIZONTAL) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        }

        recyclerView.adapter = this
        notifyDataSetChanged()
    }

    fun addChatPreview(
        appMessagePre: ZMsgProtos.ChatAppMessagePreview,
        showDelete: Boolean,
        listener: ChatPreviewListener
    ) {
        addChatPreviews(listOf(appMessagePre), showDelete, listener)
    }

    /**
     * Toasts must be shown on the main thread. From any other thread the call is posted to the
     * RecyclerView's message queue, which runs on the main looper.
     */
    fun showMessage(msg: String) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            showToast(msg)
            return
        }

        recyclerView.post {
            showToast(msg)
        }
    }

    private fun showToast(msg: String) {
        ZmToastUtils.show(msg, Toast.LENGTH_LONG)
    }

    /**
     * Only file cards are dropped, and chat and link cards stay in place. With `files` now empty,
     * `addSelectedFiles` skips its key filter, so the same path can be picked again even though
     * the old map entry remains.
     */
    fun replaceSelectedFile(selectedPath: String,
                            glide: RequestManager,
                            days: Int,
                            disableSharePermission: Boolean,
                            addedTimestamp: Int? = null,
                            callback: UploadCallback) {
        items.removeAll(files)
        files.clear()
        uploadPending = false
        addSelectedFiles(listOf(selectedPath), glide, days, disableSharePermission, addedTimestamp, callback)
    }

    /**
     * Same as `replaceSelectedFile`, but for a batch of paths.
     */
    fun replaceSelectedFiles(selectedPaths: List<String>,
                             glide: RequestManager,
                             days: Int,
                             disableSharePermission: Boolean,
                             addedTimestamp: Int? = null,
                             callback: UploadCallback) {
        items.removeAll(files)
        files.clear()
        uploadPending = false
        addSelectedFiles(selectedPaths, glide, days, disableSharePermission, addedTimestamp, callback)
    }

    /**
     * An empty batch does nothing. A full adapter shows the card limit message and adds nothing.
     * Otherwise already-known paths are filtered out, the rest is trimmed to fit, and each item is
     * wrapped with the shared click listener.
     */
    fun addLinkPreviews(appMessagePres: List<LinkPreviewData>, clickListener: MMFilePreSendView.ClickListener) {
        if (appMessagePres.isEmpty()) {
            return
        }

        if (isFull()) {
            val maxLinkPriviews = maxPreviewCards
            val msg = context.resources.getQuantityString(
                R.plurals.zm_lbl_chat_preview_card_number_416255,
                maxLinkPriviews,
                maxLinkPriviews
            )
            showMessage(msg)
            return
        }

        // The filter runs only when links already exist. The first batch is taken as a mutable
        // copy without a key check.
        var appMessagePres2 = if (linkPreviews.isNotEmpty()) {
            ArrayList<LinkPreviewData>().apply {
                appMessagePres.forEach {
                    if (previewsByPath[it.path] == null) {
                        add(it)
                    }
                }
            }
        } else {
            appMessagePres.toMutableList()
        }

        // After the `isFull` check, `maxPreviewCards > items.size` holds here. With a cap of 10, 8
        // cards present and 4 new links, the batch is cut to the first 2 and the limit message is
        // shown, but those 2 are still added.
        if (items.size + appMessagePres2.size > maxPreviewCards && maxPreviewCards > items.size) {
            appMessagePres2 = appMessagePres2.subList(0, maxPreviewCards - items.size)
            val maxLinkPriviews = maxPreviewCards
            val msg = context.resources.getQuantityString(
                R.plurals.zm_lbl_chat_preview_card_number_416255,
                maxLinkPriviews,
                maxLinkPriviews
            )
            showMessage(msg)
        }

        // Each new `LinkPreview` is appended to `items` and keyed by its path as it is created, so
        // display order follows the trimmed batch order.
        linkPreviews.addAll(appMessagePres2.map {
            LinkPreview(it, clickListener).also { itm ->
                items.add(itm)
                previewsByPath[it.path] = itm
            }
        })
    }

    /**
     * Unlike links and files, chat previews have a second cap, `maxPreviewLinks`, that rejects the
     * whole batch instead of trimming it.
     */
    fun addChatPreviews(appMessagePres: List<ZMsgProtos.ChatAppMessagePreview>,
                        showDelete: Boolean,
                        listener: ChatPreviewListener) {
        if (appMessagePres.isEmpty()) {
            return
        }

        if (isFull()) {
            val maxLinkPriviews = maxPreviewCards
            val msg = context.resources.getQuantityString(
                R.plurals.zm_lbl_chat_preview_card_number_416255,
                maxLinkPriviews,
                maxLinkPriviews
            )
            showMessage(msg)
            return
        }

        // With a cap of 5, 3 previews present and 3 offered, 3 + 3 = 6 > 5, so nothing is added
        // and the message shows 5.
        if (chatPreviews.size >= maxPreviewLinks || chatPreviews.size + appMessagePres.size > maxPreviewLinks) {
            val maxLinkPriviews = maxPreviewLinks
            val msg = context.resources.getQuantityString(
                R.plurals.zm_lbl_chat_preview_card_number_416255,
                maxLinkPriviews,
                maxLinkPriviews
            )
            showMessage(msg)
            return
        }

        var appMessagePres2 = if (chatPreviews.isNotEmpty()) {
            ArrayList<ZMsgProtos.ChatAppMessagePreview>().apply {
                appMessagePres.forEach {
                    // Chat previews are keyed by title, so two previews with the same title count
                    // as one.
                    if (previewsByPath[it.title] == null) {
                        add(it)
                    }
                }
            }
        } else {
            appMessagePres
        }

        // Trims to the remaining total card room. With a cap of 10, 9 cards present and 2 previews
        // offered, only the first is kept.
        if (items.size + appMessagePres2.size > maxPreviewCards && maxPreviewCards > items.size) {

            val maxLinkPriviews = maxPreviewLinks
            val msg = context.resources.getQuantityString(
                R.plurals.zm_lbl_chat_preview_card_number_416255,
                maxLinkPriviews,
                maxLinkPriviews
            )
            showMessage(msg)

            appMessagePres2 = appMessagePres2.subList(0, maxPreviewCards - items.size)
        }

        // Proto fields are copied into `ChatPreview`, including its field list. `showDelete` and
        // the listener are shared by the whole batch.
        chatPreviews.addAll(appMessagePres2
            .map {
                ChatPreview(
                    it.title,
                    it.description,
                    it.zoomappId,
                    it.previewId,
                    it.channelId,
                    it.fieldsList.map { itn ->
                        ChatPreview.Field(itn.fieldName, itn.value)
                    },
                    showDelete,
                    listener
                ).also { itm ->
                    items.add(itm)
                    previewsByPath[it.title] = itm
                }
            })

    }

    fun addLinkPreview(appMessagePre: LinkPreviewData, clickListener: MMFilePreSendView.ClickListener) {
        addLinkPreviews(listOf(appMessagePre), clickListener)
    }

    /**
     * The position is checked because a recycled holder may report `RecyclerView.NO_POSITION` (-1)
     * or a position past a list that has shrunk. The image request on `ivPhoto` is cleared so a
     * late load cannot land in a reused view.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        if (holder is ImageVH) {
            val pos = holder.absoluteAdapterPosition
            if (pos < items.size && pos >= 0) {
                items[pos].let {
                    if (it is CustomFieldsIntent) {
                        it.imageLoader().clear(holder.ivPhoto)
                    }
                }
            }
        }
        super.onViewRecycled(holder)
    }

    /**
     * The type checks guard the casts: a holder is only bound when the item class matches the view
     * type computed for that position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when(getItemViewType(position)) {
            TYPE_PHOTO, TYPE_PHOTO_VIDEO -> {
                if (items[position] is CustomFieldsIntent) {
                    (holder as ImageVH).bind(this, items[position] as CustomFieldsIntent, position)
                }
            }
            TYPE_CHAT_PREVIEW -> {
                if (items[position] is ChatPreview) {
                    (holder as ChatMessageViewHolder).bind(this, items[position] as ChatPreview, position)
                }
            }
            TYPE_LINK_PREVIEW -> {
                if (items[position] is LinkPreview) {
                    (holder as PreSendViewHolder).bind(items[position] as LinkPreview, position)
                }
            }
        }
    }

    fun setUploadPending(pending: Boolean) {
        uploadPending = pending
    }

    /**
     * Counts only chat and link previews against `maxPreviewCards`, not files. With a cap of 10, 2
     * chats, 3 links and 4 files, it returns 5, not 1.
     */
    fun getRemainingCount(): Int {
        return maxPreviewCards - chatPreviews.size - linkPreviews.size
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    fun addSelectedFile(selectedPath: String,
                         glide: RequestManager,
                         days: Int,
                         disableSharePermission: Boolean,
                         addedTimestamp: Int? = null,
                         callback: UploadCallback) {
        addSelectedFiles(listOf(selectedPath), glide, days, disableSharePermission, addedTimestamp, callback)
    }

    /**
     * Same flow as the link and chat adders, keyed by the raw path string, and it also updates
     * `uploadPending` for each new item.
     */
    fun addSelectedFiles(list: List<String>,
                         glide: RequestManager,
                         days: Int,
                         disableSharePermission: Boolean,
                         addedTimestamp: Int? = null,
                         callback: UploadCallback) {
        if (list.isEmpty()) {
            return
        }

        if (isFull()) {
            val maxLinkPriviews = maxPreviewCards
            val msg = context.resources.getQuantityString(
                R.plurals.zm_lbl_chat_preview_card_number_416255,
                maxLinkPriviews,
                maxLinkPriviews
            )
            showMessage(msg)
            return
        }

        // Paths are filtered only when files already exist. An empty `files` list takes the list
        // as given.
        var appMessagePres2 = if (files.isNotEmpty()) {
            ArrayList<String>().apply {
                list.forEach {
                    if (previewsByPath[it] == null) {
                        add(it)
                    }
                }
            }
        } else {
            list
        }

        // The batch is cut before the message is shown. With a cap of 10, 7 cards and 5 paths, the
        // first 3 paths are added.
        if (items.size + appMessagePres2.size > maxPreviewCards && maxPreviewCards > items.size) {
            appMessagePres2 = appMessagePres2.subList(0, maxPreviewCards - items.size)

            val maxLinkPriviews = maxPreviewCards
            val msg = context.resources.getQuantityString(
                R.plurals.zm_lbl_chat_preview_card_number_416255,
                maxLinkPriviews,
                maxLinkPriviews
            )

            showMessage(msg)
        }

        // The first not-ready file sets pending to false and latches it. Ready files set it to
        // true only until then, so the batch ends true only if every new file is ready. A
        // not-ready earlier file also keeps ready files from setting it.
        var atLeastOneNotReady = files.any { !it.isReady() }
        // Each new `ImageItem` is appended to `items` and keyed by its path, using the shared
        // placeholder and error drawables.
        files.addAll(appMessagePres2
            .map {
                ImageItem(
                    it,
                    glide,
                    R.drawable.zm_image_placeholder,
                    R.drawable.zm_image_download_error,
                    days,
                    disableSharePermission,
                    addedTimestamp,
                    callback
                ).also { itm ->
                    items.add(itm)
                    previewsByPath[it] = itm
                    // If an existing file is not ready, the flag starts true, so new ready files
                    // never set pending. New files [ready, not ready, ready] on all-ready existing
                    // files give true, then false, and it stays false.
                    if (!itm.isReady()) {
                        setUploadPending(false)
                        atLeastOneNotReady = true
                    } else if (itm.isReady() && !atLeastOneNotReady) {
                        setUploadPending(true)
                    }
                }
            })
    }

    fun getIndex(): Int {
        return index
    }

    /**
     * Returns the live list. Changing it directly bypasses `items` and `previewsByPath`.
     */
    fun getLinkPreviews(): MutableList<LinkPreview> {
        return linkPreviews
    }

    fun getLinkPreviewCount(): Int {
        return linkPreviews.size
    }

    /**
     * True as soon as one file is ready, unlike `uploadPending`, which needs every file ready.
     */
    fun hasReadyImage(): Boolean {
        return files.any { it.isReady() }
    }

    fun isUploadPending(): Boolean {
        return uploadPending
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The class returned by `itemClass()` picks the layout. Unknown classes fall back to
     * `TYPE_PHOTO`, and positions outside `items` give `TYPE_NONE`.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position in 0 until items.size) {
            when (items[position].itemClass()) {
                ChatPreview::class.java -> TYPE_CHAT_PREVIEW
                LinkPreview::class.java-> TYPE_LINK_PREVIEW
                ImageItem::class.java -> {
                    // A media type of 1 uses the plain photo layout, and any other value uses the
                    // photo and video layout.
                    val mediaType = (items[position] as MediaItem).mediaType()
                    if (mediaType != 1) TYPE_PHOTO_VIDEO else TYPE_PHOTO
                }
                else -> TYPE_PHOTO
            }
        } else {
            TYPE_NONE
        }
    }

    fun getChatPreviewCount(): Int {
        return chatPreviews.size
    }

    fun getFileCount(): Int {
        return files.size
    }

    /**
     * Live list, also mutated by `ImageVH` when a file is deleted.
     */
    fun getFiles(): MutableList<ImageItem> {
        return files
    }

    fun getMaxPreviewCards(): Int {
        return maxPreviewCards
    }

    fun getIndexChangedListener(): ((Int) -> Unit) {
        return indexChangedListener
    }

    fun getChatPreviews(): MutableList<ChatPreview> {
        return chatPreviews
    }

    /**
     * Counts every card kind. This is the check all add methods make first.
     */
    fun isFull(): Boolean {
        return items.size >= maxPreviewCards
    }

    /**
     * `previewsByPath` is emptied too, so items added after this are not filtered by earlier keys.
     */
    fun clear() {
        items.clear()
        previewsByPath.clear()
        files.clear()
        linkPreviews.clear()
        chatPreviews.clear()
        uploadPending = false
        notifyDataSetChanged()
    }

    class EmptyViewHolder(val view: View) : BaseViewHolder(view)

    /**
     * Shows the title and description, plus a delete button only when the preview was added with
     * `showDelete`.
     */
    class ChatMessageViewHolder(val view: View) : BaseViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.chatMsgtitle)
        private val description: TextView = view.findViewById(R.id.chatMsgDes)
        private val deleteButton: AppCompatImageView = view.findViewById(R.id.iv_delete)

        fun bind(adapter: MultipartFilesAdapter, data: ChatPreview, position: Int) {
            title.text = data.title
            description.text = data.description

            if (data.showDelete) {
                deleteButton.visibility = View.VISIBLE
                // Nothing happens when the preview has no listener. The index passed on is the
                // position in `chatPreviews`, taken before removal, not the adapter position. The
                // card leaves `items`, `chatPreviews` and the map before the listener runs.
                deleteButton.setOnClickListener { view ->
                    data.listener?.let {
                        val index = adapter.getChatPreviews().indexOf(data)
                        adapter.items.remove(data)
                        adapter.getChatPreviews().remove(data)
                        adapter.previewsByPath.values.remove(data)
                        it.onChatPreviewRemove(this.view, data, index)
                    }
                }
            } else {
                deleteButton.visibility = View.GONE
            }

            // The tag holds the adapter position from the last bind.
            view.tag = position
        }

    }

    /**
     * Holds the views of one image or video card, which `ImageBinder` fills in.
     */
    class ImageVH(val view: View) : BaseViewHolder(view) {
        var ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
        var cover: View = itemView.findViewById(R.id.cover)
        var ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
        val duration: TextView = itemView.findViewById(R.id.txtDuration)
        val mask: View = itemView.findViewById(R.id.mask)

        fun bind(adapter: MultipartFilesAdapter, data: CustomFieldsIntent, position: Int) {
            view.tag = position
            // Called with the index of the item to remove from the list.
            ImageBinder.bind(adapter, this, data, position) { removedIndex ->
                if (removedIndex >= 0 && removedIndex < adapter.items.size) {
                    adapter.items.removeAt(removedIndex)
                    adapter.getFiles().remove(data)
                    adapter.previewsByPath.values.removeAll { it == data }
                }

                // Readiness is recomputed over the files left after a removal: false when none
                // remain, true when all are ready, false when any one is not. For example, [ready,
                // not ready] gives false.
                if (adapter.getFiles().isEmpty()) {
                    adapter.setUploadPending(false)
                } else {
                    adapter.setUploadPending(true)
                    for (file in adapter.getFiles()) {
                        if (!file.isReady()) {
                            adapter.setUploadPending(false)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the link data and its click listener to the pre-send view. The tag records the bound
     * position.
     */
    class PreSendViewHolder(val preSendView: MMFilePreSendView) : BaseViewHolder(preSendView) {
        fun bind(data: LinkPreview, position: Int) {
            preSendView.tag = position
            preSendView.setIClickListener(data.clickListener)
            preSendView.bindData(data.linkPreviewData)
        }
    }
}
