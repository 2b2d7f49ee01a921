/*
 * Shows a bottom sheet of actions for one chat message taken from the fragment arguments. It must
 * be hosted as a child of MessageFragment, because every action reaches the parent's channel,
 * reply state and handlers through parentFragment. onViewCreated reads the message, then enables
 * or greys the thread reply and shows or hides the copy-link, see-reactions and block-user
 * options. It also fills a fixed quick-reaction row. Each action hands off to the parent, the
 * socket, analytics or another sheet, and then dismisses. The dismiss listener passed to
 * newInstance is held in the companion, and each instance captures it in onCreate.
 */
package app.attachments

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat
import androidx.databinding.DataBindingUtil
import app.adapters2.RecentReactionAdapter
import app.chat.binding.ReactionInputBinding
import app.chat.model.Message2
import com.community.fragments.ReportBlockBottomSheetFragment
import app.community.layouts.ColorIds
import app.community.layouts.LayoutIds
import app.community.layouts.StyleIds
import app.adapters2.RecentReactionListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.SocketManager
import app.utils.Analytics
import app.core.AppCore
import app.utils.AppSession
import emoji.EmojiUtils
import java.util.ArrayList

class MessageActionsFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * This is kept in the companion, so it is shared by every instance. Each newInstance call
         * replaces it, and it is cleared when the fragment that took it is destroyed.
         */
        private var dismissListener: MessageActionsFragment.DismissListener? = null

        fun getDismissListener() = dismissListener

        /**
         * Stores the listener in the shared companion field before the fragment exists, so the
         * returned instance picks up whichever listener is current when its onCreate runs.
         */
        fun newInstance(messageModel: Message2, onDismss: DismissListener): MessageActionsFragment {
            val f = MessageActionsFragment()
            setDismissListener(onDismss)

            val args = Bundle()
            args.putParcelable("MESSAGE", messageModel)
            f.arguments = args

            return f
        }

        fun setDismissListener(listener: MessageActionsFragment.DismissListener?) {
            dismissListener = listener
        }
    }

    interface DismissListener {
        fun onDismissed(clickedEmoji: Boolean)
    }

    override fun getTheme(): Int {
        return StyleIds.CustomBottomSheetDialog
    }

    /**
     * The listener that was current when this instance was created, kept so onDestroy can tell
     * whether the shared one still belongs to it.
     */
    private var ownDismissListener: DismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ownDismissListener = getDismissListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared listener is cleared only when the activity is not being recreated and no
        // later newInstance call has replaced it, so destroying an older sheet never removes a
        // newer sheet's listener.
        if (activity?.isChangingConfigurations != true && getDismissListener() === ownDismissListener) {
            setDismissListener(null)
        }
        ownDismissListener = null
    }

    lateinit var binding: ReactionInputBinding


    private val logTag = "MessageActionsFragment"

    private var message: Message2? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_message_actions,
            container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the MESSAGE argument is absent; newInstance always puts it.
        message = arguments?.getParcelable<Message2>("MESSAGE")!!
        var hideOptions = false

        // The cast throws ClassCastException unless the parent is MessageFragment; while the
        // parent is already composing a reply, the reply row is hidden.
        binding.replyLayout.visibility =  if ( (parentFragment as MessageFragment).isReplying){
            View.GONE
        } else
            View.VISIBLE

        // hideOptions is false only when threadEnabled is exactly false and the sender's userType
        // is not 1; for example, threadEnabled null gives true, while threadEnabled false with
        // userType 2 gives false.
        hideOptions = if (message?.threadEnabled != null && message?.threadEnabled == false && message?.sender?.userType != 1  )
            false
        else
            true

        // When true, the thread reply stays enabled in the normal color and copy-link is hidden;
        // otherwise the thread reply is disabled and greyed, and copy-link is shown.
        if (hideOptions == true) {
            binding.txtReplyInThread.setTextColor(getResources().getColor(ColorIds.colorNeutral10))
            TextViewCompat.setCompoundDrawableTintList(
                binding.txtReplyInThread,
                ColorStateList.valueOf(getResources().getColor(ColorIds.colorNeutral10))
            )
            binding.txtReplyInThread.isEnabled = true
            binding.txtCopyLink.visibility = View.GONE
        }
        else {
            binding.txtReplyInThread.setTextColor(getResources().getColor(ColorIds.colorNeutral60))
            binding.txtReplyInThread.isEnabled = false
            TextViewCompat.setCompoundDrawableTintList(
                binding.txtReplyInThread,
                ColorStateList.valueOf(getResources().getColor(ColorIds.colorNeutral60))
            )
            // Also tints the first compound drawable directly, on top of the tint list set above.
            binding.txtReplyInThread.compoundDrawables.getOrNull(0)?.setTint(getResources().getColor(ColorIds.colorNeutral60))
            binding.txtCopyLink.visibility = View.VISIBLE
        }

        // A null reactions list counts as zero, so see-reactions stays hidden.
        binding.txtSeeReactions.visibility = if ( (message?.reactions?.size ?: 0) > 0 ) View.VISIBLE else View.GONE

        // Own messages, and those whose sender username begins with admin, hide the block-user
        // option; a null userId compares true only if the current user id is null too.
        val isMyMessage = (message?.sender?.userId.equals(AppCore.getCurrentUserId()) || message?.sender?.username?.startsWith("admin") ==true)
        if (isMyMessage)
            binding.txtBlockUser.visibility = View.GONE

        // A fixed set of five quick reactions, shown in this order.
        val recentReactions: ArrayList<String> = ArrayList()
        recentReactions.add("\uD83D\uDC4D")
        recentReactions.add("\uD83D\uDD25")
        recentReactions.add("\uD83D\uDE02")
        recentReactions.add("\uD83D\uDE0A")
        recentReactions.add("\uD83D\uDE4C")

        binding.reactionsList.adapter = RecentReactionAdapter(
            requireActivity() as AppCompatActivity,
            recentReactions, object : RecentReactionListener {
                override fun onAddEmojiClicked() {
                    // In this file the listener is called only here, with true, when the user asks
                    // for the full emoji picker; the other actions dismiss without calling it.
                    MessageActionsFragment.getDismissListener()?.onDismissed(true)
                    dismiss()
                }

                // Sends the reaction over the socket using the emoji's name and code from
                // EmojiUtils, then has the parent log it with source emoji_list.
                override fun onReactionClicked(unicode: String) {

                    SocketManager.sendReaction(
                        EmojiUtils.nameOf(unicode),
                        (parentFragment as MessageFragment).channel?.id,
                        message?.uuid,
                        EmojiUtils.codeOf(unicode)
                    )

                    (parentFragment as MessageFragment).trackReaction(
                        unicode,
                        message?.uuid,
                        "emoji_list",
                        "added"
                    )
                    dismiss()
                }

            }
        )


        binding.txtReplyInThread.setOnClickListener {
            onReplyClicked(it)
        }

        binding.txtCopyText.setOnClickListener {
            onCopyClicked(it)

        }

        binding.txtBlockUser.setOnClickListener {

            onDeleteClicked(it)
        }
        binding.txtReportUser.setOnClickListener {
            onPinClicked(it)
        }


        // Setting a click listener again replaces the one assigned above, so these are the
        // handlers in effect; block-user taps run onPinClicked.
        binding.txtReplyInThread.setOnClickListener { onReplyClicked(it) }
        binding.txtCopyText.setOnClickListener { onCopyClicked(it) }
        binding.txtBlockUser.setOnClickListener { onPinClicked(it) }
        binding.txtReportMessage.setOnClickListener {
            onFlagClicked(it)
        }
        binding.txtSeeReactions.setOnClickListener {
            onForwardClicked(it)
        }
    }


    private fun onReplyClicked(it: View?) {
        (parentFragment as MessageFragment).startReply(message,source = "bottom_sheet")
        dismiss()
    }

    /**
     * A message without text returns early: nothing is copied or logged, and the sheet stays open.
     */
    private fun onCopyClicked(it: View?) {
        val contentParams = message?.text
        if (contentParams == null)
            return

        AppSession.copyToClipboard(this@MessageActionsFragment.requireActivity(),contentParams)

        // Logs the channel, the uuid of any message the parent is replying to, this message's uuid
        // and the content type of the copied text.
        Analytics.logCopyText(
            (parentFragment as MessageFragment).channel,
            (parentFragment as MessageFragment).replyMessage?.uuid,
            message?.uuid, AppSession.contentTypeOf(contentParams)
        )
    }

    private fun onDeleteClicked(it: View?) {
        showMessageSheet(true)
        dismiss()
    }
    /**
     * Logs the block, then opens the report sheet in block mode for the message author.
     */
    private fun onPinClicked(it: View?) {
        Analytics.logBlockUser(message?.uuid)
        showReportBlockSheet(false,true)
        dismiss()
    }

    /**
     * Logs the report with the sender's display name and role, then opens the report sheet in
     * message mode.
     */
    private fun onFlagClicked(it: View?) {

        Analytics.logReportMessage(
            message?.uuid,
            message?.sender?.displayName,
            AppSession.roleOf(message?.sender)
        )

        showReportBlockSheet( true,false)
        dismiss()
    }

    /**
     * The !! relies on the message set in onViewCreated; dismiss only schedules removal, so
     * parentFragment is still reachable on the next line.
     */
    private fun onForwardClicked(it: View?) {
        dismiss()
        (parentFragment as MessageFragment).onTagsClicked(message!!)
    }



    /**
     * Shown on the activity's fragment manager rather than the child manager, so the new sheet
     * outlives this one's dismissal; a null message shows nothing.
     */
    private fun showMessageSheet(backgroundDim: Boolean) {
        val sheet = message?.let { MessageSheetFragment.newInstance(it, backgroundDim,false) }
        if (sheet!= null) {
            sheet.show(requireActivity().supportFragmentManager, "tag_sheet_transaction_fragment")
        }
    }


    private fun showReportBlockSheet(report: Boolean,block:Boolean) {
        // report: the message is reported; block: its author is reported, which blocks them.
        val sheet = ReportBlockBottomSheetFragment.newInstance((parentFragment as MessageFragment).entity,(parentFragment as MessageFragment).channel,message,report,block)
        // Uses the same activity manager and tag as showMessageSheet.
        sheet.show(requireActivity().supportFragmentManager, "tag_sheet_transaction_fragment")
    }



}
