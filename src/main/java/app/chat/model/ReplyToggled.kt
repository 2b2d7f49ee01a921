/*
 * Records a message's channel, own and root identifiers and whether replies are allowed, read
 * through Gson and passed on as a Parcelable. The parcel holds three strings, then a presence
 * flag, then the boolean as an int when it is present.
 */
package app.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReplyToggled(
    @SerializedName("channelUuid")
    val channelUuid: String? = null,
    @SerializedName("messageUuid")
    val messageUuid: String? = null,
    @SerializedName("rootMessageUuid")
    val rootMessageUuid: String? = null,
    @SerializedName("allowReplies")
    var allowReplies: Boolean? = true
) : Parcelable {
    /**
     * A leading 0 means allowReplies was null; otherwise the next int becomes the boolean, with
     * any nonzero value read as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(channelUuid)
        out.writeString(messageUuid)
        out.writeString(rootMessageUuid)
        // Presence flag precedes the nullable value
        out.writeInt(
            when (allowReplies) {
                null -> 0
                else -> {
                    // This write runs while the outer writeInt argument is still being evaluated,
                    // so the flag lands before the value. For example, false is written as 1 and
                    // then 0.
                    out.writeInt(1)
                    if (allowReplies!!) 1 else 0
                }
            }
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReplyToggled> {
        override fun createFromParcel(parcel: Parcel): ReplyToggled {
            return ReplyToggled(parcel)
        }

        override fun newArray(size: Int): Array<ReplyToggled?> {
            return arrayOfNulls(size)
        }

    }
}
