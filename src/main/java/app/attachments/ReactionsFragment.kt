/*
 * Shows a list of reactions built from the title and reactions stored in the fragment's arguments
 * by newInstance. When the title is exactly "All", reactions are grouped by emoji plus emoji code,
 * and each group becomes one new Reaction whose names joins the display names of its users. The
 * resulting list, grouped or not, is handed to a ReactionsAdapter.
 */
package app.attachments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.adapters2.ReactionsAdapter
import app.chat.binding.MembersBinding
import app.community.layouts.LayoutIds
import app.chat.model.Reaction
import app.utils.displayName

class ReactionsFragment : Fragment()
{
    private var title: String? = ""

    lateinit var binding: MembersBinding

    private var reactions: List<Reaction>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(
            inflater,
            LayoutIds.fragment_members,
            container,
            false
        )

        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both values are null when the fragment has no arguments, and they are read here rather
        // than in onCreateView.
        title = arguments?.getString("EXTRA_TITLE")
        reactions = arguments?.getParcelableArrayList<Reaction>("REACTIONS_LIST")

        // Kotlin's String?.equals is null-safe and case-sensitive, so a null or differently cased
        // title skips grouping and shows the raw list.
        if (title.equals("All")) {
            val usersWithReactions = ArrayList<Reaction>()
            val messageIds = HashMap<String, ArrayList<Reaction>>()

            reactions?.forEach { reaction ->
                val mId = "${reaction.emoji!!}^^^${reaction.emojiCode}"
                // A new list is stored back into the map on the next line, so later reactions with
                // the same key reuse it.
                val eList = if (messageIds[mId] != null) {
                    messageIds[mId]
                } else {
                    arrayListOf()
                }
                eList!!.add(reaction)
                messageIds[mId] = eList
            }

            // One entry per key, listing the names of all users that share it
            for ((key, value) in messageIds) {
                // HashMap iteration order is not defined, so groups may appear in a different
                // order from the input.
                val reaction = Reaction()
                reaction.groupKey = key
                value.forEach { r ->
                    if (r.user != null) {
                        // For users A then B, names goes "A" then "A, B"; reactions without a user
                        // are skipped.
                        val username = if (reaction.names.isNullOrEmpty()) {
                            r.user!!.displayName()
                        } else {
                            "${reaction.names}, ${r.user!!.displayName()}"
                        }

                        reaction.names = username
                    }
                }
                usersWithReactions.add(reaction)
            }

            reactions = usersWithReactions
        }

        reactions?.let {
            // Both the grouped list and the bundle's list are ArrayLists, so this cast holds; with
            // null reactions no adapter is set.
            binding.rvMembers.adapter = ReactionsAdapter(requireActivity() as AppCompatActivity, it as ArrayList<Reaction>)
        }
    }

    companion object {
        fun newInstance(
            title: String?, reactions: ArrayList<Reaction>?
        ): ReactionsFragment {
            val fragment = ReactionsFragment()
            val args = Bundle()
            args.putString("EXTRA_TITLE", title)
            // These keys must match the ones read in onViewCreated.
            args.putParcelableArrayList("REACTIONS_LIST", reactions)
            fragment.arguments = args
            return fragment
        }
    }
}
