/*
 * Gson model of a link's preview data plus the messageUuid it belongs to. It parcels as a JSON
 * string through JsonParcelable.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

/** The preview of a URL, also pushed on the socket for a sent message. */
data class LinkPreview(
    @SerializedName("url") var url: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("siteName") var siteName: String? = null,
    @SerializedName("images") var images: List<String>? = null,
    @SerializedName("icons") var icons: List<String>? = null,
    @SerializedName("messageUuid") var messageUuid: String? = null,
    @SerializedName("isValid") var isValid: Boolean? = null,
) : JsonParcelable() {
    companion object {
        /**
         * CREATOR reads the JSON string back into a LinkPreview with Gson.
         */
        @JvmField val CREATOR = JsonCreator(LinkPreview::class.java)
    }
}
