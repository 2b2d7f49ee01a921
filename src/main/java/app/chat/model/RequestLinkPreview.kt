package app.chat.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * URLs go under the urls key; the list may be null.
 */
data class RequestLinkPreview(
    @c_2("urls")
    val urls: List<String>? = null
) {
    override fun toString(): String {
        return "RequestLinkPreview(urls=$urls)"
    }
}
