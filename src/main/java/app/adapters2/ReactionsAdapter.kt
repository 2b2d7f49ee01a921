/*
 * Lists the members of a reaction group, one row per Reaction. A reaction without names is shown
 * as a single user with an avatar or initials and a display name. A reaction with names is shown
 * as an emoji built from its groupKey next to the names text. formatTitle turns a "name^^^code"
 * key into the emoji, falling back to a lookup by name.
 */
package app.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.chat.binding.ReactionMemberBinding
import app.chat.model.Reaction
import app.utils.AppSession
import app.utils.ImageLoader
import com.vdurmont.emoji.EmojiParser

class ReactionsAdapter(
    private val activity: AppCompatActivity,
    private val reactionsList: ArrayList<Reaction>
) :
    RecyclerView.Adapter<ReactionsAdapter.ReactionViewHolder>() {

    class ReactionViewHolder(val binding: ReactionMemberBinding): RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: ReactionViewHolder, position: Int) {
        val reaction = reactionsList.get(position)
        /**
         * Null or empty names selects the per-user layout. Any other value selects the grouped
         * layout.
         */
        if (reaction.names.isNullOrEmpty()) {
            val mention = reaction.user
            ImageLoader.load(
                holder.binding.userImage,
                mention?.imageUrl,
                holder.binding.initialsText,
                AppSession.displayName(mention),
                mention?.avatarColor
            )
            // With no user, the name text is cleared to null, while the avatar loader still
            // receives the display name of null.
            holder.binding.nameText.text = mention?.let { AppSession.displayName(it) }
            holder.binding.cardUserPic.visibility = View.VISIBLE
            holder.binding.emojiText.visibility = View.GONE
        } else {
            holder.binding.cardUserPic.visibility = View.GONE
            holder.binding.emojiText.visibility = View.VISIBLE
            holder.binding.nameText.text = reaction.names
            // groupKey must be non-null here, or the !! throws.
            holder.binding.emojiText.text = formatTitle(reaction.groupKey!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionViewHolder {
        val binding = ReactionMemberBinding.inflate(
            LayoutInflater.from(activity),
            parent,
            false
        )
        return ReactionViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return reactionsList.size
    }

    /**
     * Expects "name^^^code". A key without the separator throws when words[1] is read.
     */
    fun formatTitle(s: String): String {
        val words = s.split("^^^")
        // The code is wrapped as a hex character reference, e.g. "abc" becomes "&#xabc;".
        val emojiUnicode = "&#x" + words[1] + ";"
        // A reference left unconverted is at least 4 characters long, so only a shorter result is
        // used as the emoji. Any longer result, even a converted one, falls back to
        // emojiFromName(words[0]).
        val emoji = EmojiParser.parseToUnicode(emojiUnicode)

        // that check it is to check if the given string is an emoji
        return if (emoji.length < 4) emoji else AppSession.emojiFromName(words[0]).toString()
    }
}
