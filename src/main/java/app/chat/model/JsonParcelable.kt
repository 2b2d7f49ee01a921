package app.chat.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** Parcels a chat model as its JSON form, so a model travels in a Bundle exactly as the API sent it. */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(Gson().toJson(this))
}

class JsonCreator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel): T = Gson().fromJson(parcel.readString(), type)

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<T> = java.lang.reflect.Array.newInstance(type, size) as Array<T>
}
