/*
 * Shows channel groups as an expandable list in a drawer and keeps that list in step with later
 * changes. On view creation it asks the activity-scoped ChannelsViewModel for entities, and
 * renderState turns a loaded result into a MessageGroupAdapter and connects the socket. After
 * that, the public methods edit adapter.items in place and notify the adapter; list edits are
 * skipped while the adapter is still null. The host activity must be MessageActivity, because the
 * menu button and setupChannelList cast to it.
 */
package app.attachments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters2.MessageGroupAdapter
import app.chat.binding.DrawerBinding
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.common.ChannelItemDecoration
import unnamed.SocketManager
import app.community.layouts.LayoutIds
import app.community.util.ChannelAction
import app.community.util.ChannelState2
import app.community.util.ChannelsResult
import app.community.util.ChannelsViewModel
import app.community.util.MviFragment
import app.utils.AppSession
import app.community.util.ChannelRepository
import com.community.activities.MessageActivity
import pokercc.android.expandablerecyclerview.ExpandableItemAnimator

class CommunityDrawerFragment : MviFragment<ChannelState2, ChannelAction, ChannelsViewModel>() {

    lateinit var binding: DrawerBinding
    /**
     * Stays null until the first loaded result; the private setter means only setupChannelList
     * replaces it.
     */
    var adapter: MessageGroupAdapter? = null
        private set

    companion object {
        fun newInstance() = CommunityDrawerFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Scoped to the activity, so this fragment shares the view model and its state with the
     * activity.
     */
    override val viewModel: ChannelsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_community_drawer, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.dispatch(ChannelAction.EntitiesRequested)
        binding.menuButton.apply {
            setOnClickListener {
                (requireActivity() as MessageActivity).binding.drawerLayout.openDrawer(Gravity.START)
            }
        }

    }

    /**
     * Each loaded result builds a new adapter over the response groups, then hands the same groups
     * to the activity for in-app notifications.
     */
    private fun setupChannelList(c: ChannelsResult.Loaded) {
        binding.channelList.apply {
            this@CommunityDrawerFragment.adapter = MessageGroupAdapter(
                requireActivity(),
                c.response?.groups as MutableList<ChannelGroup>
            )
            this.adapter = this@CommunityDrawerFragment.adapter
            itemAnimator = ExpandableItemAnimator(this, debug = true)
            addItemDecoration(ChannelItemDecoration())
            layoutManager = LinearLayoutManager(this.context)
        }
        (activity as MessageActivity).getInAppNotifications(c.response?.groups)
    }

    fun addChannelToGroup(groupId: String?, channelModel: ChannelModel) {
        // Falls back to the first group when the adapter has no items
        val position = adapter?.items?.indexOfFirst { it.id.equals(groupId) } ?: 0
        // indexOfFirst gives -1 when no group id matches, so the channel is dropped; with group
        // ids [a, b] and groupId "b", position is 1 and only group b is appended to and notified.
        if (position >= 0) {
            adapter?.items?.get(position)?.channels?.add(channelModel)
            adapter?.notifyGroupChange(position, adapter?.items?.get(position))
        }
    }

    fun removeChannel(channelKey: String?) {
        val groupIndex =
            adapter?.items?.indexOfFirst { group ->  group.channels?.any { it.id.equals(channelKey) }== true  }
        // The -1 fallback covers both "no group holds the key" and a null adapter, so the !! calls
        // below only see a real index.
        if ((groupIndex ?: -1) >= 0) {
            val channelIndex =
                adapter?.items?.get(groupIndex!!)?.channels?.indexOfFirst { it.id.equals(channelKey) } ?: -1
            if (channelIndex >= 0) {
                adapter?.items?.get(groupIndex!!)?.channels?.removeAt(channelIndex)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    fun selectChannel(group: ChannelGroup?, item: ChannelModel?) {

        // An unknown group returns here before any selection, count or session state changes.
        val position = adapter?.items?.indexOfFirst { it.id.equals(group?.id) } ?: -1
        if (position < 0) return
        adapter?.selectedPosition = position
        val selectedGroup = adapter?.items?.get(adapter?.selectedPosition!!)
        val selectedChannel = adapter?.items?.get(adapter?.selectedPosition!!)?.channels?.find { it.id.equals(item?.id) }
        // keyword holds the selected channel's id, or "" when the channel is not in the group or
        // has no id.
        adapter?.keyword = if (selectedChannel != null) selectedChannel.id ?: "" else ""
        // Counts are cleared on the model object inside the adapter's list, so the badges reset at
        // the notify below.
        selectedChannel?.unreadCount = 0
        selectedChannel?.mentionCount = 0
        // The channel may be null when item is not in the group, while the group is still stored.
        AppSession.setCurrentChannel(selectedChannel)
        AppSession.setCurrentGroup(selectedGroup)

        adapter?.expandGroup(adapter?.selectedPosition ?: 0, false)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Replaces, by id, the channel inside the named group; a channel or group that is not found
     * leaves the list unchanged.
     */
    fun updateChannel(groupId: String?, channelModel: ChannelModel) {
        val point = adapter?.items?.indexOfFirst { it.id.equals(groupId) }
        if ((point ?: -1) >= 0) {
            val channelIndex = adapter?.items?.get(point!!)?.channels?.indexOfFirst {
                it.id.equals(channelModel.id)
            } ?: -1
            if (channelIndex >= 0) {
                adapter?.items?.get(point!!)?.channels?.set(channelIndex, channelModel)
                adapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * The status picks the action: "disabled" removes a known group, "active" renames it, and an
     * unknown "active" group is fetched and appended only when the callback fires. Any other
     * status is ignored.
     */
    fun updateGroup(entity: ChannelGroup) {
        val groupPos = adapter?.items?.indexOfFirst { it.id.equals(entity.id) }
        if ((groupPos ?: -1) >= 0) {
            if (entity.status.equals("disabled")) {
                adapter?.items?.removeAt(groupPos!!)
                adapter?.notifyDataSetChanged()
            } else if (entity.status.equals("active")) {
                adapter?.items?.get(groupPos!!)?.name = entity.name
                adapter?.notifyDataSetChanged()
            }
        } else {
            if (entity.status.equals("active")) {
                ChannelRepository.fetchGroupChannels(entity.id, object :
                    ChannelRepository.ChannelsCallback {
                    override fun onChannelsLoaded(channels: ArrayList<ChannelModel>) {
                        entity.channels = channels
                        adapter?.items?.add(entity)
                        adapter?.notifyDataSetChanged()
                    }
                })
            }
        }
    }

    override fun renderState(viewState: ChannelState2) {
        viewState.result?.let { c: ChannelsResult ->
            when (c) {
                is ChannelsResult.Loaded -> {
                    // A missing or empty group list closes the activity and skips building the
                    // list and connecting the socket.
                    if (c.response?.groups.isNullOrEmpty()) {
                        requireActivity().finish()
                        return
                    }
                    setupChannelList(c)
                    // Runs after the adapter is built, on every loaded result that has groups.
                    SocketManager.connect()
                }

                is ChannelsResult.Failed -> {
                }

                is ChannelsResult.Failure -> {

                }

                else -> Unit
            }
        }
    }

}
