package app.core

import android.content.Context

/**
 * The community session: the app hands it its organisation, session and community token when the
 * community opens (ApplicationLevel.launchCommunity); the community client and socket read it.
 */
class AppCore private constructor(
    val context: Context,
    val orgId: String?,
    val sessionId: String?,
    val microToken: String?,
    val deviceId: String?,
    val baseUrl: String,
    val clientId: String?,
    val communityToken: String?,
    val memberId: String?,
    val role: String?,
    val userName: String?,
) {
    /** Ends the community session (on logout). */
    fun release() {
        if (holder === this) holder = null
    }

    /** Something the community asks the host app to do (the audio room calls it when it closes). */
    fun interface Listener {
        fun perform()
    }

    companion object AppCoreHolder {
        @JvmField
        var holder: AppCore? = null

        @JvmField
        var listener: Listener? = null

        /** Starts the community session; onReady opens the community when it asks to be opened (listener). */
        @JvmStatic
        fun launch(
            context: Context, orgId: String?, sessionId: String?, microToken: String?, deviceId: String?,
            baseUrl: String, clientId: String?, token: String?, userId: String?, role: String?,
            userName: String?, needsRefresh: Boolean, onReady: Runnable,
        ) {
            holder = AppCore(context.applicationContext, orgId, sessionId, microToken, deviceId, baseUrl,
                clientId, token, userId, role, userName)
            listener = Listener { onReady.run() }
        }

        @JvmStatic
        fun getToken(): String? = holder?.communityToken

        @JvmStatic
        fun getUserId(): String? = holder?.memberId

        @JvmStatic
        fun getCurrentUserId(): String? = holder?.memberId
    }
}
