package app.adapters2

/** What the message actions sheet does with a tapped quick reaction or the add-emoji chip. */
interface RecentReactionListener {
    fun onAddEmojiClicked()

    fun onReactionClicked(unicode: String)
}
