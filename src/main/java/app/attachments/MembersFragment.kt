/*
 * Shows a paged list of a channel's members, requesting pages through a view model shared with the
 * activity and appending each result to a RecyclerView adapter. When the view is created, it reads
 * the channel from its arguments, resets the paging state, sets up the list and requests page 1.
 * Scrolling to the bottom shows a placeholder and asks for the next page. renderState then either
 * appends the members or, after a failed load-more, removes the placeholder and steps the page
 * back. loadingMore blocks overlapping requests, and reachedEnd stops paging once a short page
 * arrives.
 */
package app.attachments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.MembersAdapter
import app.utils.Analytics
import app.chat.binding.MembersBinding
import app.chat.model.ChannelModel
import app.community.layouts.LayoutIds
import app.community.util.ChannelAction
import app.community.util.ChannelState2
import app.community.util.ChannelsViewModel
import app.community.util.LogTag
import app.community.util.MembersState
import app.community.util.MviFragment
import app.logging.LogInfo

class MembersFragment : MviFragment<ChannelState2, ChannelAction, ChannelsViewModel>() {

    /**
     * Only membersState is read; a null state or MembersIdle leaves the list as it is.
     */
    override fun renderState(viewState: ChannelState2) {
        val state = viewState.membersState
        if (state != null) {
            when (state) {
                is MembersState.MembersSuccess -> {
                    Analytics.track()
                    onLoaded(state)
                }
                is MembersState.MembersError -> {
                    Analytics.track()
                    // Only a failed scroll-triggered load is rolled back: if page 3 fails, page
                    // returns to 2, so the next bottom scroll asks for 3 again.
                    if (loadingMore) {
                        adapter?.removePlaceholder()
                        page--
                        loadingMore = false
                    }
                }
                        is MembersState.MembersIdle -> {

                }
            }
        }
    }


    companion object {
        /**
         * Sent as the requested page size and also used as the threshold for spotting the last
         * page.
         */
        private const val PAGE_SIZE = 20L

        /**
         * The channel is stored under the "CHANNEL" key, which onViewCreated reads back.
         */
        fun newInstance(channelModel: ChannelModel):  MembersFragment {
            val frag = MembersFragment()
            val args = Bundle()
            args.putParcelable("CHANNEL", channelModel)
            frag.arguments = args
            return frag
        }
    }

    lateinit var binding: MembersBinding

    private var channel: ChannelModel? = null
    /**
     * The last page number requested; 0 means none yet, because fetchMessages increments before
     * sending.
     */
    private var page = 0L
    /**
     * True while a scroll-triggered page is pending, so further bottom scrolls don't send
     * duplicate requests.
     */
    private var loadingMore = false
    private var reachedEnd = false
    private var adapter: MembersAdapter? = null

    private val tag : String = "MembersFragment"

    // Shared with the hosting activity
    override val viewModel by activityViewModels<ChannelsViewModel> {
        requireActivity().defaultViewModelProviderFactory
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding must be assigned here, because setupRecyclerView in onViewCreated reads
        // binding.rvMembers.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.fragment_members, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) {
            channel = requireArguments().getParcelable<ChannelModel>("CHANNEL")
        }
        // The paging state is reset with each new view, so a freshly built empty adapter starts
        // again from page 1.
        page = 0L
        loadingMore = false
        reachedEnd = false
        setupRecyclerView()
        fetchMessages()
    }

    private fun fetchMessages() {
        Log.d(tag, "fetchMessages: " + LogInfo.describe())
        // Pages are counted from 1; each fetch asks for the next one.
        viewModel.handleViewEvent(ChannelAction.ChannelMembersRequested(channel?.communityId, channel?.id, ++page, PAGE_SIZE))
    }

    private fun setupRecyclerView() {
        val manager = LinearLayoutManager(requireActivity())

        binding.rvMembers.layoutManager = manager
        adapter = MembersAdapter(requireActivity() as AppCompatActivity, ArrayList())
        binding.rvMembers.adapter = adapter
        binding.rvMembers.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list can't move further down, meaning
                // the bottom has been reached.
                if (!recyclerView.canScrollVertically(1) && !loadingMore && !reachedEnd) {
                    Log.d(LogTag.tag(this), "onScrollStateChanged: TOP")
                    loadingMore = true
                    adapter?.showPlaceholder()
                    fetchMessages()
                }
            }
        })
    }

    private fun onLoaded(membersSuccess: MembersState.MembersSuccess) {
     adapter?.removePlaceholder()
        // Null results add nothing.
        membersSuccess.membersResponse.results?.forEach { adapter?.addMember(it) }
        // A short page is the last one.
        reachedEnd = (membersSuccess.membersResponse.results?.size ?: 0) < PAGE_SIZE
        loadingMore = false
    }
}
