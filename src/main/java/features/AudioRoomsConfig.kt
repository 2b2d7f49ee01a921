package features

import app.util.SessionManager
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Whether the organisation runs the community as audio rooms (android option "audioRooms").
 */
object AudioRoomsConfig {
    @JvmStatic
    fun isEnabled(): Boolean =
        SessionManager.getInstance(ApplicationLevel.getInstance()).getAndroidOption("audioRooms", false)
}
