// Stand-in for the meeting module's encrypted-data pages (not available): which page of the
// encrypted-data flow to show, with what it needs; passed to the page as a Parcelable argument.
package us.zoom.proguard

import android.os.Parcel
import android.os.Parcelable
import com.belrozo.videobox.view.sip.voicemail.encryption.ActivityFromType
import com.belrozo.videobox.view.sip.voicemail.encryption.DataLostFromType
import com.belrozo.videobox.view.sip.voicemail.encryption.UpdateAlertFromType
import java.io.Serializable

sealed class PageType(val isDialog: Boolean = false) : Parcelable, Serializable {
    object Empty : PageType()
    object Summary : PageType()
    class Review(val id: Long, val defaults: ReviewPageDefaults?, val fromType: UpdateAlertFromType?) : PageType()
    object Edit : PageType()
    object Preview : PageType()
    class Activity(val fromType: ActivityFromType) : PageType()
    object Account : PageType()
    object Confirm : PageType(true)
    class DataLost(val names: List<String>, val detail: String?, val fromType: DataLostFromType) : PageType(true)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageType> {
            override fun createFromParcel(source: Parcel): PageType = source.readSerializable() as PageType

            override fun newArray(size: Int): Array<PageType?> = arrayOfNulls(size)
        }
    }
}
