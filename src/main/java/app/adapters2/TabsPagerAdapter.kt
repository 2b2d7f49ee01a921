package app.adapters2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.attachments.ReactionsFragment
import app.chat.model.Reaction
import app.utils.AppSession
import androidx.fragment.app.FragmentStatePagerAdapter
import com.vdurmont.emoji.EmojiParser

// 1 is the behavior flag passed to the base pager adapter
class TabsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var reactionsByTitle = HashMap<String, ArrayList<Reaction>>()
private var titles: List<String> = emptyList()

    fun setReactions(hashMap: HashMap<String, ArrayList<Reaction>>) {
        this.reactionsByTitle = hashMap
        // Page order follows the HashMap's key iteration order, and the page count follows the key
        // count.
        titles = hashMap.keys.toList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        return ReactionsFragment.newInstance(
            titles[position],
            reactionsByTitle[titles[position]]
        )
    }

    override fun getPageTitle(position: Int): String {
        // The "All" tab keeps its plain title. Other tabs show the formatted emoji and that
        // title's reaction count, e.g. "X 3".
        return if (titles[position] == "All") {
            "All"
        } else formatTitle(titles[position]) +
                " " + reactionsByTitle[titles[position]]?.size
    }

    /**
     * Expects a title of the form "name^^^code"; throws if the separator is missing.
     */
    fun formatTitle(s: String): String {
        val words = s.split("^^^")
        // words[1] is wrapped as a hex character reference, e.g. "1f600" becomes "&#x1f600;".
        val emojiUnicode = "&#x" + words[1] + ";"
        val emoji = EmojiParser.parseToUnicode(emojiUnicode)

        // that check it is to check if the given string is an emoji
        return if (emoji.length < 4) emoji else AppSession.emojiFromName(words[0]).toString()
    }

    /**
     * returning -2 (POSITION_NONE) for titles that are gone makes the pager
     * recreate those pages
     */
    override fun getItemPosition(`object`: Any): Int {
        // A fragment without the title argument gets null, so indexOf gives -1 and the method
        // returns POSITION_NONE.
        val titleInThisFrg = (`object` as ReactionsFragment).arguments?.getString("EXTRA_TITLE")
        val index = titles.indexOf(titleInThisFrg)
        return if (index == -1) -2 else index
    }
}
