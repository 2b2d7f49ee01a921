package app.res

import com.galridex.kautilya.reader.R
import com.vanniktech.emoji.EmojiProvider
import com.vanniktech.emoji.emoji.Emoji
import com.vanniktech.emoji.emoji.EmojiCategory

/**
 * The chat's emoji set for the emoji picker. No emoji image set is served with the emoji library
 * here, so it holds one category, the quick reactions, each shown by a placeholder image.
 */
class AppEmojiProvider : EmojiProvider {

    override fun getCategories(): Array<EmojiCategory> = arrayOf(Reactions)

    private object Reactions : EmojiCategory {
        private val emojis = arrayOf(
            Emoji(0x1F44D, arrayOf("thumbsup"), R.drawable.ic_n_reaction, false),
            Emoji(0x1F525, arrayOf("fire"), R.drawable.ic_n_reaction, false),
            Emoji(0x1F602, arrayOf("joy"), R.drawable.ic_n_reaction, false),
            Emoji(0x1F60A, arrayOf("blush"), R.drawable.ic_n_reaction, false),
            Emoji(0x1F64C, arrayOf("raised_hands"), R.drawable.ic_n_reaction, false),
            Emoji(0x2764, arrayOf("heart"), R.drawable.ic_n_reaction, false),
        )

        override fun getEmojis() = emojis

        override fun getIcon() = R.drawable.ic_n_reaction

        override fun getCategoryName() = R.string.reactions
    }
}
