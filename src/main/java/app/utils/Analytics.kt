package app.utils

import android.util.Log

/**
 * Community analytics events. The analytics service itself is outside the app; each event is
 * written to the log under the "Analytics" tag with its properties.
 */
object Analytics {
    internal fun event(name: String, vararg properties: Any?) {
        Log.i("Analytics", name + properties.joinToString(", ", " {", "}"))
    }

    fun logChannelViewed(vararg properties: Any?) = event("channel_viewed", *properties)

    fun logMediaViewed(vararg properties: Any?) = event("media_viewed", *properties)
}
