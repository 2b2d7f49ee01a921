package app.chat.model

import com.google.gson.annotations.SerializedName

/** A channel membership: the member and their place in the channel. */
data class MemberDetails(
    @SerializedName("member") var member: Mention? = null,
    @SerializedName("role") var role: String? = null,
    var isPlaceholder: Boolean = false,
)
