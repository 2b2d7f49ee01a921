package app.chat.model

import com.google.gson.annotations.SerializedName

/** One page of a channel's members. */
data class ChannelMembers(
    @SerializedName("count") var count: Int? = null,
    @SerializedName("results") var results: ArrayList<MemberDetails>? = null,
)
