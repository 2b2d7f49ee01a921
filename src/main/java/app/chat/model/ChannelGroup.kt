/*
 * Gson model of a group, with its id, entity uuid, name, type, status, owner and its list of
 * ChannelModel channels. Like the other JsonParcelable models, it crosses a Parcel as a single
 * JSON string that CREATOR reads back with Gson.
 */
package app.chat.model

import com.google.gson.annotations.SerializedName

/** A community group (entity) with its channels. */
data class ChannelGroup(
    @SerializedName("id") var id: String? = null,
    @SerializedName("entityUuid") var entityUuid: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("status") var status: String? = null,
    @SerializedName("userId") var userId: String? = null,
    @SerializedName("channels") var channels: ArrayList<ChannelModel>? = null,
) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = JsonCreator(ChannelGroup::class.java)
    }
}
