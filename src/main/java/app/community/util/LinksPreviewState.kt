package app.community.util

import app.chat.model.Link
import app.community.error.ApiError

/** The previews of the links typed in the composer. */
sealed class LinksPreviewState {
    object Loading : LinksPreviewState()

    class Loaded(links: ArrayList<*>) : LinksPreviewState() {
        @Suppress("UNCHECKED_CAST")
        val links = links as ArrayList<Link?>
    }

    data class Failed(val error: ApiError) : LinksPreviewState()
}
