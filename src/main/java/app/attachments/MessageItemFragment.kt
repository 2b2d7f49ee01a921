/*
 * Draws one message, the parent of an open reply thread, as a standalone view inside
 * MessageFragment. It must be a child of MessageFragment, because it borrows that fragment's
 * adapter to prepare the message and bind its body, and calls its setReactions to draw the
 * reaction chips. Attached files are listed with FileListAdapter.
 */
package app.attachments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.adapters2.FileListAdapter
import app.chat.binding.MessageItemBindingBase
import app.chat.model.Asset
import app.chat.model.Message2
import app.community.layouts.LayoutIds
import app.utils.AppSession
import app.utils.ImageLoader
import app.utils.formatTime

class MessageItemFragment : Fragment() {

    lateinit var binding: MessageItemBindingBase

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, LayoutIds.item_message, container,
            false
        )
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message: Message2? = arguments?.getParcelable("MESSAGE")
        // The cast throws unless this fragment is hosted by a MessageFragment. A parent whose
        // messagesAdapter is null leaves the name, body and reactions empty.
        val fragment = parentFragment as MessageFragment
        val adapter = fragment.messagesAdapter
        // The MESSAGE argument is required, because message is dereferenced with !!.
        val preparedMessage = adapter?.prepareMessage(message!!)

        val isAdmin = preparedMessage?.sender?.role ?: 0
        // A sender with role 1 gets a name padded with spaces and a highlighted background. Any
        // other sender gets a transparent background.
        if (isAdmin == 1) {
            binding.nameText.text =
                " " + preparedMessage?.sender?.let { AppSession.displayName(it) } + " "
            binding.nameText.setBackgroundColor(Color.parseColor("#F8D372"))
        } else {
            binding.nameText.text = preparedMessage?.sender?.let { AppSession.displayName(it) }
            binding.nameText.setBackgroundColor(Color.TRANSPARENT)
        }
        if (adapter != null) {
            adapter.bindMessageBody(
                activity as AppCompatActivity,
                preparedMessage,
                binding.messageText,
            )
        }

        val user = preparedMessage?.sender
        val icon = binding.userIcon
        ImageLoader.loadUserIcon(
            icon, user?.imageUrl, binding.initials, AppSession.displayName(
                user
            ), user?.avatarColor
        )
        binding.timeText.text = preparedMessage?.createdAt.formatTime()

        // Reactions are drawn with the parent fragment's chip logic, so tapping a chip here reacts
        // through MessageFragment. The file list is shown only when the message metadata has
        // files.
        if (preparedMessage != null) {
            binding.flowReactions.visibility = View.VISIBLE
            fragment.setReactions(preparedMessage, binding.flowReactions)

            val files = preparedMessage.metadata?.files
            if (!files.isNullOrEmpty()) {
                binding.filesList.visibility = View.VISIBLE
                binding.filesList.adapter = FileListAdapter(
                    activity = requireActivity() as AppCompatActivity,
                    messageFragment = fragment,
                    messageModel = preparedMessage,
                    files = files as ArrayList<Asset>
                )
            } else {
                binding.filesList.visibility = View.GONE
            }
        }

        // The reply-disable labels are always hidden in this view.
        binding.disableRepliesText.visibility = View.GONE
        binding.disableRepliesText2.visibility = View.GONE
        binding.disableRepliesDot.visibility = View.GONE
    }

    companion object MessageItemFactory {
        /**
         * The message travels as a parcelable argument under the key read in onViewCreated.
         */
        fun newInstance(message: Message2) = MessageItemFragment().apply {
            arguments = Bundle().apply {
                putParcelable("MESSAGE", message)
            }
        }
    }
}
