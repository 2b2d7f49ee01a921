package emoji

import com.vdurmont.emoji.EmojiParser

/** The names and code points the socket sends a reaction emoji by. */
object EmojiUtils {
    /** ":thumbsup:" for 👍. */
    fun nameOf(emoji: String): String = EmojiParser.parseToAliases(emoji)

    /** "1f44d" for 👍. */
    fun codeOf(emoji: String): String = EmojiParser.parseToHtmlHexadecimal(emoji).replace("&#x", "").replace(";", "")
}
