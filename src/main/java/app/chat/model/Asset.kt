/*
 * Carries one stored file's metadata, read from JSON payloads through Gson and handed between
 * Android components as a Parcelable. The parcel constructor reads values in exactly the order
 * writeToParcel writes them, so the two must always change together.
 */
package app.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Fields tagged with SerializedName map to payload keys; path has no key and travels only through the parcel.
 */
data class Asset(
    @SerializedName("createdAt")
    val createdAt: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("uuid")
    var uuid: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("size")
    var size: String? = null,
    @SerializedName("bucketKey")
    var bucketKey: String? = null,
    @SerializedName("thumbnail")
    var thumbnail: String? = null,
    @SerializedName("duration")
    var duration: Long? = null,
    var path: String? = null,
) : Parcelable {
    /**
     * Reads ten values by position. A duration flag of 0 gives null, and any other flag means a
     * long follows; for example, a duration of 1500 arrives as flag 1 and then 1500.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),
        parcel.readString()
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(createdAt)
        out.writeString(type)
        out.writeString(uuid)
        out.writeString(title)
        out.writeString(url)
        out.writeString(size)
        out.writeString(bucketKey)
        out.writeString(thumbnail)
        // Presence flag precedes the nullable duration
        when (duration) {
            null -> out.writeInt(0)
            else -> {
                out.writeInt(1)
                // Kotlin cannot smart-cast duration after the null check because it is a var
                // property, so the explicit assertion is needed.
                out.writeLong(duration!!)
            }
        }
        out.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that Android
     * looks up to rebuild Asset instances.
     */
    companion object CREATOR : Parcelable.Creator<Asset> {
        override fun createFromParcel(parcel: Parcel): Asset {
            return Asset(parcel)
        }

        override fun newArray(size: Int): Array<Asset?> {
            return arrayOfNulls(size)
        }

    }
}
