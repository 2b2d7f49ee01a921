/*
 * Gson model wrapping a nullable list of URL strings under the urls key.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

data class RequestLinkPreview(
    @SerializedName("urls")
    val urls: List<String>? = null
) {
    override fun toString(): String {
        return "RequestLinkPreview(urls=$urls)"
    }
}
