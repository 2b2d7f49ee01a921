package user

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A user record as the server answers it (user/getById), or a sign-up answer with the new user in "data". */
class UserModel {
    @SerializedName("loginToken") var token: String? = null
    var data: JsonObject? = null

    val userDetails: UserModel get() = this
}
