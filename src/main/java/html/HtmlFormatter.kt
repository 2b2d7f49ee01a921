package html

import android.text.Html
import android.text.Spanned

/** Turns the composer's HTML (mention highlights) into styled text. */
object HtmlFormatter {
    fun fromHtml(html: String, flags: Int): Spanned = Html.fromHtml(html, flags)
}
