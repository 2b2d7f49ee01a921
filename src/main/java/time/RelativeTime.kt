package time

import android.text.format.DateUtils

/** A time as the chat shows it relative to now ("5 minutes ago"). */
object RelativeTime {
    fun format(millis: Long): String =
        DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
