/*
 * Gson model of one channel with its counters and flags. Nullable Boolean flags stay null when the
 * server omits them. unreadCount and mentionCount default to 0 and are overwritten in place by the
 * two update methods. The whole object parcels as JSON through JsonParcelable.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

/** One channel of a community group. */
data class ChannelModel(
    @SerializedName("id") var id: String? = null,
    @SerializedName("uuid") var uuid: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("groupId") var groupId: String? = null,
    @SerializedName("communityId") var communityId: String? = null,
    @SerializedName("unreadCount") var unreadCount: Int = 0,
    @SerializedName("mentionCount") var mentionCount: Int = 0,
    @SerializedName("isMuted") var isMuted: Boolean? = null,
    @SerializedName("isMember") var isMember: Boolean? = null,
    @SerializedName("isMessagingAllowed") var isMessagingAllowed: Boolean? = null,
    @SerializedName("threadEnabled") var threadEnabled: Boolean? = null,
    @SerializedName("audioRoomActive") var audioRoomActive: Boolean? = null,
    @SerializedName("imageUrl") var imageUrl: String? = null,
    @SerializedName("createdAt") var createdAt: String? = null,
    /** The current user's role in the channel ("admin" may start its audio room). */
    @SerializedName("role") var role: String? = null,
) : JsonParcelable() {
    /**
     * key and name are read-only aliases of id and title, so they change whenever those fields do.
     */
    val key get() = id
    val name get() = title

    /**
     * This sets the count rather than adding to it. For example, a count of 3 followed by
     * updateUnread(1) leaves 1.
     */
    fun updateUnread(count: Int) { unreadCount = count }

    fun updateMentions(count: Int) { mentionCount = count }

    companion object {
        /**
         * Android looks up this static CREATOR field to unparcel the JSON form.
         */
        @JvmField val CREATOR = JsonCreator(ChannelModel::class.java)
    }
}
