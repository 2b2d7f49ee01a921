/*
 * A fragment whose whole view is the inflated fragment_channels_onboarding layout.
 */
package app.attachments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.chat.model.ChannelModel
import app.community.layouts.LayoutIds

/** What an empty channel shows in place of its messages (fragment_channels_onboarding). */
class ChannelGroupViewer : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(LayoutIds.fragment_channels_onboarding, container, false)

    companion object {
        // The channel is stored as a Parcelable under CHANNEL in the arguments, which survive the
        // fragment being recreated.
        fun newInstance(channel: ChannelModel) = ChannelGroupViewer().apply {
            arguments = Bundle().apply { putParcelable("CHANNEL", channel) }
        }
    }
}
