/*
 * Carries a user identifier and the list of reason identifiers for a report, read through Gson and
 * passed between Android components as a Parcelable.
 */
package app.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReportMessageOrUser(
    @SerializedName("reasonUuids")
    val reasonUuids: ArrayList<String>? = null,
    @SerializedName("userUuid")
    var userUuid: String? = null,
) : Parcelable {
    /**
     * Reads the list before the string to mirror writeToParcel. createStringArrayList pairs with
     * writeStringList, so a null reasonUuids list comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readString()
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(reasonUuids)
        out.writeString(userUuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReportMessageOrUser> {
        override fun createFromParcel(parcel: Parcel): ReportMessageOrUser {
            return ReportMessageOrUser(parcel)
        }

        override fun newArray(size: Int): Array<ReportMessageOrUser?> {
            return arrayOfNulls(size)
        }

    }
}
