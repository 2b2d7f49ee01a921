/*
 * Shows the community screen. It inflates its layout and sets the title from a localized string
 * looked up through applicationLevel. It then places a new DiscussionsFeedFragment into
 * frame_container through the child fragment manager.
 */
package app.membership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.galridex.kautilya.reader.R
import app.fragments.DiscussionsFeedFragment
import app.ids.ViewIds

class CommunityFragment : BaseFragment() {

    companion object {
        fun newInstance() = CommunityFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_community, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(ViewIds.txt_title).text = applicationLevel.getLocalizedString(R.string.community,"community")

        // The feed is added in onViewCreated because frame_container is part of this fragment's
        // own layout, so it exists only after inflation.
        val fragment = DiscussionsFeedFragment()
        childFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    override fun onResume() {
        super.onResume()
    }

}
