/*
 * Shows a channel's messages once two view-model requests complete in sequence. onViewCreated
 * reads the notification extras, registers for EventBus events and asks for the blocked-users
 * list. renderState then stores that list, connects the socket and asks for the current user's
 * channel list. When channels arrive, the first one opens in a child MessageFragment. onDestroy
 * unregisters from EventBus and disconnects the socket.
 */
package app.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.attachments.MessageFragment
import app.chat.binding.ChannelsBinding
import app.chat.model.BlockedUserList
import app.chat.model.ChannelGroup
import app.chat.model.ChannelMessages
import app.community.layouts.LayoutIds
import app.community.layouts.ViewIds
import app.community.util.BlockedUsersState
import app.community.util.ChannelAction
import app.community.util.ChannelMainState
import app.community.util.ChannelState2
import app.community.util.ChannelsViewModel
import app.community.util.MviFragment
import app.utils.Analytics
import app.core.AppCore
import app.res.AppEmojiProvider
import com.vanniktech.emoji.EmojiManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.SocketManager

class ChannelListFragment : MviFragment<ChannelState2, ChannelAction, ChannelsViewModel>() {

    override val viewModel by viewModels<ChannelsViewModel>()

    /**
     * Blocked-users list from the last successful state, passed on to the message fragment; null
     * until that state arrives.
     */
    private var currentChannel: BlockedUserList? = null
    lateinit var binding: ChannelsBinding
    private val logTag: String = "ChannelListActivity"
    var contentFragment: MessageFragment? = null
        private set
    /**
     * Bundle wrapped by newInstance, read back in onViewCreated and forwarded to the message
     * fragment; null when none was given.
     */
    private var notificationExtras: Bundle? = null
    /**
     * Compared with incoming channel ids in onSocketMessageEvent and cleared on every resume.
     */
    private var lastMessageId = ""

    override fun renderState(viewState: ChannelState2) {
        when (val blockedUsersState = viewState.blockedUsersState) {
            is BlockedUsersState.BlockedUsersSuccess -> {
                currentChannel = blockedUsersState.blockedUsersList
                SocketManager.connect()
                // Without a user id no channel-list request is sent. The request goes out only
                // after currentChannel is stored, so the message fragment built from its result
                // receives the blocked list.
                AppCore.getUserId()?.let { ChannelAction.ChannelListRequested(it) }
                    ?.let { viewModel.handleViewEvent(it) }
            }
            is BlockedUsersState.BlockedUsersError -> {

            }
            is BlockedUsersState.BlockedUsersIdle -> {

            }
        }

        when (val channelMainState = viewState.channelMainState) {
            is ChannelMainState.ChannelMainSuccess -> {
                Analytics.logChannelsLoaded()
                val channels = channelMainState.channelMainResponse?.channels
                // A missing or empty channel list leaves the container unchanged. Otherwise only
                // the first channel is shown, and replace swaps out any message fragment added
                // earlier.
                if (!channels.isNullOrEmpty()) {
                    val channel = channels.get(0)
                    contentFragment =
                        MessageFragment.newInstance(
                            ChannelGroup(
                                userId = AppCore.getUserId()
                            ), channel, currentChannel, notificationExtras
                        )
                    childFragmentManager
                        .beginTransaction()
                        .replace(ViewIds.frame_container, contentFragment!!)
                        .commit()
                }
            }
            is ChannelMainState.ChannelMainError -> {
                Analytics.logChannelsLoaded()
            }
            is ChannelMainState.ChannelMainIdle -> {

            }

        }

    }

    companion object {
        fun newInstance(arguments: Bundle?) = ChannelListFragment().apply {
            this.arguments = Bundle().apply {
                // Stored under the key onViewCreated reads; a null argument yields null extras.
                putBundle("NOTIFICATION_EXTRAS", arguments)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater
            , LayoutIds.fragment_channels_list, container, false
        )
        // The value super returns is ignored; the binding's root becomes the fragment's view.
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        SocketManager.disconnect()
    }

    override fun onResume() {
        super.onResume()
        //ResetOnResume
        lastMessageId = "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketMessageEvent(messageMainResponse: ChannelMessages) {
        // Only events whose message has text and no title, for a channel whose id differs from
        // lastMessageId, pass these checks.
        if (messageMainResponse.message != null
            && !messageMainResponse.message!!.text.isNullOrEmpty()
            && messageMainResponse.message!!.title.isNullOrEmpty()
        ) {
            if (messageMainResponse.channel != null && messageMainResponse.channel!!.id != null && !messageMainResponse.channel!!.id.equals(
                    lastMessageId
                )
            ) {

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EmojiManager.install(AppEmojiProvider())
        notificationExtras = arguments?.getBundle("NOTIFICATION_EXTRAS")
        // The view can be created more than once in one fragment lifetime, but unregistration
        // happens only in onDestroy, so a repeat registration is skipped.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        Analytics.init(requireActivity())
        // Starts the chain: its success state triggers the channel-list request in renderState.
        viewModel.handleViewEvent(ChannelAction.BlockedUsersRequested)

    }
}
