/*
 * Shows a locked screen for community chat that invites the user to become a member. Once the
 * layout is inflated, onViewCreated fills the title, subtitle and button text through
 * applicationLevel.getLocalizedString, passing both a string resource and a matching key. Tapping
 * the button opens MembershipPlanDialog tagged "community_dashboard" and logs an analytics event
 * with that same name.
 */
package app.membership

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import app.ids.ViewIds
import app.util.AnalyticsTracker
import com.google.android.material.button.MaterialButton
import com.galridex.kautilya.reader.R

class CommunityLockedFragment : BaseFragment() {
    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Passing false leaves attaching the view to the fragment system, which adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.fragment_community_locked, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(ViewIds.txt_title).text =
            applicationLevel.getLocalizedString(
                R.string.want_to_participate_in_this_conversation,
                "want_to_participate_in_this_conversation",
            )
        requireView().findViewById<AppCompatTextView>(ViewIds.txt_sub_title).text =
            applicationLevel.getLocalizedString(
                R.string.join_any_community_to_chat_or_ask_your_questions,
                "join_any_community_to_chat_or_ask_your_questions",
            )

        requireView().findViewById<MaterialButton>(ViewIds.btn_become_member).let { becomeMember ->
            becomeMember.text =
                applicationLevel.getLocalizedString(R.string.become_a_member, "become_a_member")
            becomeMember.setOnClickListener {
                // The same "community_dashboard" string is used both as the dialog's source and as
                // the analytics event name below.
                val dialog = MembershipPlanDialog.newInstance("community_dashboard")
                // The dialog is shown through the activity's fragment manager, not this fragment's
                // child manager.
                dialog.show(requireActivity().supportFragmentManager, dialog.tag)
                AnalyticsTracker.instance.trackEvent("community_dashboard")
            }
        }
    }

}
