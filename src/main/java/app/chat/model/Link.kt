package app.chat.model

import com.google.gson.annotations.SerializedName

/** A link sent with a message (metadata.links). */
data class Link(
    @SerializedName("url") var url: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("siteName") var siteName: String? = null,
    @SerializedName("images") var images: List<String>? = null,
    @SerializedName("icons") var icons: List<String>? = null,
    @SerializedName("isValid") var isValid: Boolean? = null,
)
