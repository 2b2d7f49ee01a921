package app.utils

import android.app.Activity
import android.view.WindowManager
import app.chat.model.Mention
import com.vdurmont.emoji.EmojiParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A member's name as the community shows it. */
fun Mention?.displayName(): String = AppSession.displayName(this)

/** An API timestamp (ISO-8601, UTC) as a date, or null when it is not one. */
fun String?.toDateTime(): Date? = AppSession.parseDate(this)

/** An API timestamp as "12 Mar 2024". */
fun String?.formatDate(): String = AppSession.formatDate(this)

/** An API timestamp as the time of day, "09:41 AM". */
fun String?.formatTime(): String = toDateTime()?.let { SimpleDateFormat("hh:mm a", Locale.US).format(it) }.orEmpty()

/** An emoji code point in hex ("1f4da") or an alias (":books:") as the emoji itself. */
fun String?.formatEmoji(): String = when {
    this.isNullOrEmpty() -> ""
    startsWith(":") -> EmojiParser.parseToUnicode(this)
    else -> EmojiParser.parseToUnicode("&#x$this;")
}

/** Sets up a media or resource viewer: it keeps the screen on while it shows. */
fun initialize(activity: Activity) = activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
