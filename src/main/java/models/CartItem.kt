package models

import com.google.gson.annotations.SerializedName

/** One profile field the organisation asks for: its key, label, kind and choices. */
class CartItem {
    var key: String? = null
    @SerializedName("displayName") var label: String? = null
    /** text, number, file, list, date or radio. */
    var type: String? = null
    @SerializedName("isRequired") var required: Boolean? = null
    /** Asked for at sign-up. */
    @SerializedName("isPartOfSignup") var visible: Boolean? = null
    /** Asked for later, in a course, when the user has no value yet. */
    @SerializedName("isPartOfMyCourses") var hidden: Boolean? = null
    @SerializedName("listValues") var options: ArrayList<String>? = null
}
