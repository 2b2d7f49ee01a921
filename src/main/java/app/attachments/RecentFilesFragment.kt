/*
 * Shows the recent files of a channel, using a ChannelsViewModel shared at activity scope. When
 * the view is created, the channel from the arguments is read and its id is sent to the view model
 * as a LoadChannel action. renderState reacts only to a successful recent-files result. It logs
 * the view, fills the list with a FilesAdapter, and shows linearContainer only while that adapter
 * is missing or holds no files.
 */
package app.attachments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.adapters2.FilesAdapter
import app.chat.binding.RecentFilesBindingBase
import app.chat.model.Asset
import app.chat.model.ChannelModel
import app.community.layouts.LayoutIds
import app.community.util.ChannelAction
import app.community.util.ChannelState2
import app.community.util.ChannelsViewModel
import app.community.util.MviFragment
import app.community.util.RecentFilesResult
import app.utils.Analytics

class RecentFilesFragment : MviFragment<ChannelState2, ChannelAction, ChannelsViewModel>() {

    lateinit var binding: RecentFilesBindingBase

    /**
     * activityViewModels gives every fragment in the same activity this one instance, so rendered
     * state may also come from actions sent elsewhere.
     */
    override val viewModel: ChannelsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // renderState reads binding, so it must be assigned before any state is rendered.
        binding = DataBindingUtil.inflate(
            inflater,
            LayoutIds.fragment_recent_files,
            container,
            false
        )

        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val channel: ChannelModel? = arguments?.getParcelable("CHANNEL")

        // A missing channel still sends LoadChannel, carrying a null id.
        viewModel.handleViewEvent(ChannelAction.LoadChannel(channel?.id))
    }

    override fun renderState(viewState: ChannelState2) {
        with(viewState) {
            // A null result leaves the list and container as they are.
            recentFilesResult?.let { result ->
                when (result) {
                    is RecentFilesResult.Success -> {

                        // This logs on every Success that is rendered, including repeated ones.
                        Analytics.logRecentFilesViewed()

                        // With null results the previous adapter stays in place, and the
                        // visibility check below uses it.
                        result.recentFilesMainResponsee?.results?.let {
                            binding.recyclerList.adapter = FilesAdapter(requireActivity() as AppCompatActivity, it as ArrayList<Asset>)
                        }

                        // Shown only while there is no adapter or it holds no files
                        binding.linearContainer.visibility =
                            if (binding.recyclerList.adapter != null && !(binding.recyclerList.adapter as FilesAdapter).filesList.isNullOrEmpty()) View.GONE else View.VISIBLE
                    }
                    is RecentFilesResult.Error -> { }
                    is RecentFilesResult.Empty -> { }
                }
            }
        }
    }

    companion object {
        fun newInstance(channelModel: ChannelModel): RecentFilesFragment {
            val fragment = RecentFilesFragment()
            val args = Bundle()
            // The key must match the one read in onViewCreated.
            args.putParcelable("CHANNEL", channelModel)
            fragment.arguments = args
            return fragment
        }
    }
}
