package app.chat.model

import com.google.gson.annotations.SerializedName

/** A community member as messages, mentions and rooms name them. */
data class Mention(
    @SerializedName("uuid") var uuid: String? = null,
    @SerializedName("userId") var userId: String? = null,
    @SerializedName("firstName") var firstName: String? = null,
    @SerializedName("lastName") var lastName: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("username") var username: String? = null,
    @SerializedName("profileImage") var profileImage: String? = null,
    @SerializedName("avatarColor") var avatarColor: String? = null,
    @SerializedName("role") var role: Int? = null,
    @SerializedName("userType") var userType: Int? = null,
) : JsonParcelable() {
    val id get() = uuid
    val imageUrl get() = profileImage
    /** What the mention list shows and matches for this row: @channel and @here are first names. */
    val command get() = firstName.orEmpty()
    val displayName get() = name ?: listOfNotNull(firstName, lastName).joinToString(" ")

    companion object {
        @JvmField val CREATOR = JsonCreator(Mention::class.java)
    }
}
