package app.attachments

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import app.channels.ChannelRepository
import app.chat.model.Member
import app.chat.model.Message2
import app.community.util.LogTag
import app.events.UiEvent
import app.utils.AppSession
import app.utils.ImageLoader
import com.canhub.cropper.CropImageView
import com.community.activities.AudioRoomsActivity

class MessageFragment : RoomsInterface() {

    // Opens the audio room of this channel for the tapped member
    val memberClickListener = object : ChannelRepository.OnMemberClickListener {
        override fun onMemberClick(member: Member) {
            startActivity(
                Intent(requireActivity(), AudioRoomsActivity::class.java)
                    .putExtra("CHANNEL", channel).putExtra("USER", member)
            )
        }
    }

    /**
     * Watches the message input: a drop in length is reported to mentionsFragment as a deletion,
     * and an '@' typed in the right place starts a mention search.
     */
    inner class MentionTextWatcher : TextWatcher {
        private var prevTextLength = 0
        private var textLength = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            Log.d(LogTag.forClass(this), "beforeTextChanged: ")
            // Length is recorded before the edit so onTextChanged can tell whether the text got
            // shorter.
            prevTextLength = s?.length ?: 0

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try {
                textLength = s?.length ?: 0
                // Text got shorter, e.g. backspace was pressed.
                if (prevTextLength > textLength) {
                    // This runs before the suppressed check, so deletions are reported even while
                    // mentions are suppressed.
                    mentionsFragment?.onTextDeleted(binding.messageInput.selectionEnd)
                }
                // While suppressed, nothing below runs: no send button update, no mention search,
                // no link previews.
                if (MentionsFragment.suppressed)
                    return

                Log.d(LogTag.forClass(this), "onTextChanged: $s")
                Log.d(
                    LogTag.forClass(this),
                    "onTextChanged: startIndex $start : ${if (s != null && s.length > start) s.get(start) else ""}"
                )
                val messageText = binding.messageInput.text.toString()
                updateSendButtonState()

                // Start a mention when @ is typed at the start of the text or after a space
                if (messageText.length > start && messageText[start] == '@') {
                    // The '@' must be at index 0 or follow a space. For "hi @", start is 3 and
                    // index 2 is ' ', so a mention starts at 3. For "a@", index 0 is 'a', so no
                    // mention starts.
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
                        // The query runs from the '@' through the character just typed. For "hi
                        // @jo" with startIndex 3 and 'o' typed at 5, end is 6 and the query is
                        // "@jo".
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
                // This only hides the actions layout. It is never made visible here.
                if (binding.messageInput.text.isNullOrEmpty())
                    binding.inputActionsLayout.visibility = View.GONE

                refreshLinkPreviews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Only textLength changes here. prevTextLength is set only in beforeTextChanged.
            textLength = s?.length ?: 0
        }
    }

    /**
     * Logs scroll direction only. When the vertical position is unchanged, no direction is logged.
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

    fun startCrop(uri: Uri, intent: Intent?) {
        // The cropped result is written back to the same uri passed in. The source is the intent's
        // data, or null when intent is null.
        cropImage.launch(options(uri = uri) {
            setCropShape(CropImageView.d_2.RECTANGLE)
                .setOutputUri(uri)
                .setCropMode(1)
                .setSourceUri(intent?.data)
        })
    }

    fun startCrop(uri: Uri) {
        cropImage.launch(options(uri = uri) {
            setCropShape(CropImageView.d_2.RECTANGLE)
                .setOutputUri(uri)
                .setCropMode(1)
                .setSourceUri(ImageLoader.defaultOptions())
        })
    }

    class KeyboardVisibilityListener(
        private val view: View,
        private val messageFragment: MessageFragment
    ) :
        ViewTreeObserver.OnGlobalLayoutListener {
        private var keyboardVisible = false

        private val baseThresholdDp = 100
        /**
         * The threshold is 148dp (100 + 48), so smaller insets such as system bars do not count as
         * a keyboard.
         */
        private val keyboardThresholdDp = baseThresholdDp + 48
        private val visibleFrame = Rect()


        /**
         * No scroll happens while the emoji panel is showing or a reply is in progress.
         * isEmojiShowing is always cleared, so the next keyboard opening scrolls.
         */
        private fun scrollToTop(messageFragment: MessageFragment) {
            if (!messageFragment.isEmojiShowing && !messageFragment.isReplying) {
                messageFragment.binding.messagesRecycler.scrollToPosition(0)
            }
            messageFragment.isEmojiShowing = false
        }

        override fun onGlobalLayout() {
            val screenDensity = view.resources.displayMetrics
            // dp is converted to pixels for the current density. At density 3.0, 148dp becomes
            // 444px.
            val keyboardThreshold = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                keyboardThresholdDp.toFloat(),
                screenDensity
            )

            view.getWindowVisibleDisplayFrame(visibleFrame)
            // The hidden height is the root height minus the visible frame height.
            val keyboardVisibleHeight = view.rootView.height - (visibleFrame.bottom - visibleFrame.top)
            val isKeyboardVisible = keyboardVisibleHeight >= keyboardThreshold

            // Only a change in visibility goes further. Repeated layouts in the same state return
            // here.
            if (isKeyboardVisible == keyboardVisible) {
                // No change in keyboard visibility
                if (keyboardVisible) Log.i("Keyboard state", "Ignoring global layout change...")
                return
            }

            // Update keyboard visibility state
            keyboardVisible = isKeyboardVisible
            if (keyboardVisible) {
                // Keyboard is visible
                Handler(Looper.getMainLooper()).postDelayed({ scrollToTop(messageFragment) }, 100)
            }

            Log.d(LogTag.forClass(this), "onGlobalLayout: " + keyboardVisible)
        }
    }

    /**
     * The event is ignored. openAudio alone chooses between the audio picker and the file chooser.
     */
    inner class SelectionCallback(private val openAudio: Boolean) : (UiEvent) -> Unit {
        override fun invoke(event: UiEvent) {
            when (openAudio) {
                true -> openAudioPicker()
                false -> onOpenFileClick()
            }
        }
    }

    class MessageLongClickListener(
        private val message: Message2,
        private val messageFragment: MessageFragment
    ) :
        View.OnLongClickListener {
        /**
         * Options show only for messages that have reactions. Returning true consumes the long
         * press either way.
         */
        override fun onLongClick(v: View?): Boolean {
            if (message.reactions.isNullOrEmpty()) {
                return true
            }
            messageFragment.showMessageOptions(message)
            return true
        }
    }

    class CountdownTimer(private val millis: Long, private val messageFragment: MessageFragment) :
        CountDownTimer(millis, 1000) {

        /**
         * Shows elapsed time, not remaining time. With millis 60000 and 45000 left, this is 15
         * seconds.
         */
        override fun onTick(millisUntilFinished: Long) {
            messageFragment.binding.timerText.text =
                AppSession.formatTime(((millis - millisUntilFinished) / 1000).toInt())

        }

        override fun onFinish() {
            messageFragment.resetTypingTimer()
        }

    }

}
