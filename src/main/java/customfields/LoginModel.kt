package customfields

import com.google.gson.annotations.SerializedName

/** The session the server answers a sign-in with (POST login). */
class LoginModel {
    @SerializedName("_id") var organisationId: String? = null
    var userId: String? = null
    @SerializedName("authToken") var sessionToken: String? = null
    @SerializedName("microserviceAuthToken") var microToken: String? = null
    var communityToken: String? = null
    /** The e-mail the account signs in with. */
    @SerializedName("userEmail") var loginName: String? = null
    var email: String? = null
    @SerializedName("phone") var clientKey: String? = null
    @SerializedName("fname") var name: String? = null
    var languageCode: String? = null
    var role: String? = null

    val orgId: String? get() = organisationId
    val authToken: String? get() = sessionToken
    val sessionId: String? get() = sessionToken
    val userName: String? get() = name
}
