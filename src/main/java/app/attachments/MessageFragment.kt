/*
 * Runs a channel's chat screen: it renders the MVI state from ChannelsViewModel, sends messages,
 * reactions and uploaded attachments through SocketManager, and applies EventBus socket events to
 * the visible lists. Arguments are read in onViewCreated. The first ChannelSuccess that finds no
 * real messages creates the mentions fragment and requests the first page of messages. Reaching
 * the top of the reversed list calls loadMoreMessages, which pages backwards with the oldest
 * loaded createdAt as the cursor. startReply switches the screen to a reply thread with its own
 * adapter, and the isReplying flag then decides which adapter each event updates. Picked, cropped
 * or recorded files go through addAndUploadAttachment and uploadMedia into attachments, which
 * sendMessage sends and clearInput empties.
 */
package app.attachments

import android.Manifest
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.MessagesAdapter
import app.chat.binding.ChatComposerBinding
import app.chat.model.Asset
import app.chat.model.AttachmentItem
import app.chat.model.AudioRoomEvent
import app.chat.model.BlockUnBlockUser
import app.chat.model.BlockedUserList
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.chat.model.Link
import app.chat.model.LinkPreview
import app.chat.model.Message2
import app.chat.model.MuteEntry
import app.chat.model.Reaction
import app.chat.model.ReplyToggled
import app.chat.model.RequestLinkPreview
import app.chat.model.UploadResponse
import app.chat.model.UploadStatus
import com.galridex.kautilya.reader.R
import app.community.chat.MessageAdapter
import app.core.AppCore
import app.utils.AppSession
import app.utils.AssetFilter
import app.community.helpers.AudioRecorder
import app.community.helpers.Channel2Analytics
import app.community.helpers.FileResolver
import app.utils.ImageLoader
import app.community.helpers.PathUtil
import app.community.helpers.ProgressLoader
import app.community.helpers.ProgressRequestBody
import app.community.network.ApiClient
import app.community.network.ApiService
import app.community.util.ChannelRepository
import app.community.permissions.PermissionRequest
import socket.SocketEvent
import app.community.util.ChannelAction
import app.community.util.ChannelState
import app.community.util.ChannelState2
import app.community.util.ChannelsViewModel
import app.community.util.LinksPreviewState
import app.community.util.LogTag
import app.community.util.MessageMainResponseResult
import app.community.util.MessageMainResult
import app.community.util.MessageSuggestionsResult
import app.community.util.MviFragment
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView
import com.canhub.cropper.options
import com.community.utils.FlowLayout
import com.community.utils.WrapContentLinearLayoutManager
import com.google.android.material.card.MaterialCardView
import com.vanniktech.emoji.EmojiImageView
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.emoji.Emoji
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import com.vdurmont.emoji.EmojiParser
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import app.chat.model.Mention
import app.events.UiEvent
import com.community.activities.AudioRoomsActivity
import unnamed.SocketManager

/**
 * The view model emits ChannelState2 into renderState, while the fragment keeps its own UI flags
 * beside it (reply mode, paging guards, recording, playback).
 */
class MessageFragment : MviFragment<ChannelState2, ChannelAction, ChannelsViewModel>() {

    // Opens the audio room of this channel for the tapped member
    val memberClickListener = object : ChannelRepository.OnMemberClickListener {
        // Passes the current channel field, which holds the argument value or the latest
        // ChannelSuccess model, together with the tapped member.
        override fun onMemberClick(member: Mention) {
            startActivity(
                Intent(requireActivity(), AudioRoomsActivity::class.java)
                    .putExtra("CHANNEL", channel).putExtra("USER", member)
            )
        }
    }

    /**
     * Watches the composer text to tell MentionsFragment about deletions and about an active @
     * search. It also refreshes the send button and link preview on each edit.
     */
    inner class MentionTextWatcher : TextWatcher {
        /**
         * Length before the edit, refreshed in beforeTextChanged. onTextChanged compares it with
         * textLength to detect a deletion.
         */
        private var prevTextLength = 0
        private var textLength = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.d(LogTag.forClass(this), "beforeTextChanged: ")
            prevTextLength = s?.length ?: 0

        }

        /**
         * The deletion notice comes before the isUpdatingInput check, so MentionsFragment hears
         * about backspaces even while it is rewriting the input itself.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try {
                textLength = s?.length ?: 0
                // Text got shorter, e.g. backspace was pressed.
                if (prevTextLength > textLength) {
                    mentionsFragment?.onTextDeleted(binding.messageInput.selectionEnd)
                }
                // While MentionsFragment is writing into the input, everything below is skipped,
                // so its own edit cannot start a new search, change the send button or request a
                // preview.
                if (MentionsFragment.isUpdatingInput())
                    return

                Log.d(LogTag.forClass(this), "onTextChanged: $s")
                Log.d(
                    LogTag.forClass(this),
                    "onTextChanged: startIndex $start : ${if (s != null && s.length > start) s.get(start) else ""}"
                )
                val messageText = binding.messageInput.text.toString()
                updateSendButton()

                // Start a mention when @ is typed at the start of the text or after a space
                if (messageText.length > start && messageText[start] == '@') {
                    // Example: for "hi @" the '@' sits at start 3 and messageText[2] is a space,
                    // so a search starts at index 3. For "a@" the previous char is 'a', so no
                    // search starts. start 0 and a one-char text also qualify.
                    if (messageText.length == 1 || start == 0 || (messageText.length > start - 1 && messageText[start - 1] == ' ')) {
                        // Activate the mention search from this index.
                        mentionsFragment?.mentionActive = true
                        mentionsFragment?.startIndex = start

                        Log.d(
                            LogTag.forClass(this),
                            "onTextChanged: @ searching " + mentionsFragment?.mentionActive
                        )
                    }
                }

                mentionsFragment?.let {
                    if (it.mentionActive) {
                        // The query runs from the '@' through the character just typed. Example:
                        // text "hi @jo" with startIndex 3 and 'o' typed at start 5 gives end 6 and
                        // the query "@jo". end is clamped to the text length. Any exception from
                        // substring is caught below and only printed.
                        val end = if (start + 1 <= messageText.length) start + 1 else start
                        Log.d(
                            LogTag.forClass(this),
                            "onTextChanged: search index " + it.startIndex + " : " + messageText.substring(
                                it.startIndex,
                                end
                            )
                        )
                        it.onTextChanged(messageText.substring(it.startIndex, end))
                    }
                }
                // An emptied composer hides the options row.
                if (binding.messageInput.text.isNullOrEmpty())
                    binding.layoutOptions.visibility = View.GONE

                // Runs on every edit that gets past the isUpdatingInput check. handleLinkPreviews
                // only sends a request when the first URL is not already cached in links.
                handleLinkPreviews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Only textLength is updated here. prevTextLength for the next edit is taken in
         * beforeTextChanged.
         */
        override fun afterTextChanged(s: Editable?) {
            textLength = s?.length ?: 0
        }
    }

    /**
     * Attached to the reply thread's NestedScrollView. It only logs the scroll direction and a
     * bottom check, and changes no state.
     */
    class ScrollLogger : NestedScrollView.OnScrollChangeListener {


        override fun onScrollChange(view: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            if (scrollY > oldScrollY) {
                Log.i(LogTag.forClass(this), "Scroll DOWN")
            }
            if (scrollY < oldScrollY) {
                Log.i(LogTag.forClass(this), "Scroll UP")
            }

            if (view != null) {
                if (scrollY == view.getMeasuredHeight() - view.getChildAt(0).getMeasuredHeight()) {
                    Log.i(LogTag.forClass(this), "BOTTOM SCROLL")
                }
            }
        }
    }

    /**
     * Launches the crop contract through mediaLauncher and writes the output back to the same uri.
     * The result reaches onCropResult, which uploads the image on success.
     */
    fun startCrop(uri: Uri, intent: Intent?) {
        mediaLauncher.launch(options(uri = uri) {
            setCropShape(CropImageView.CropShape.RECTANGLE)
                .setOutputUri(uri)
                .setCropMode(1)
                .setSourceUri(intent?.data)
        })
    }

    /**
     * Same crop launch as the overload above, with the source options taken from ImageLoader
     * instead of an intent.
     */
    fun startCrop(uri: Uri) {
        mediaLauncher.launch(options(uri = uri) {
            setCropShape(CropImageView.CropShape.RECTANGLE)
                .setOutputUri(uri)
                .setCropMode(1)
                .setSourceUri(ImageLoader.defaultOptions())
        })
    }

    /**
     * Infers whether the soft keyboard is open from how much of the root view the visible window
     * frame leaves uncovered. It reacts only when that state flips.
     */
    class KeyboardVisibilityListener(
        private val view: View,
        private val messageFragment: MessageFragment
    ) :
        ViewTreeObserver.OnGlobalLayoutListener {
        private var keyboardVisible = false

        /**
         * The threshold is baseThresholdDp + 48 = 148 dp, converted to pixels in onGlobalLayout.
         */
        private val baseThresholdDp = 100
        private val keyboardThresholdDp = baseThresholdDp + 48
        private val visibleFrame = Rect()


        /**
         * Position 0 is the newest message because the list uses a reversed layout. The scroll is
         * skipped while the emoji popup or a reply thread is open. isEmojiShowing is always reset
         * here, so one keyboard show after opening the picker is the only one skipped.
         */
        private fun scrollToTop(messageFragment: MessageFragment) {
            if (!messageFragment.isEmojiShowing && !messageFragment.isReplying) {
                messageFragment.binding.recyclerMembers.scrollToPosition(0)
            }
            messageFragment.isEmojiShowing = false
        }

        override fun onGlobalLayout() {
            val screenDensity = view.resources.displayMetrics
            // Example: at density 2.75, 148 dp becomes 407 px. With a root height of 2400 px and a
            // visible frame 1500 px tall, the hidden height is 900 px, so the keyboard counts as
            // visible.
            val keyboardThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                keyboardThresholdDp.toFloat(),
                screenDensity
            )

            view.getWindowVisibleDisplayFrame(visibleFrame)
            val keyboardVisibleHeight = view.rootView.height - (visibleFrame.bottom - visibleFrame.top)
            val isKeyboardVisible = keyboardVisibleHeight >= keyboardThreshold

            // Layout passes that do not change the open or closed state are ignored, so the scroll
            // below runs once per keyboard opening.
            if (isKeyboardVisible == keyboardVisible) {
                // No change in keyboard visibility
                if (keyboardVisible) Log.i("Keyboard state", "Ignoring global layout change...")
                return
            }

            // Update keyboard visibility state
            keyboardVisible = isKeyboardVisible
            // The scroll is posted 100 ms later on the main looper instead of running inside this
            // layout callback.
            if (keyboardVisible) {
                // Keyboard is visible
                Handler(Looper.getMainLooper()).postDelayed({ scrollToTop(messageFragment) }, 100)
            }

            Log.d(LogTag.forClass(this), "onGlobalLayout: " + keyboardVisible)
        }
    }

    /**
     * Grant callback for checkStoragePermission. The UiEvent is ignored, and the constructor flag
     * alone picks the audio picker (true) or the document picker (false).
     */
    inner class SelectionCallback(private val openAudio: Boolean) : (UiEvent) -> Unit {
        override fun invoke(event: UiEvent) {
            when (openAudio) {
                true -> openAudioPicker()
                false -> openDocumentPicker()
            }
        }
    }

    /**
     * Long press on a reaction chip. It always consumes the event, but it opens the options sheet
     * only when the message has reactions.
     */
    class MessageLongClickListener(
        private val message: Message2,
        private val messageFragment: MessageFragment
    ) :
        View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            if (message.reactions.isNullOrEmpty()) {
                return true
            }
            messageFragment.showMessageOptions(message)
            return true
        }
    }

    /**
     * Ticks once a second during recording and shows the elapsed time, not the time left. Example:
     * with millis 300000 and 235000 left, (300000 - 235000) / 1000 = 65 seconds goes to
     * formatTime.
     */
    class CountdownTimer(private val millis: Long, private val messageFragment: MessageFragment) :
        CountDownTimer(millis, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            messageFragment.binding.txtStatus.text =
                AppSession.formatTime(((millis - millisUntilFinished) / 1000).toInt())

        }

        /**
         * When the countdown ends, only the timer reference is cleared. The recorder itself is not
         * stopped here.
         */
        override fun onFinish() {
            messageFragment.stopTypingTimer()
        }

    }


    val TAG = "MessageFragment"

    // Arguments
    var entity: ChannelGroup? = null
        private set
    var channel: ChannelModel? = null
        private set
    /**
     * Passed to both message adapters when they are built, so it must be read before
     * initLinearLayoutForMessages runs.
     */
    private var blockedUsers: BlockedUserList? = null

    // Adapters
    var messagesAdapter: MessageAdapter? = null
        private set
    /**
     * Exists only while a reply thread is open. initLinearLayoutForReplies creates a fresh one for
     * each thread, and closeReplies sets it to null.
     */
    private var replyAdapter: MessageAdapter? = null
    /**
     * Files the user picked, each with an upload status and progress. This is separate from
     * attachments, which holds only the server assets that finished uploading.
     */
    var attachmentsAdapter: MessagesAdapter? = null
        private set

    // State
    private var isInitialLoad = true
    private var isConnected = false
    /**
     * Starts as true and follows the socket CONNECTED and DISCONNECTED events. sendMessage refuses
     * to send while it is false.
     */
    private var isSocketConnected = true
    /**
     * Set when notification extras point at a thread. Replies are then fetched without opening the
     * thread, and renderState calls startReply once those replies arrive.
     */
    private var notificationOpened = false
    private var isRecording = false
    private var recordingPath: String? = null
    /**
     * Selects which adapter socket events update, stops updateMessagesVisibility from touching the
     * main list, and exempts the composer from the admin-only rule.
     */
    var isReplying = false
        private set
    var replyMessage: Message2? = null
        private set
    var reactionMessage: Message2? = null
        private set
    private var canReply = true
    /**
     * Becomes true once the loaded replies reach the parent's replyCount or a page comes back
     * empty. After that the "View older replies" button stops fetching.
     */
    private var repliesLoaded = false
    private var isReplyLoading = false
    /**
     * Both flags guard loadMoreMessages. isLoadingTop is cleared when a page is applied.
     * isLoadingMore is set when an empty page arrives, and nothing in this class clears it, so
     * paging stops for good.
     */
    private var isLoadingTop = false
    private var isLoadingMore = false
    var isEmojiShowing = false
    /**
     * UUID of a reply to highlight and scroll to, taken from notification extras. It is cleared
     * after the first replies page that searches for it.
     */
    private var searchQuery: String? = ""
    /**
     * Reply total for the open thread. It is seeded from the parent's replyCount and increased for
     * each live reply.
     */
    private var replyCount = 0
    private var parentMessageFragment: MessageItemFragment? = null
    var pendingCallbacks = HashMap<Int, (Int) -> Unit>()
        private set
    /**
     * Notification extras are processed only once, on the first successful messages state.
     */
    private var notificationHandled = false
    /**
     * Makes a disconnect show only one "Trying to connect" toast, and makes "Connected" appear
     * only after a disconnect was seen.
     */
    private var reconnecting: Boolean = false
    /**
     * Toasts for socket state are shown only while the fragment is between onResume and onPause.
     */
    private var isFragmentResumed = false

    // Audio
    private var mediaPlayer: MediaPlayer? = null
    private var audioStopped: Boolean = false
    private var audioSeekBar: AppCompatSeekBar? = null
    private var txtAudioDuration: AppCompatTextView? = null
    private var ibAudioPlayPause: AppCompatImageButton? = null
    private var playingIndex: Int = -1
    /**
     * typingTimer counts the recording time. audioTimer drives the playback seek bar.
     */
    private var typingTimer: CountDownTimer? = null
    private var audioTimer: CountDownTimer? = null

    // Link preview and attachments
    private var links: ArrayList<Link?>? = null
    private var sentFiles = ArrayList<String>()
    /**
     * Uploaded server assets, appended in the upload callback. sendMessage sends them, and
     * clearInput empties the list.
     */
    var attachments: ArrayList<Asset> = ArrayList()
        private set
    /**
     * Kept so the sheet can be dismissed as soon as an attachment is added.
     */
    private var attachmentSheet: ChooseAttachmentDialogFragment? = null
    /**
     * Both are stored so onDestroyView can remove the global layout listener from the same view it
     * was added to.
     */
    private var keyboardListener: KeyboardVisibilityListener? = null
    private var keyboardContentView: View? = null

    // Fragments
    var mentionsFragment: MentionsFragment? = null
        private set

    /**
     * Assigned in onCreateView. Every view access in this class goes through it.
     */
    lateinit var binding: ChatComposerBinding
    /**
     * Built in setUpEmoji during onViewCreated. Tapping an emoji sends a reaction rather than
     * inserting text.
     */
    lateinit var emojiPopup: EmojiPopup

    override val viewModel: ChannelsViewModel by viewModels()

    // Launchers
    private val mediaLauncher: ActivityResultLauncher<CropImageContractOptions> =
        registerForActivityResult(CropImageContract()) { result ->
            onCropResult(result)
        }
    private var audioLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAudioPicked(result)
        }
    /**
     * Registered later, in registerFilePickerLauncher from onViewCreated, which still runs before
     * the fragment starts.
     */
    private var attachmentLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Marks this channel as the active one in the repository and asks the view model to record it
     * as read. It runs on resume, on a hard delete and when a new message shows the user became a
     * member.
     */
    private fun updateReadStatus() {
        ChannelRepository.setActiveChannel(entity?.id, channel?.id)
        viewModel.process(ChannelAction.ReadStatusRequested(entity?.id, channel?.id))
    }

    /**
     * A caller must have checked that the page is non-empty, because messages is dereferenced with
     * !!. The list scrolls to position 0, the newest message, only when no real message was loaded
     * before, which means only on the first page.
     */
    private fun applyLoadedMessages(results: MessageMainResponseResult.Success) {
        messagesAdapter?.hideLoader()
        isLoadingTop = false
        val olderList =
            messagesAdapter?.items?.filter { !it.isLoader }
        val shouldScrollToBottom = olderList.isNullOrEmpty()
        messagesAdapter?.addMessages(results.data?.messages!!)
        if (shouldScrollToBottom) binding.recyclerMembers.scrollToPosition(0)
        onListUpdated()
    }

    /**
     * The parts of the state are checked in order: suggestions, link preview, channel, messages,
     * replies. One state object can carry several parts, and each present part is handled.
     */
    override fun renderState(viewState: ChannelState2) {
        viewState.suggestionsState?.let { suggestions ->
            when (suggestions) {
                is MessageSuggestionsResult.Success -> {
                    val mentions = suggestions.data
                    // Only the first suggestion appears in the footer. Tapping it copies it into
                    // the input and hides the footer, and tapping the card opens the full list in
                    // a sheet.
                    if (!mentions?.suggestions.isNullOrEmpty()) {
                        isInitialLoad = false

                        // Update the suggestion text
                        binding.layoutFooter.visibility = View.VISIBLE
                        binding.txtSubtitle.text = suggestions.data?.suggestions?.get(0)

                        // Set click listeners
                        binding.txtSubtitle.setOnClickListener {
                            binding.messageInput.setText(binding.txtSubtitle.text)
                            binding.layoutFooter.visibility = View.GONE
                        }
                        binding.cardMembers.setOnClickListener {
                            showSuggestionsSheet(suggestions.data?.suggestions)
                        }
                    }
                    onListUpdated()
                }

                is MessageSuggestionsResult.Empty -> {
                }

                is MessageSuggestionsResult.Error -> {
                }
            }
        }

        viewState.linksPreviewState?.let { thread ->
            when (thread) {
                is LinksPreviewState.Loaded -> {
                    // A preview is shown only when the first link is valid, equals the first URL
                    // now in the input (the input may have changed while the request ran), and has
                    // both a title and images. Otherwise it is hidden and links is cleared.
                    if (thread.links.isNotEmpty()) {
                        if (thread.links[0]?.isValid == true) {
                            val urls = AppSession.extractUrls(binding.messageInput.text.toString())
                            if (urls.isNullOrEmpty()) {
                                binding.cardMember2.visibility = View.GONE
                                links = null
                                // This return leaves renderState itself, so the channel, messages
                                // and replies parts of the same state are not rendered on this
                                // call. The same holds for the three returns below.
                                return
                            }

                            if (thread.links[0]?.url
                                    ?.equals(urls[0]) == false
                            ) {
                                binding.cardMember2.visibility = View.GONE
                                links = null
                                return
                            }

                            if (thread.links[0]?.title
                                    .isNullOrEmpty()
                            ) {
                                binding.cardMember2.visibility = View.GONE
                                links = null
                                return
                            }
                            if (thread.links[0]?.images
                                    .isNullOrEmpty()
                            ) {
                                binding.cardMember2.visibility = View.GONE
                                links = null
                                return
                            }
                            links = thread.links
                            val linkPreview = thread.links[0]!!
                            binding.cardMember2.visibility = View.VISIBLE
                            // Images and icons load into the same imageEmoji view, so when the
                            // link has an icon, the icon replaces the image.
                            if (!linkPreview.images.isNullOrEmpty()) {
                                ImageLoader.loadImage(
                                    binding.imageEmoji, linkPreview.images?.get(0)
                                )
                            }
                            if (!linkPreview.icons.isNullOrEmpty()) {
                                ImageLoader.loadImage(
                                    binding.imageEmoji, linkPreview.icons?.get(0)
                                )
                            }
                            binding.txtHint.text = linkPreview.siteName
                            binding.txtAction.text = linkPreview.title
                            binding.txtTime.text = linkPreview.description
                            if (linkPreview.description.isNullOrEmpty()) {
                                binding.txtTime.visibility = View.GONE
                            } else {
                                binding.txtTime.visibility = View.VISIBLE
                            }
                            binding.cardMember2.setOnClickListener {
                                linkPreview.url?.let { url ->
                                    AppSession.openUrl(requireActivity(), url)
                                }
                            }
                        } else {
                            links = null
                            binding.cardMember2.visibility = View.GONE
                        }
                    } else {
                        links = null
                        binding.cardMember2.visibility = View.GONE
                    }
                }

                is LinksPreviewState.Failed -> {
                    binding.cardMember2.visibility = View.GONE
                    links = null
                }

                else -> {
                }
            }
        }

        viewState.channelState?.let { channelState ->
            when (channelState) {
                is ChannelState.ChannelSuccess -> {
                    ProgressLoader.dismiss()
                    val channelModel = channelState.channelModel
                    if (channelModel != null) {
                        channel = channelModel
                        val oldList =
                            messagesAdapter?.items?.filter { !it.isLoader }?.filter { !it.isPending }
                        // A later ChannelSuccess, for example the reply to requestChannelData
                        // below, only replaces channel once real messages are in the list. It does
                        // not start another fetch.
                        if (oldList.isNullOrEmpty()) {
                            // Must come before any mention handling. It dereferences channel,
                            // which was just set above.
                            showMentionsFragment()
                            fetchMessages()
                            requestChannelData()
                            // The channel's suggested messages, until some have been shown.
                            if (isInitialLoad) viewModel.process(ChannelAction.MessageSuggestionsRequested(entity?.id, channel?.id, ""))
                        }
                    }
                }

                is ChannelState.ChannelError -> {
                    ProgressLoader.dismiss()
                    binding.headerInclude.root.visibility = View.GONE
                }

                else -> Unit
            }
        }

        viewState.messagesState?.let { messagesState ->
            when (messagesState) {
                is MessageMainResponseResult.Success -> {
                    ProgressLoader.dismiss()
                    binding.animationLottie.visibility = View.GONE
                    messagesAdapter?.hideLoader()
                    // An empty page marks the end of history: isLoadingMore is set and a loader
                    // placeholder is added so the list is not empty.
                    if (!messagesState.data?.messages.isNullOrEmpty()) {
                        applyLoadedMessages(messagesState)
                    } else {
                        isLoadingMore = true
                        addLoaderItem()
                    }
                    updateMessagesVisibility()
                    // Extras are checked after the first page, so opening a thread from a
                    // notification waits until the channel list has loaded.
                    if (!notificationHandled) handleNotificationExtras()
                    // A short page triggers another page right away. Example: 8 messages with a
                    // totalCount of 8 calls loadMoreMessages, unless an earlier empty page set
                    // isLoadingMore.
                    if ((messagesState.data?.messages?.size ?: 0) < 15) {
                        if ((messagesState.data?.totalCount ?: 0) < 15 && !isLoadingMore) {
                            println("loadMoreMessages")
                            loadMoreMessages()
                        }
                    }
                }

                is MessageMainResponseResult.Error -> {
                    ProgressLoader.dismiss()
                }

                is MessageMainResponseResult.Empty -> Unit
                else -> {
                }
            }
        }

        viewState.repliesState?.let { mainState ->
            when (mainState) {
                is MessageMainResult.Success -> {
                    // startReply runs while notificationOpened is still true, so it skips its own
                    // fetchReplies call, because these replies are already loaded. The flag is
                    // cleared afterwards so later pages do not reopen the thread.
                    if (notificationOpened) {
                        startReply(mainState.data?.parentMessage, "notification")
                        notificationOpened = false
                    }
                    handleRepliesLoaded(mainState)
                }

                is MessageMainResult.Error -> {
                    ProgressLoader.dismiss()
                }

                is MessageMainResult.Empty -> Unit
                else -> {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?
    ): View? {
        // binding is assigned before anything else, because the lateinit property is read by every
        // later lifecycle and listener method. The value from super is ignored, and binding.root
        // is the view returned.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_message, container, false
        )
        super.onCreateView(inflater, container, savedInstance)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppSession.setChatScreenOpen(true)
        // Guarded because the view can be recreated while the instance stays registered.
        // Unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Arguments are read before the setup calls, because initLinearLayoutForMessages passes
        // blockedUsers and updateComposerVisibility reads channel.
        entity = arguments?.getParcelable("ENTITY")
        channel = arguments?.getParcelable("CHANNEL")
        blockedUsers = arguments?.getParcelable("BLOCKED_USER_LIST")

        setupClickListeners()
        initLinearLayoutForMessages()
        setUpEmoji()
        setupTextWatcher()
        updateComposerVisibility()
        setupKeyboardListener()
        registerFilePickerLauncher()
        setupAttachmentAdapter()
        Log.d(TAG, "onViewCreated: ")
    }

    /**
     * The adapter holds this fragment so its rows can call back into upload and playback methods
     * such as playAudio.
     */
    fun setupAttachmentAdapter() {
        attachmentsAdapter =
            MessagesAdapter(
                requireActivity() as AppCompatActivity,
                ArrayList(),
                this@MessageFragment
            )
        binding.recyclerGallery.adapter = attachmentsAdapter
    }

    /**
     * Asks for fresh channel details by community, group and channel id. The answer arrives as
     * another ChannelSuccess in renderState.
     */
    private fun requestChannelData() {
        viewModel.process(
            ChannelAction.ChannelDetailRequested(
                channel?.communityId, channel?.groupId, channel?.id
            )
        )
    }

    /**
     * The cursor is createdAt of the real message at the highest index, which the reversed layout
     * shows at the top, so the next page continues from there. An empty adapter sends "" for the
     * first page. The loader is removed first so it never serves as the cursor.
     */
    private fun fetchMessages() {
        Log.d(TAG, "fetchMessages: " + java.time.Instant.now())
        removeLoaderItem()
        val oldList =
            messagesAdapter?.items?.filter { !it.isLoader }?.filter { !it.isPending }
        val msgId = if (!messagesAdapter?.items.isNullOrEmpty()) {
            oldList?.get(oldList.size - 1)?.createdAt
        } else {
            ""
        }
        viewModel.process(
            ChannelAction.ChannelMessagesRequested(
                entity?.id, channel?.id, msgId
            )
        )
    }

    // Pagination when the top of the message list is reached
    private fun loadMoreMessages() {
        if (!isLoadingTop && !isLoadingMore) {
            Log.d(TAG, "onScrollStateChanged: TOP")
            isLoadingTop = true
            messagesAdapter?.showLoader()
            CoroutineScope(Dispatchers.Main).launch {
                fetchMessages()
                var firstMessageTime: String? = null
                // The index 1 lookup can throw on a short list. In that case firstMessageTime
                // stays null and is sent to analytics as null. An empty list uses the current time
                // for both analytics timestamps.
                try {
                    firstMessageTime = if (!messagesAdapter?.items.isNullOrEmpty()) {
                        messagesAdapter?.items?.get(1)?.createdAt
                    } else {
                        java.time.Instant.now().toString()
                    }
                } catch (e: Exception) {
                }
                val lastMessageTime = if (!messagesAdapter?.items.isNullOrEmpty()) {
                    messagesAdapter?.items?.get(messagesAdapter?.items!!.size - 1)?.createdAt
                } else {
                    java.time.Instant.now().toString()
                }
                Channel2Analytics.trackLoadMore(
                    channel,
                    firstMessageTime = firstMessageTime,
                    lastMessageTime = lastMessageTime
                )
            }
        }
    }

    /**
     * Pages a thread backwards. The cursor is createdAt of the last loaded reply, or the current
     * time when none is loaded. The spinner appears only for the first page, and the limit
     * defaults to 100.
     */
    private fun fetchReplies(message: Message2?, limit: Long? = 100L) {
        if (replyAdapter?.items.isNullOrEmpty()) {
            ProgressLoader.show(requireActivity())
        }
        val msgId = if (!replyAdapter?.items.isNullOrEmpty()) {
            replyAdapter?.items?.get(replyAdapter?.items!!.size - 1)?.createdAt
        } else {
            java.time.Instant.now().toString()
        }

        viewModel.process(
            ChannelAction.MessageRepliesRequested(
                entity?.id,
                channel?.id,
                message?.uuid,
                msgId,
                limit
            )
        )
    }

    // --- Click Listeners ---
    private fun setupClickListeners() {
        binding.buttonSend.setOnClickListener { sendMessage() }
        binding.messageInput.setOnClickListener {
            if (isEmojiShowing) {
                emojiPopup.toggle()
            }
        }
        // isRecording holds the requested action at the moment of the toggle. The mic button sets
        // it to false, which means start, and the send icon sets it to true, which means stop and
        // upload.
        binding.imageMic.setOnClickListener {
            isRecording = false
            toggleRecording()
        }
        binding.imageSend.setOnClickListener {
            isRecording = true
            toggleRecording()
        }
        // Any recording in progress is stopped before the attachment sheet opens.
        binding.buttonAttach.setOnClickListener {
            resetRecording()
            openChooseAttachmentDialog()
            binding.recyclerGallery.visibility = View.VISIBLE
            Channel2Analytics.trackAttachmentClicked()
        }
    }

    /**
     * The notification target is flagged isHighlighted before the page reaches the adapter.
     * Example: with a replyCount of 120, the first page of 100 leaves the "View older replies"
     * button, and the next 20 set repliesLoaded so the count text shows instead.
     */
    private fun handleRepliesLoaded(result: MessageMainResult.Success) {
        isReplyLoading = false
        if (!result.data?.messages.isNullOrEmpty()) {
            if (!searchQuery.isNullOrEmpty()) {
                result.data?.messages!!
                    .firstOrNull { it.uuid.equals(searchQuery) }
                    ?.isHighlighted = true
            }
            replyAdapter?.addMessages(result.data?.messages!!)
            result.data?.parentMessage?.replyCount?.let { replyCount = it }
        }
        if (!result.data?.messages.isNullOrEmpty()) {
            val total = result.data?.parentMessage?.replyCount ?: 0
            val loaded = replyAdapter?.items?.size ?: 0
            if (total <= loaded) {
                repliesLoaded = true
            }
        } else {
            repliesLoaded = true
        }
        updateViewRepliesButton()
        // The index is looked up after adding the page, then searchQuery is cleared so later pages
        // do not scroll. The scroll is posted so it runs after the list has laid out its rows.
        if (!searchQuery.isNullOrEmpty()) {
            replyAdapter?.let { adapter ->
                val index = adapter.items.indexOfFirst { it.uuid.equals(searchQuery) }
                searchQuery = ""
                if (index >= 0) {
                    binding.recyclerEmoji.post { scrollToMessage(index) }
                }
            }
        }
        ProgressLoader.dismiss()
    }

    /**
     * The target offset is the reply list height plus the child's y. Example: with a height of
     * 1200 and a child y of 300 for position 5, it scrolls to 1600. Positions 0 and 1 scroll fully
     * down instead.
     */
    private fun scrollToMessage(i: Int) {
        val offset = binding.recyclerEmoji.height + binding.recyclerEmoji.getChildAt(i).y
        val scrollView = binding.scrollNested
        if (i < 2) {
            scrollView.fullScroll(View.FOCUS_DOWN)
        } else {
            scrollView.smoothScrollTo(0, offset.toInt() + 100)
        }
    }

    /**
     * Hidden when the thread has no replies. Otherwise the text asks to load older replies until
     * all are loaded, then shows the count text.
     */
    private fun updateViewRepliesButton() {
        if (replyCount == 0) {
            binding.txtCount.visibility = View.GONE
            return
        }
        binding.txtCount.visibility = View.VISIBLE
        binding.txtCount.text = if (!repliesLoaded) {
            "View older replies"
        } else {
            AppSession.getRepliesText(replyCount)
        }
        binding.txtCount.setOnClickListener { onViewRepliesClick() }
    }

    /**
     * Does nothing once everything is loaded. Otherwise it fetches the next 100 replies, older
     * than the last one loaded.
     */
    private fun onViewRepliesClick() {
        if (repliesLoaded) return
        ProgressLoader.show(requireActivity())
        fetchReplies(replyMessage, 100L)
    }

    // --- File Handling ---
    private fun registerFilePickerLauncher() {
        attachmentLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                onFilePicked(result)
            }
    }

    /**
     * The same uri string already in the tray is rejected. Types that AssetFilter does not support
     * are rejected too. Exceptions, such as a null uri reaching the !!, are caught and only
     * printed.
     */
    private fun onFilePicked(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            try {
                val uri: Uri? = result.data!!.data
                Log.d(TAG, "setResultLauncherForDocs: $uri")
                val existing =
                    attachmentsAdapter?.items?.firstOrNull { it.uri == uri.toString() }
                if (existing != null) {
                    AppSession.showToast(requireActivity(), "File already added")
                    return
                }
                val filePath = FileResolver.getPath(
                    requireActivity(), uri!!
                )
                if (!AssetFilter.isSupported(filePath)) {
                    AppSession.showToast(requireActivity(), "File type not supported")
                    return
                }
                Log.d(TAG, "onViewCreated: $filePath")
                Log.d(TAG, "onViewCreated: $filePath")

                addAndUploadAttachment(filePath, uri.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // --- Text Watcher for Mentions and Typing ---
    private fun setupTextWatcher() {
        binding.messageInput.addTextChangedListener(MentionTextWatcher())
    }

    // --- Timers ---
    private fun startTypingTimer() {
        stopTypingTimer()
        typingTimer = CountdownTimer(300000L, this).start()
    }

    /**
     * Call this only after mediaPlayer is prepared, because the duration is read with !!. Each
     * second, the text shows the current position in seconds and the bar shows milliseconds.
     * Example: 12500 ms shows formatDuration(12) with progress 12500. The timer stops itself when
     * the player is gone.
     */
    private fun startAudioProgressTimer(
        txtDuration: AppCompatTextView, audioSeekBar: AppCompatSeekBar
    ) {
        stopAudioProgressTimer()
        Log.d(TAG, "Countdown timer started: ")
        audioTimer = object : CountDownTimer(mediaPlayer!!.duration.toLong(), 1000L) {
            override fun onFinish() {
                stopAudioProgressTimer()
            }

            override fun onTick(millisUntilFinished: Long) {
                mediaPlayer?.let {
                    val position = it.currentPosition
                    txtDuration.text = AppSession.formatDuration(position / 1000).toString()
                    audioSeekBar.progress = position
                } ?: run {
                    stopAudioProgressTimer()
                }
            }
        }.start()
    }

    private fun stopTypingTimer() {
        typingTimer?.cancel()
        typingTimer = null
    }

    /**
     * Only the first URL in the text matters. A request goes out only when links has no entry for
     * that URL, so further typing after a URL keeps the current preview. A text with no URL hides
     * the card and clears links.
     */
    private fun handleLinkPreviews() {
        val urls = AppSession.extractUrls(binding.messageInput.text.toString())
        Log.d(TAG, "handleLinkPreviews: $urls")

        if (urls.isNullOrEmpty()) {
            binding.cardMember2.visibility = View.GONE
            links = null
            return
        }

        val existingLink = links?.firstOrNull { it?.url.equals(urls[0]) }
        if (existingLink == null) {
            viewModel.process(
                ChannelAction.LinksPreviewRequested(
                    RequestLinkPreview(urls)
                )
            )
        }
    }

    private fun stopAudioProgressTimer() {
        Log.d(TAG, "Countdown timer stopped: ")
        audioTimer?.cancel()
        audioTimer = null
    }

    /**
     * reverseLayout together with stackFromEnd puts index 0 at the bottom, so new messages sit at
     * the bottom and paging happens at the top.
     */
    private fun initLinearLayoutForMessages() {
        val mLayoutManager = WrapContentLinearLayoutManager(
            requireActivity(), RecyclerView.VERTICAL, false
        )
        mLayoutManager.setStackFromEnd(true)
        mLayoutManager.reverseLayout = true
        binding.recyclerMembers.layoutManager = mLayoutManager
        messagesAdapter =
            MessageAdapter(
                requireActivity() as AppCompatActivity,
                this@MessageFragment,
                ArrayList(),
                blockedUsers
            )
        binding.recyclerMembers.adapter = messagesAdapter
        binding.recyclerMembers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Checked on scroll state changes, not on every scrolled pixel. A list that cannot
                // scroll up has reached its top, so older messages are requested.
                if (!recyclerView.canScrollVertically(-1)) {
                    loadMoreMessages()
                }
            }
        })
    }

    // --- Upload ---
    private fun uploadMedia(filePath: String?) {
        Log.d(TAG, "filePath: $filePath")
        val list = ArrayList<MultipartBody.Part>()
        if (!filePath.isNullOrEmpty()) {
            val file = File(filePath)
            val typePrefix =
                if (AssetFilter.isImage(
                        filePath
                    )
                ) "image/" else if (AssetFilter.isAudio(
                        filePath
                    )
                ) "audio/" else "application/"
            val mediaType =
                typePrefix + AssetFilter.getExtension(
                    filePath
                )
            val requestFile = ProgressRequestBody(
                file, mediaType
            ) { progress ->
                onProgressUpdate(filePath, progress)
            }

            list.add(
                MultipartBody.Part.createFormData(
                    "files", AssetFilter.getFileName(
                        filePath
                    ), requestFile
                )
            )

            // A video also gets a generated thumbnail image as a second "files" part, so the
            // server answers with an image asset and a video asset.
            if (AssetFilter.isVideo(
                    AssetFilter.getExtension(
                        filePath
                    )
                )
            ) {
                val optimized = AppSession.createVideoThumbnail(
                    requireActivity() as AppCompatActivity, AppSession.getUriFromPath(filePath)
                )
                Log.d(TAG, "updateMessageMedia: $optimized")
                val newRequestFile = File(optimized).asRequestBody(("image/" + AssetFilter.getExtension(optimized)).toMediaTypeOrNull())
                val thumbnailPart =
                    MultipartBody.Part.createFormData(
                        "files", AssetFilter.getFileName(
                            optimized
                        ), newRequestFile
                    )
                list.add(thumbnailPart)
            }
        }
        if (list.isNotEmpty()) {
            ApiClient.getClient(false).create(ApiService::class.java)
                .uploadFiles(list).enqueue(object : Callback<UploadResponse> {

                    // Records the local path on the asset and appends it to attachments, which is
                    // what sendMessage sends.
                    private fun addAsset(asset: Asset) {
                        asset.path = filePath
                        attachments.add(asset)
                    }

                    // A failed upload only marks the tray item FAILED, so nothing from it is added
                    // to attachments.
                    override fun onFailure(call: Call<UploadResponse>, t: Throwable) {
                        Log.d(TAG, "onFailure: " + t.message)
                        if (filePath != null) {
                            attachmentsAdapter?.updateStatus(
                                filePath, UploadStatus.FAILED
                            )
                        }
                    }

                    override fun onResponse(
                        call: Call<UploadResponse>,
                        response: Response<UploadResponse>
                    ) {
                        Log.d(TAG, "onResponse: $attachments")

                        ProgressLoader.dismiss()

                        if (!response.body()?.assets.isNullOrEmpty()) {
                            val first = response.body()?.assets?.get(0)
                            if (first != null) {
                                Log.d(LogTag.getTag(this), "onResponse: Asset adding:")
                                val uploadedAssets = response.body()?.assets
                                // For a video answered with two or more assets, the image asset
                                // becomes the video's thumbnail, and the video gets its local
                                // duration if the fragment is still added. Only the video is kept.
                                // In every other case the first asset is kept.
                                if (AssetFilter.isVideo(filePath) && (uploadedAssets?.size ?: 0) >= 2) {
                                    val photo = uploadedAssets?.firstOrNull { it.type == "image" }
                                    if (photo != null) {
                                        val video = uploadedAssets.firstOrNull { it.type == "video" }
                                        video?.thumbnail = photo.url
                                        if (isAdded) video?.duration = AppSession.getMediaDuration(
                                            requireActivity() as AppCompatActivity,
                                            filePath
                                        )
                                        if (video != null) {
                                            addAsset(video)
                                        }
                                    } else {
                                        addAsset(uploadedAssets!![0])
                                    }
                                } else {
                                    addAsset(uploadedAssets!![0])
                                }
                                Log.d(TAG, "Asset size: ${attachments.size}")
                                // Marking the item FINISHED lets sendMessage proceed, since it
                                // waits only on STARTED items.
                                attachmentsAdapter?.updateStatus(filePath, UploadStatus.FINISHED)
                                updateSendButton()
                            }
                        }
                        // Tracked on every response, including responses whose body holds no
                        // assets.
                        Channel2Analytics.trackFileUploaded(
                            channel,
                            replyMessage?.uuid,
                            File(
                                filePath!!
                            ).length(),
                            AssetFilter.getMimeType(
                                filePath
                            )
                        )
                    }
                })
        }
    }

    /**
     * Uses the same reversed layout as the main list. A new adapter is built on each startReply,
     * so a thread never shows replies from the previous one.
     */
    private fun initLinearLayoutForReplies() {
        val mLayoutManager = WrapContentLinearLayoutManager(
            requireActivity(), RecyclerView.VERTICAL, false
        )
        mLayoutManager.setStackFromEnd(true)
        mLayoutManager.reverseLayout = true
        binding.recyclerEmoji.layoutManager = mLayoutManager
        replyAdapter = MessageAdapter(
            requireActivity() as AppCompatActivity,
            this@MessageFragment,
            ArrayList(),
            blockedUsers
        )
        binding.recyclerEmoji.adapter = (replyAdapter)
        binding.scrollNested.setOnScrollChangeListener(ScrollLogger())
    }

    /**
     * Progress is matched to the tray item by its file path.
     */
    private fun onProgressUpdate(path: String, percentage: Int) {
        Log.d(TAG, "onProgressUpdate: $percentage")
        attachmentsAdapter?.updateProgress(path, percentage)
    }

    // --- Child fragments ---
    private fun showOnboardingFragment() {
        channel?.let { ch ->
            val holder = ChannelGroupViewer.newInstance(ch)
            childFragmentManager.beginTransaction().replace(
                R.id.frame_channels_onboarding, holder!!
            ).commit()
        }
    }

    /**
     * Replaces any earlier mentions fragment, so one instance is attached at a time. channel must
     * already be set.
     */
    private fun showMentionsFragment() {
        mentionsFragment = MentionsFragment.newInstance(entity, channel!!)
        childFragmentManager.beginTransaction().replace(
            R.id.frame_mentions,
            mentionsFragment!!
        ).commit()
    }

    private fun showSuggestionsSheet(suggestions: List<String>?) {
        SuggestionsBottomSheet.newInstance(suggestions as ArrayList<String>)
            .show(childFragmentManager, "tag_sheet_transaction_fragment")
    }

    /**
     * Shows the thread's parent message above the replies. MessageItemFragment reads this
     * fragment's adapter to draw it.
     */
    private fun showParentMessageFragment(message: Message2?) {
        parentMessageFragment = MessageItemFragment.newInstance(message!!)
        childFragmentManager.beginTransaction().replace(
            R.id.frame_parent_message,
            parentMessageFragment!!
        ).commit()
    }

    /**
     * Checks run in order: network, socket, uploads still STARTED, then empty text with no
     * uploaded assets. Example: empty text with one finished upload is still sent. The text comes
     * from mentionsFragment, and the reply parent uuid is sent only in reply mode.
     */
    private fun sendMessage() {
        if (!AppSession.isNetworkAvailable(requireActivity())) {
            AppSession.showToast(requireActivity(), "Please connect to working internet connection.")
            return
        }
        if (!isSocketConnected) {
            AppSession.showToast(requireActivity(), "Trying to connect, Please wait...")
            return
        }
        if (!attachmentsAdapter?.items.isNullOrEmpty()) {
            val uploading =
                attachmentsAdapter?.items?.firstOrNull { it.uploadStatus == UploadStatus.STARTED }
            if (uploading != null) {
                AppSession.showAlert(requireActivity(), "Uploading under process. Please wait...")
                return
            }
        }
        if (binding.messageInput.text.toString().isEmpty() && attachments.isNullOrEmpty()) return

        // Makes sure a URL whose preview never loaded is still sent as a bare Link.
        addPendingLink()
        SocketManager.sendMessage(
            mentionsFragment?.getMessageWithMentions(),
            channel?.id,
            if (isReplying) replyMessage?.uuid else null,
            attachments,
            mentionsFragment?.selectedMembers,
            links
        )
        val assetType = if (attachments.size > 0) AssetFilter.getAssetType(
            attachments[0].type
        ) else null
        // Recorded before clearInput, because it still reads the input text and the attachments.
        Channel2Analytics.trackMessageSent(
            channel,
            assetType,
            replyMessage?.uuid,
            AppSession.containsLink(
                binding.messageInput.text.toString()
            ),
            mentionsFragment?.selectedMembers?.size ?: 0
        )
        clearInput()
    }

    /**
     * Stops any audio playback first. On start, the composer switches to the recording UI and the
     * elapsed timer starts once the recorder reports onStarted. On stop, the file at recordingPath
     * goes into the tray and is uploaded.
     */
    private fun toggleRecording() {
        stopAudioPlayer()
        if (!isRecording) {
            val path = ImageLoader.createAudioFilePath(requireContext())
            recordingPath = path
            // When no path could be created, nothing is recorded, but the "start" analytics event
            // is still sent.
            if (path != null) {
                AudioRecorder.start(
                    requireActivity() as AppCompatActivity,
                    path,
                    object : AudioRecorder.Callback {
                        override fun onStarted() {
                            binding.recyclerGallery.visibility = View.VISIBLE
                            binding.layoutReply.visibility = View.VISIBLE
                            binding.layoutEditor.visibility = View.GONE
                            binding.buttonSend.visibility = View.GONE
                            startTypingTimer()
                        }
                    })
            }
            Channel2Analytics.trackRecording("start")
        } else {
            Channel2Analytics.trackRecording("stop")
            stopTypingTimer()
            AudioRecorder.stop()
            binding.layoutReply.visibility = View.GONE
            binding.layoutEditor.visibility = View.VISIBLE
            binding.buttonSend.visibility = View.VISIBLE
            binding.recyclerGallery.visibility = View.VISIBLE
            addAndUploadAttachment(recordingPath)
        }
    }

    /**
     * The second action assignment wins, so the picker opens with ACTION_OPEN_DOCUMENT for any
     * type. The result reaches onFilePicked.
     */
    private fun openFilePicker() {
        try {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.action = Intent.ACTION_OPEN_DOCUMENT
            attachmentLauncher!!.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Adds a loader placeholder at the end of the message list
    private fun addLoaderItem() {
        removeLoaderItem()
        val loader = Message2(uuid = UUID.randomUUID().toString(), isLoader = true)
        if (messagesAdapter?.items.isNullOrEmpty()) {
            messagesAdapter?.addMessage(loader)
        } else {
            val position = messagesAdapter?.items?.size!!
            messagesAdapter?.items?.add(position, loader)
            messagesAdapter?.notifyItemInserted(position)
        }
        // When the loader is the only item, the empty-state view is recalculated. A list holding
        // only a loader counts as non-empty.
        if (messagesAdapter?.items?.size == 1) {
            updateMessagesVisibility()
        }
    }

    /**
     * The audio path is resolved through PathUtil, and only supported types are queued for upload.
     */
    private fun onAudioPicked(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            Log.d(TAG, ": RESULT_OK")
            val uri = result.data?.data
            if (uri != null) {
                Log.d(TAG, "uri: $uri")
                val filePath = PathUtil.getInstance().getPath(requireActivity(), uri)
                if (!AssetFilter.isSupported(filePath)) {
                    AppSession.showToast(requireActivity(), "File type not supported")
                    return
                }
                addAndUploadAttachment(filePath)
            }
        }
    }

    /**
     * Runs only when no preview was loaded. It turns the first URL in the text into a bare Link.
     */
    private fun addPendingLink() {
        if (links.isNullOrEmpty()) {
            val urls = AppSession.extractUrls(binding.messageInput.text.toString())
            if (!urls.isNullOrEmpty()) {
                val link = Link(url = urls[0])
                links = ArrayList()
                links!!.add(link)
            }
        }
    }

    /**
     * Handles the gallery and camera request codes. A picked uri whose string contains "video" is
     * uploaded directly. Images go to the crop contract, which writes to the camera output uri.
     * The gallery source is the returned data, and the camera source is
     * ImageLoader.cameraImageUri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && (requestCode == ImageLoader.galleryRequestCode || requestCode == ImageLoader.cameraRequestCode)) {
            if (data?.data.toString().contains("video")) {
                val filePath = FileResolver.getPath(
                    requireActivity(),
                    data?.data!!
                )
                Log.d(TAG, "onViewCreated: $filePath")
                addAndUploadAttachment(filePath, data?.data.toString())
                return
            }
            val destination: Uri = ImageLoader.getCameraOutputUri(requireContext())!!
            if (resultCode == Activity.RESULT_OK) {
                val cropOptions: CropImageContractOptions = if (requestCode == ImageLoader.galleryRequestCode) {
                    options(
                        data?.data,
                        CropFromIntentOptions(destination, data)
                    )
                } else {
                    options(
                        ImageLoader.cameraImageUri,
                        CropFromUriOptions(destination)
                    )
                }
                mediaLauncher.launch(cropOptions)
            }
        }
    }

    /**
     * Releases the player so the next tap starts fresh, and resets the row's bar, duration text
     * and icon to their idle state.
     */
    private fun onAudioCompleted(
        audioPath: String, ibPlayPause: AppCompatImageButton, mediaPlayer: MediaPlayer
    ) {
        Log.d(TAG, "completed: ")
        stopAudioPlayer()
        audioSeekBar?.progress = 0
        txtAudioDuration?.text =
            AppSession.formatDuration(
                AppSession.getMediaDuration(
                    requireActivity() as AppCompatActivity, audioPath
                ).toInt()
            ).toString()
        ibPlayPause.setImageResource(R.drawable.ic_n_play)
    }

    // --- UI utility functions ---
    private fun onListUpdated() {
    }

    /**
     * Does nothing in reply mode. An empty main adapter shows the onboarding frame. Otherwise the
     * main list is shown.
     */
    private fun updateMessagesVisibility() {
        if (isReplying) return
        val adapter = binding.recyclerMembers.adapter as MessageAdapter
        if (adapter.items.isNullOrEmpty()) {
            binding.headerInclude.root.visibility = View.GONE
            binding.frameAttachment.visibility = View.VISIBLE
            showOnboardingFragment()
            return
        }
        binding.headerInclude.root.visibility = View.GONE
        binding.frameAttachment.visibility = View.GONE
        binding.recyclerMembers.visibility = View.VISIBLE
    }

    /**
     * Removes only the first loader found.
     */
    private fun removeLoaderItem() {
        val list = messagesAdapter?.items
        val index =
            list?.indexOfFirst { it.isLoader }
        if ((index ?: -1) >= 0) {
            messagesAdapter?.items?.removeAt(index!!)
            messagesAdapter?.notifyItemRemoved(
                messagesAdapter?.items?.size ?: 0
            )
        }
    }

    /**
     * notificationHandled is set first, so this runs once even when there are no extras. A stub
     * Message2 carrying only the root uuid is enough for fetchReplies. The reply to highlight goes
     * to searchQuery.
     */
    private fun handleNotificationExtras() {
        notificationHandled = true
        val data = arguments?.getBundle("NOTIFICATION_EXTRAS")
        if (data != null && !data.getString("rootMessageUuid").isNullOrEmpty()) {
            notificationOpened = true
            val message = Message2()
            message.uuid = data.getString("rootMessageUuid")
            searchQuery = data.getString("messageUuid")
            fetchReplies(message)
        }
    }

    /**
     * emojiName picks one of three chips: "more" expands the hidden groups, "add" opens the
     * picker, and any other name is a reaction group showing its emoji and count. size is used
     * only by the "more" chip.
     */
    private fun createReactionView(
        context: AppCompatActivity,
        emojiName: String,
        message: Message2,
        reactions: ArrayList<Reaction>,
        tagsLayout: FlowLayout,
        size: Int? = null
    ): View {
        val flexItem = (context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater).inflate(R.layout.item_reactions_flow, null)
        val txtReactionCount =
            flexItem.findViewById<AppCompatTextView>(R.id.txt_reactions_count)
        val cardReaction =
            flexItem.findViewById<MaterialCardView>(R.id.card_reaction)
        val ibAddReaction =
            flexItem.findViewById<AppCompatImageView>(R.id.ib_add_reaction)
        val txtMore = flexItem.findViewById<AppCompatTextView>(R.id.txt_more)

        if (emojiName == "more") {
            txtMore.visibility = View.VISIBLE
            txtMore.text = "${size} more"
            cardReaction.setOnClickListener {
                message.showAllReactions = true
                setReactions(message, tagsLayout)
            }
        } else if (emojiName != "add") {
            txtReactionCount.visibility = View.VISIBLE
            // Example: the unicode "1f600" becomes "&#x1f600;", which parses to one emoji of two
            // UTF-16 chars, so the chip reads that emoji and the count, as in "😀 3". Results of
            // four chars or more show the formatted short code instead.
            val emojiCode = EmojiParser.parseToUnicode(
                "&#x" + reactions[0].unicode + ";"
            )
            val displayText = if (emojiCode.length >= 4) {
                "${
                    AppSession.formatEmojiName(
                        reactions[0].shortCode
                    )
                }"
            } else {
                emojiCode
            }

            txtReactionCount.text = "$displayText ${reactions.size}"
            Log.d(
                TAG,
                "setReactions: " + reactions.firstOrNull {
                    (it.user?.userId ?: "") == AppCore.getUserId()
                }
            )
            // A group that contains the current user's reaction gets a 1 dp primary stroke and a
            // tinted background. Other groups get no stroke and a neutral background.
            if (reactions.firstOrNull {
                    it.user?.userId.equals(AppCore.getUserId())
                } != null) {
                cardReaction.strokeWidth = AppSession.dpToPx(
                    1f
                ).toInt()
                cardReaction.setStrokeColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.colorPrimary50
                    )
                )
                cardReaction.setCardBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.colorPrimary95
                    )
                )
            } else {
                cardReaction.strokeWidth = AppSession.dpToPx(
                    0f
                ).toInt()
                cardReaction.setStrokeColor(null)
                cardReaction.setCardBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.colorNeutral95
                    )
                )
            }
            // A tap toggles the user's own reaction in this group. A long press opens the message
            // options sheet.
            cardReaction.setOnClickListener {
                onReactionClick(reactions, emojiName, message)
            }
            cardReaction.setOnLongClickListener(MessageLongClickListener(message, this))
        } else {
            ibAddReaction.visibility = View.VISIBLE
            cardReaction.setOnClickListener {
                openReactionPicker(
                    context, message
                )
            }
        }

        val params = FlowLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Each chip gets 4 dp of space on the right and 8 dp below inside the flow layout.
        params.setMargins(0, 0, AppSession.dpToPx(4f).toInt(), AppSession.dpToPx(8f).toInt())
        params.gravity = Gravity.CENTER

        flexItem.layoutParams = params

        return flexItem
    }

    // --- Clear Input ---
    private fun clearInput() {
        binding.messageInput.setText("")
        binding.cardMember2.visibility = View.GONE
        attachmentsAdapter?.items?.clear()
        attachmentsAdapter?.notifyDataSetChanged()
        binding.recyclerGallery.visibility = View.GONE
        sentFiles.clear()
        attachments.clear()
        mentionsFragment?.clearMentions()
        links = null
        binding.frameCompose.layoutTransition = LayoutTransition()
    }

    // --- Reaction Click ---
    private fun onReactionClick(
        reactions: ArrayList<Reaction>, emojiName: String, message: Message2
    ) {
        val mine =
            reactions.firstOrNull { it.user?.userId.equals(AppCore.getUserId()) }
        if (mine == null) {
            SocketManager.sendReaction(
                emojiName, channel?.id, message.uuid, reactions[0].unicode
            )
        } else {
            SocketManager.deleteReaction(
                mine.reactionId, channel?.id
            )
        }
        trackReaction(
            reactions[0].unicode,
            message.uuid,
            "emoji_picker",
            if (reactions.firstOrNull {
                    it.user?.userId.equals(AppCore.getUserId())
                } != null) "removed" else "added"
        )
    }

    fun setReactions(message: Message2?, tagsLayout: FlowLayout) {
        if (message == null) return

        // Clearing the layout first lets this be called again after any reaction change to redraw
        // all chips.
        tagsLayout.removeAllViews()
        val grouped = AppSession.groupReactions(message.reactions)
        var visible: HashMap<String, ArrayList<Reaction>> = HashMap()
        val unusedList = ArrayList<Reaction>()
        // Only 10 emoji groups are shown until the user taps "more". The ten kept are the first
        // ten seen, not the sorted order used for display. Example: with 13 groups, 10 are
        // kept plus "more", so visible has 11 entries and the chip reads 13 - 11 + 1 = "3 more".
        if (!message.showAllReactions && grouped.size > 10) {
            var count = 0
            for ((key, value) in grouped) {
                if (count >= 10) break
                visible[key] = value
                count++
            }
            val more = ArrayList<Reaction>()
            more.add(Reaction(emojiName = "more"))
            visible["more"] = more
        } else {
            visible = grouped
        }
        // Chips are ordered by emoji name, so the "more" chip sorts among them by its key. The
        // "add" chip is always appended last.
        for ((emojiName, reactions) in visible.toSortedMap()) {
            tagsLayout.addView(
                createReactionView(
                    requireActivity() as AppCompatActivity,
                    emojiName,
                    message,
                    reactions,
                    tagsLayout,
                    grouped.size - visible.size + 1
                )
            )
        }
        tagsLayout.addView(
            createReactionView(
                requireActivity() as AppCompatActivity, "add", message, ArrayList(), tagsLayout
            )
        )
    }

    /**
     * Only successful crops are uploaded. A failed crop is only logged.
     */
    private fun onCropResult(it: CropImageView.CropResult) {
        if (it.isSuccessful) {
            handleCroppedImage(it)
        } else {
            Log.d(TAG, "Crop Error: ${it.error}")
        }
    }

    // --- UI Visibility and State Management ---
    private fun updateComposerVisibility() {
        val adminOnly = channel != null && channel?.isMessagingAllowed == false && !isReplying
        if (!adminOnly && canReply) {
            binding.frameCompose.visibility = View.VISIBLE
            binding.relativeEmpty.visibility = View.GONE
            return
        }
        binding.frameCompose.visibility = View.GONE
        binding.relativeEmpty.visibility = View.VISIBLE
        binding.txtLabel.text =
            if (canReply) resources.getString(R.string.admin_only_message_label) else resources.getString(
                R.string.replies_disabled
            )
    }

    // --- Keyboard Visibility Listener ---
    private fun setupKeyboardListener() {
        // The listener watches the first child of the activity's content view. Both the listener
        // and that view are stored for removal in onDestroyView.
        val rootView = requireActivity().findViewById<View>(android.R.id.content) as ViewGroup
        val contentView = rootView.getChildAt(0)
        val listener = KeyboardVisibilityListener(contentView, this)
        contentView.viewTreeObserver.addOnGlobalLayoutListener(
            listener
        )
        keyboardContentView = contentView
        keyboardListener = listener
    }

    /**
     * A null or empty list is replaced by a new one before the reaction is appended.
     */
    fun addReaction(message: Message2, reaction: Reaction) {
        if (message.reactions.isNullOrEmpty()) {
            message.reactions = ArrayList()
        }
        message.reactions?.add(reaction)
    }

    /**
     * Matches by reactionId. When nothing matches, indexOfFirst returns -1 and nothing is removed.
     */
    fun removeReaction(message: Message2, reaction: Reaction) {
        if (message.reactions.isNullOrEmpty()) {
            message.reactions = ArrayList()
        }
        val index: Int? =
            message.reactions
                ?.indexOfFirst { it.reactionId.equals(reaction.reactionId) }
        if ((index ?: 0) >= 0) {
            message.reactions?.removeAt(index!!)
        }
    }

    /**
     * reactionMessage is the message that the next emoji tap in the popup reacts to.
     * isEmojiShowing makes the keyboard listener skip its scroll to the newest message once.
     */
    fun openReactionPicker(context: AppCompatActivity, message: Message2) {
        reactionMessage = message
        emojiPopup.toggle()
        isEmojiShowing = true
    }

    // --- Options Sheet ---
    fun showMessageOptions(message: Message2) {
        // When the sheet was closed by tapping the emoji option, the reaction picker opens for the
        // same message.
        MessageActionsFragment.newInstance(message, object : MessageActionsFragment.DismissListener {
            override fun onDismissed(clickedEmoji: Boolean) {
                if (clickedEmoji) openReactionPicker(requireActivity() as AppCompatActivity, message)
            }
        }).show(
            childFragmentManager, "tag_sheet_transaction_fragment"
        )
    }

    /** Shows who reacted to the message. */
    fun onTagsClicked(message: Message2) =
        MessageSheetFragment.newInstance(message, true, false).show(childFragmentManager, "tag_sheet_transaction_fragment")

    // --- File and Attachment Handling ---
    fun addAndUploadAttachment(path: String?, uri: String? = null) {
        Log.d(TAG, "addAndUploadAttachment: ")

        binding.frameCompose.layoutTransition = null

        attachmentSheet?.dismiss()

        attachmentsAdapter?.addAttachment(
            AttachmentItem(
                path = path, uri = uri
            )
        )
        binding.recyclerGallery.smoothScrollToPosition(
            attachmentsAdapter?.itemCount ?: 0
        )
        CoroutineScope(Dispatchers.IO).launch {
            delay(300)
            uploadMedia(path)
        }
    }

    // --- Attachment Sheet ---
    fun openChooseAttachmentDialog() {
        Log.d(TAG, "openChooseAttachmentDialog: ")
        // A new sheet replaces the stored one each time, so addAndUploadAttachment dismisses only
        // the latest sheet.
        attachmentSheet = ChooseAttachmentDialogFragment.newInstance()
        attachmentSheet?.show(
            childFragmentManager, "tag_sheet_transaction_fragment"
        )
    }

    /**
     * The popup is anchored to the top layout and the message input. A tap sends a reaction to
     * reactionMessage, with the emoji's alias as its name and its HTML hex form as its unicode.
     * Then it closes the popup, clears the input and hides the keyboard.
     */
    fun setUpEmoji() {
        emojiPopup = EmojiPopup.Builder.fromRootView(binding.relativeTop)
            .setOnEmojiClickListener(object : OnEmojiClickListener {
                override fun onEmojiClick(imageView: EmojiImageView, emoji: Emoji) {
                    Log.d(LogTag.getTag(this), "onEmojiClick: " + emoji.unicode)
                    if (!emoji.unicode.isNullOrEmpty()) {
                        SocketManager.sendReaction(
                            EmojiParser.parseToAliases(emoji.unicode),
                            channel?.id,
                            reactionMessage?.uuid,
                            EmojiParser.parseToHtmlHexadecimal(emoji.unicode)
                        )
                        emojiPopup.dismiss()
                        binding.messageInput.setText("")
                        AppSession.hideKeyboard(requireActivity() as AppCompatActivity)
                        Log.d(
                            LogTag.getTag(this),
                            "onEmojiClick: " + AppSession.toUnicode(emoji.unicode)
                        )
                        trackReaction(
                            emoji.unicode,
                            reactionMessage?.uuid,
                            "emoji_picker",
                            "added"
                        )
                    }
                }
            }).build(binding.messageInput)
    }

    // --- Additional Handlers ---
    fun resetRecording() {
        // Stops the recorder without uploading anything and restores the mic button.
        AudioRecorder.stop()
        binding.imageMic.visibility = View.VISIBLE
        binding.layoutReply.visibility = View.GONE
        isRecording = false
    }

    /**
     * Leaves reply mode. It restores the main list and composer, detaches and drops the reply
     * adapter, and resets the reply count and permission so the next thread starts clean.
     */
    fun closeReplies() {
        Channel2Analytics.trackRepliesClosed(
            channel, replyMessage?.uuid, replyCount
        )
        replyCount = 0
        canReply = true
        AppSession.showKeyboard(
            requireActivity(), binding.messageInput
        )
        isReplying = false
        updateComposerVisibility()
        replyAdapter = null
        binding.recyclerEmoji.adapter = null
        binding.txtCount.visibility = View.GONE
        replyMessage = null
        binding.scrollNested.visibility = View.GONE
        binding.recyclerMembers.visibility = View.VISIBLE
        mentionsFragment?.clearMentions()
        binding.messageInput.setText("")
        binding.messageInput.hint = "Message"
    }

    fun trackRepliesOpened(source: String?) {
        Channel2Analytics.trackRepliesOpened(
            channel, replyMessage?.uuid, source
        )
    }

    fun trackReaction(
        emoji: String?, reactedMessageUuid: String?, source: String, action: String
    ) {
        val shortCode = EmojiParser.parseToAliases(emoji)
        // Example: parseToHtmlHexadecimal gives "&#x1f600;", and stripping "&#x" and ";" leaves
        // "1f600". The short code also has its colons removed.
        val unicode = EmojiParser.parseToHtmlHexadecimal(emoji)?.replace("&#x", "")?.replace(";", "")
        Channel2Analytics.trackReaction(
            channel,
            unicode,
            replyMessage?.uuid,
            reactedMessageUuid,
            shortCode.replace(":", ""),
            source,
            action
        )
    }

    // --- Permission Helpers ---
    fun checkAudioPermission() {
        PermissionRequest.request(
            requireActivity(), arrayOf(Manifest.permission.RECORD_AUDIO)
        ) {
            ChannelRepository.requestRecordingAccess(
                memberClickListener
            )
        }.onDenied { result ->
            if (!result.permanentlyDenied.isNullOrEmpty()) {
                AppSession.showAlert(
                    requireActivity(), "Kindly provide storage permission"
                )
                AppSession.openAppSettings(
                    requireActivity()
                )
            }
        }
    }

    /**
     * The isRecording argument only picks the picker: true opens the audio picker and false opens
     * the document picker. Any denial shows a toast, and a permanent denial also opens the app
     * settings.
     */
    fun checkStoragePermission(
        isRecording: Boolean
    ) {
        PermissionRequest.requestStorage(
            this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), SelectionCallback(
                isRecording
            )
        ).onDenied { result ->
            Toast.makeText(
                requireActivity(),
                "Kindly provide storage permission",
                Toast.LENGTH_SHORT
            ).show()
            if (!result.permanentlyDenied.isNullOrEmpty()) {
                AppSession.openAppSettings(
                    requireActivity()
                )
            }
        }
    }

    /**
     * Release and null so the next playAudio creates a new MediaPlayer.
     */
    fun stopAudioPlayer() {
        Log.d(TAG, "cleared: ")
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Enters reply mode for message. If the parent has replies disabled, replying stays allowed
     * only when the parent author's role is 1. canReply is set before updateComposerVisibility
     * reads it. Replies are fetched unless the notification path already fetched them.
     */
    fun startReply(message: Message2?, source: String?) {
        var allowReply = true
        isReplying = true
        replyMessage = message
        if (message?.isReplyEnabled != null && replyMessage?.isReplyEnabled == false) {
            if ((replyMessage?.user?.role ?: 0) != 1) {
                allowReply = false
            }
        }
        canReply = allowReply
        updateComposerVisibility()
        initLinearLayoutForReplies()
        repliesLoaded = false
        isReplyLoading = false
        binding.scrollNested.visibility =
            View.VISIBLE
        binding.recyclerMembers.visibility = View.GONE
        binding.txtCount.visibility = View.GONE
        showParentMessageFragment(
            message
        )
        ProgressLoader.show(
            requireActivity()
        )
        if (!notificationOpened) fetchReplies(message)
        AppSession.showKeyboard(
            requireActivity(),
            binding.messageInput
        )
        mentionsFragment?.clearMentions()
        binding.messageInput.setText(
            ""
        )
        trackRepliesOpened(source)
        binding.messageInput.hint = "Send a reply"
    }

    /**
     * The send button hides only when the tray is empty and the text is empty. The card stroke is
     * 0 dp while idle and 1 dp otherwise.
     */
    fun updateSendButton() {
        if (attachmentsAdapter?.items
                .isNullOrEmpty() &&
            binding.messageInput.text
                .isNullOrEmpty()
        ) {
            binding.frameCompose.layoutTransition =
                LayoutTransition()
            binding.buttonSend.visibility = View.GONE
            binding.cardMember1.strokeWidth =
                AppSession.dpToPx(
                    0f
                ).toInt()
            return
        }
        binding.cardMember1.strokeWidth =
            AppSession.dpToPx(1f).toInt()
        binding.buttonSend.visibility =
            View.VISIBLE
    }

    // --- Audio Playback ---
    fun handleAudioPlayPause(
        position: Int, ibPlayPause: AppCompatImageButton, txtDuration: AppCompatTextView, audioSeekBar: AppCompatSeekBar, audioPath: String
    ) {
        // If mediaPlayer is null, play the audio immediately
        if (mediaPlayer == null) {
            playAudio(position, ibPlayPause, txtDuration, audioSeekBar, audioPath)
        } else {
            if (playingIndex == position) {
                if (mediaPlayer?.isPlaying == true) {
                    Log.d(TAG, "handleAudioPlayPause: ")
                    mediaPlayer?.pause()
                    ibPlayPause.setImageResource(R.drawable.ic_n_play)
                    return stopAudioProgressTimer()
                } else {
                    mediaPlayer?.start()
                    ibPlayPause.setImageResource(R.drawable.ic_n_pause)
                    startAudioProgressTimer(txtDuration, audioSeekBar)
                }
            } else {
                playAudio(position, ibPlayPause, txtDuration, audioSeekBar, audioPath)
            }
        }
    }

    /**
     * Resets the previous row's bar and icon, and also its duration text when playPauseDefault is
     * true, looking that row up in attachmentsAdapter by playingIndex. Then it adopts the new
     * row's views and releases the old player. prepare() blocks until the file is ready. Any
     * exception, for example from a bad path, is caught and printed.
     */
    fun playAudio(
        position: Int,
        ibPlayPause: AppCompatImageButton,
        txtDuration: AppCompatTextView,
        audioSeekBar: AppCompatSeekBar,
        audioPath: String,
        playPauseDefault: Boolean = true
    ) {
        try {
            Log.d(TAG, "playAudio: $position")
            // Reset previously playing audio progress
            this@MessageFragment.audioSeekBar?.progress = 0
            this.ibAudioPlayPause?.setImageResource(
                R.drawable.ic_n_play
            )
            if (playingIndex >= 0 && playPauseDefault) {
                this.txtAudioDuration?.text = AppSession.formatDuration(
                    AppSession.getMediaDuration(
                        requireActivity() as AppCompatActivity,
                        attachmentsAdapter?.items?.get(playingIndex)?.path
                    ).toInt()
                ).toString()
            }

            // Set new seek bar and play/pause button
            this@MessageFragment.audioSeekBar = audioSeekBar
            ibAudioPlayPause = ibPlayPause
            txtAudioDuration = txtDuration
            stopAudioPlayer()
            this.playingIndex = position

            // If audio is already playing, stop it
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                stopAudioPlayer()
                audioSeekBar.progress = 0
                audioStopped = true
                ibPlayPause.setImageResource(R.drawable.ic_n_play)
                Log.d(TAG, "already playing stopped: ")
            }

            // If audio is not stopped, prepare and start playing
            if (!audioStopped) {
                if (mediaPlayer == null) {
                    Log.d(TAG, "new instance: ")
                    mediaPlayer = MediaPlayer()
                }
                mediaPlayer!!.setDataSource(audioPath)
                ibPlayPause.setImageResource(R.drawable.ic_n_pause)
                mediaPlayer!!.prepare()
                mediaPlayer!!.isLooping = false
                // The bar's max is the duration in milliseconds, matching the position in
                // milliseconds that the progress timer writes.
                audioSeekBar.max = mediaPlayer!!.duration
                mediaPlayer!!.start()
                mediaPlayer!!.setOnCompletionListener {
                    onAudioCompleted(audioPath, ibPlayPause, it)
                }
                // Start audio progress timer
                startAudioProgressTimer(txtDuration, audioSeekBar)
            }
            audioStopped = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openDocumentPicker() {
        openFilePicker()
    }

    /**
     * Opens any audio picker. The result goes to onAudioPicked.
     */
    fun openAudioPicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        audioLauncher.launch(intent)
    }

    fun onRecordClick() {
        checkAudioPermission()
    }

    /**
     * The cropped uri is turned back into a file path. Anything that AssetFilter does not count as
     * an image is refused with an alert instead of being uploaded.
     */
    fun handleCroppedImage(cropResult: CropImageView.CropResult) {
        val uri: Uri? = cropResult.uriContent
        uri?.let {
            Log.d(TAG, "onActivityResult: $it")
            val croppedImagePath = ImageLoader.getPathFromUri(requireActivity(), uri)
            Log.d(TAG, "handleCroppedImage: $croppedImagePath")
            if (!AssetFilter.isImage(
                    croppedImagePath
                )
            ) {
                AppSession.showAlert(requireActivity(), "Invalid Image")
            } else {
                Log.d(TAG, "onActivityResult: $croppedImagePath")
                addAndUploadAttachment(croppedImagePath)
            }
        }
    }

    // --- Lifecycle ---
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        isFragmentResumed = true
        updateReadStatus()
    }

    override fun onPause() {
        super.onPause()
        isFragmentResumed = false
    }

    /**
     * Stops playback, the timer and the recorder, and removes the keyboard listener, which holds
     * this fragment and reads its binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stopAudioPlayer()
        stopTypingTimer()
        AudioRecorder.stop()
        keyboardListener?.let { keyboardContentView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        keyboardListener = null
        keyboardContentView = null
        AppSession.setChatScreenOpen(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in onViewCreated, so the fragment keeps receiving events
        // across view recreation until it is destroyed.
        EventBus.getDefault().unregister(this)
        AppSession.setChatScreenOpen(false)
    }

    // --- Socket and bus events ---
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBlockUnBlockUserEvent(blockedUser: MuteEntry) {
        blockedUser.isBlocked
    }

    /**
     * In reply mode the block state is applied to the thread list. Otherwise it goes to the main
     * list. The event is ignored when the message is not found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBlockUnBlock(blockUnBlockUser: BlockUnBlockUser) {
        if (blockUnBlockUser.messageModel?.uuid.isNullOrEmpty()) return
        val adapter = if (isReplying && replyAdapter != null) replyAdapter!! else messagesAdapter ?: return
        val index =
            adapter.items.indexOfFirst {
                it.uuid.equals(blockUnBlockUser.messageModel?.uuid)
            }
        if (index < 0) return
        adapter.updateBlockStatus(index, blockUnBlockUser.isBlock)
    }

    /**
     * Updates the message's reply setting in the main list. If it is the open thread's parent,
     * canReply follows the new value. Outside reply mode canReply goes back to true, and the
     * composer is refreshed in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReplyToggled(replyToggled: ReplyToggled) {
        if (replyToggled.messageUuid.isNullOrEmpty()) return

        messagesAdapter?.let { adapter ->
            val index = adapter.items.indexOfFirst {
                it.uuid.equals(replyToggled.messageUuid)
            }
            if (index >= 0) {
                replyToggled.allowReplies?.let { enabled ->
                    adapter.updateReplyEnabled(index, enabled)
                    if (replyToggled.messageUuid.equals(replyMessage?.uuid)) canReply = enabled
                }
            }
        }
        if (!isReplying) canReply = true
        updateComposerVisibility()
    }

    /**
     * A hard delete removes the message from the main list only and refreshes read status. A soft
     * delete marks the message deleted in both lists so it stays in place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketDeleteEvent(messageDeleted: AudioRoomEvent) {
        if (messageDeleted.messageUuid.isNullOrEmpty()) return
        if (messageDeleted.isHardDelete) {
            updateReadStatus()
            val index =
                messagesAdapter?.items?.indexOfFirst {
                    it.uuid.equals(messageDeleted.messageUuid)
                } ?: -1
            if (index >= 0) {
                messagesAdapter?.removeMessage(index)
            }
            return
        }
        updateMessagesVisibility()
        if (isReplying) {
            replyAdapter?.let { adapter ->
                val index = adapter.items.indexOfFirst {
                    it.uuid.equals(messageDeleted.messageUuid)
                }
                if (index >= 0) adapter.markDeleted(index, messageDeleted)
            }
        }
        messagesAdapter?.let { adapter ->
            val index = adapter.items.indexOfFirst {
                it.uuid.equals(messageDeleted.messageUuid)
            }
            if (index >= 0) adapter.markDeleted(index, messageDeleted)
        }
    }

    /**
     * CONNECTED shows "Connected" only when a disconnect came before it. Only the first
     * DISCONNECTED of each outage shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketEvent(socketEventsEnum: SocketEvent) {
        when (socketEventsEnum) {
            SocketEvent.CONNECTED -> {
                isSocketConnected = true
                isConnected = true
                if (isFragmentResumed && reconnecting) {
                    AppSession.showToast(requireActivity(), "Connected")
                }
                reconnecting = false
            }

            SocketEvent.DISCONNECTED -> {
                isSocketConnected = false
                if (reconnecting) return
                reconnecting = true
                if (isFragmentResumed) {
                    AppSession.showToast(requireActivity(), "Trying to connect")
                }
            }

            else -> {
            }
        }
    }

    /**
     * The preview update is applied wherever the message appears: in the open thread and in the
     * main list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketLinkUpdated(linkPreview: LinkPreview) {
        if (linkPreview.messageUuid.isNullOrEmpty()) return
        updateMessagesVisibility()
        if (isReplying) {
            replyAdapter?.let { adapter ->
                val index =
                    adapter.items.indexOfFirst { it.uuid.equals(linkPreview.messageUuid) }
                if (index >= 0) adapter.updateLinkPreview(index, linkPreview)
            }
        }
        messagesAdapter?.let { adapter ->
            val index =
                adapter.items.indexOfFirst { it.uuid.equals(linkPreview.messageUuid) }
            if (index >= 0) adapter.updateLinkPreview(index, linkPreview)
        }
    }

    /**
     * Messages for other channels are dropped. A reply to the open thread is added to the reply
     * list and raises the count. If the message's parent is in the main list, only that row's
     * latest reply is updated. Otherwise the message is added to the main list. The user's own
     * messages scroll into view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketMessageEvent(messageModel: Message2) {
        Log.d(TAG, "onSocketMessageEvent: ${messageModel.user?.userId} : ${AppCore.getUserId()}")
        if (messageModel.uuid.isNullOrEmpty()) return
        if (!channel?.id.equals(messageModel.channel?.id)) return
        if (messageModel.metadata?.channelInfo?.isMember == true) {
            channel?.isMember = true
            updateReadStatus()
        }
        if (isReplying) {
            if (messageModel.parentUuid.equals(replyMessage?.uuid)) {
                replyCount++
                updateViewRepliesButton()
                Log.d("MessageAdapter", "onSocketMessageEvent: ")
                val data =
                    binding.recyclerEmoji.adapter as MessageAdapter
                data.addMessage(messageModel)
                Log.d(TAG, "onSocketMessageEvent: ${messageModel.user?.userId} : ${AppCore.getUserId()}")
                if (messageModel.user?.userId?.equals(AppCore.getUserId()) == true) {
                    binding.scrollNested.post {
                        binding.scrollNested.fullScroll(View.FOCUS_DOWN)
                        binding.messageInput.requestFocus()
                    }
                }
            }
        }
        messagesAdapter?.let { adapter ->
            val index =
                adapter.items.indexOfFirst { it.uuid.equals(messageModel.parentUuid) }
            if (index >= 0) {
                adapter.updateLatestReply(index, messageModel.user)
                return
            }
            adapter.addMessage(messageModel)
            if (adapter.items.size == 1) updateMessagesVisibility()
            if (messageModel.user?.userId?.equals(AppCore.getUserId()) == true) {
                binding.recyclerMembers.scrollToPosition(0)
            }
        }
    }

    /**
     * The reaction is applied in both lists. The open thread's parent chips are then redrawn from
     * replyMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketReactionEvent(reaction: Reaction) {
        if (reaction.messageUuid.isNullOrEmpty()) return
        updateMessagesVisibility()
        if (isReplying) {
            replyAdapter?.let { adapter ->
                val index =
                    adapter.items.indexOfFirst { it.uuid.equals(reaction.messageUuid) }
                if (index >= 0) adapter.updateReaction(index, reaction)
            }
        }
        messagesAdapter?.let { adapter ->
            val index =
                adapter.items.indexOfFirst { it.uuid.equals(reaction.messageUuid) }
            if (index >= 0) {
                adapter.updateReaction(index, reaction)
            }
            parentMessageFragment?.binding?.flowReactions?.let { fl ->
                setReactions(
                    replyMessage,
                    fl
                )
            }
        }
    }

    /**
     * The argument keys set here are the ones read back in onViewCreated and
     * handleNotificationExtras.
     */
    companion object Factory {
        fun newInstance(
            entity: ChannelGroup?,
            channel: ChannelModel?,
            blockedUserList: BlockedUserList?,
            extras: Bundle?
        ): MessageFragment {
            val fragment = MessageFragment()
            val args = Bundle().apply {
                putParcelable("CHANNEL", channel)
                putParcelable("ENTITY", entity)
                putParcelable("BLOCKED_USER_LIST", blockedUserList)
                putBundle("NOTIFICATION_EXTRAS", extras)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
