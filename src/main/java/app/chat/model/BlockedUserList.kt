/*
 * Gson model holding a count and a list of blocked members. It is parcelled as one JSON string
 * through JsonParcelable, and CREATOR rebuilds it from that string.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

/** The users the current user has blocked. */
data class BlockedUserList(
    @SerializedName("count") var count: Int? = null,
    @SerializedName("results") var results: ArrayList<Mention>? = null,
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = JsonCreator(BlockedUserList::class.java)
    }
}
