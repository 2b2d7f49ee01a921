package app.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c_2

/**
 * Fields tagged with c_2 map to payload keys; path has no key and travels only through the parcel.
 */
data class Asset(
    @c_2("createdAt")
    val createdAt: String? = null,
    @c_2("type")
    var type: String? = null,
    @c_2("uuid")
    var uuid: String? = null,
    @c_2("title")
    var title: String? = null,
    @c_2("url")
    var url: String? = null,
    @c_2("size")
    var size: String? = null,
    @c_2("bucketKey")
    var bucketKey: String? = null,
    @c_2("thumbnail")
    var thumbnail: String? = null,
    @c_2("duration")
    var duration: Long? = null,
    var path: String? = null,
) : Parcelable {
    /**
     * Reads must follow the exact order writeToParcel uses: eight strings, a 0/1 flag plus a long
     * for duration, then path.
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
                out.writeLong(duration!!)
            }
        }
        // path is written last, matching the last read in the parcel constructor.
        out.writeString(path)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Asset> {
        override fun createFromParcel(parcel: Parcel): Asset {
            return Asset(parcel)
        }

        override fun newArray(size: Int): Array<Asset?> {
            return arrayOfNulls(size)
        }

    }
}
