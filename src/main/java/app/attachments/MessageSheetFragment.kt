/*
 * A bottom sheet driven by the arguments set in newInstance. onViewCreated reads the message's
 * reactions and groups them into an ordered map of pages keyed "All" and "emoji^^^code". A copy of
 * that map goes to a TabsPagerAdapter on childFragmentManager, which backs the view pager.
 */
package app.attachments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.adapters2.TabsPagerAdapter
import app.chat.binding.TabPagerBindingBase
import app.chat.model.Message2
import app.chat.model.Reaction
import app.community.layouts.LayoutIds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Who reacted to a message: an "All" page (one row per emoji with the names of who used it), then
 * one page per emoji ("name^^^code") listing its members.
 */
class MessageSheetFragment : BottomSheetDialogFragment() {

    lateinit var binding: TabPagerBindingBase

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, LayoutIds.dialog_all_reactions, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Dimming keeps the dialog's default unless DIM_BACKGROUND is false, when it is turned
        // off.
        if (!args.getBoolean("DIM_BACKGROUND")) dialog?.window?.setDimAmount(0f)
        if (args.getBoolean("EXPANDED")) (dialog as? BottomSheetDialog)?.behavior?.state =
            com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        // A missing message or a null reactions list gives an empty list, which leaves only the
        // "All" page.
        val reactions = args.getParcelable<Message2>("MESSAGE")?.reactions.orEmpty()
        val pages = LinkedHashMap<String, ArrayList<Reaction>>()
        pages["All"] = ArrayList(reactions)
        // LinkedHashMap keeps "All" first, then each emoji in the order it first appears. For
        // example, reactions A, B, A give the pages All (3), A (2), B (1).
        reactions.forEach { pages.getOrPut("${it.emoji}^^^${it.emojiCode}") { ArrayList() }.add(it) }
        val adapter = TabsPagerAdapter(childFragmentManager)
        adapter.setReactions(LinkedHashMap(pages))
        binding.viewPager.adapter = adapter
    }

    companion object {
        fun newInstance(message: Message2, dimBackground: Boolean, expanded: Boolean) = MessageSheetFragment().apply {
            arguments = Bundle().apply {
                putParcelable("MESSAGE", message)
                putBoolean("DIM_BACKGROUND", dimBackground)
                putBoolean("EXPANDED", expanded)
            }
        }
    }
}
