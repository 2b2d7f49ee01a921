/*
 * Keeps one shared screen state for the whole process (whether the chat screen is open, the
 * selected channel and group) next to stateless helpers for text, reactions, dates, media files
 * and system UI. The state lives in plain vars that the set and select functions write and the
 * getters read. The vars have no locking, so a read sees the last value written. Several helpers
 * build on each other: contentTypeOf calls containsLink, which calls extractUrls; formatDate calls
 * parseDate; createVideoThumbnail chains videoThumbnail into saveThumbnail. Many names are aliases
 * that forward to a single implementation.
 */
package app.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Patterns
import android.util.Size
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.chat.model.ChannelGroup
import app.chat.model.ChannelModel
import app.chat.model.Mention
import app.chat.model.Reaction
import app.core.AppCore
import com.vdurmont.emoji.EmojiManager
import com.vdurmont.emoji.EmojiParser
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** The community's screen state (open channel and group, chat on screen) and its small text and media helpers. */
object AppSession {
    /**
     * Written only by setChatScreenOpen and read by isChannelScreenActive.
     */
    private var chatScreenOpen = false
    private var inCall = false
    /**
     * Null until a channel is selected, and null again when null is passed in.
     */
    private var currentChannel: ChannelModel? = null
    private var currentGroup: ChannelGroup? = null

    /**
     * Read from AppCore on every access rather than kept here.
     */
    val userUuid: String? get() = AppCore.getUserId()

    fun setChatScreenOpen(open: Boolean) { chatScreenOpen = open }

    fun isChannelScreenActive() = chatScreenOpen

    fun isInCall() = inCall

    fun setCurrentChannel(channel: ChannelModel?) { currentChannel = channel }

    fun setCurrentGroup(group: ChannelGroup?) { currentGroup = group }

    fun selectChannel(channel: ChannelModel?) = setCurrentChannel(channel)

    fun selectGroup(group: ChannelGroup?) = setCurrentGroup(group)

    fun selectedChannel() = currentChannel

    fun selectedGroup() = currentGroup

    /**
     * Only an explicit false gives "admin_only". A null channel or a null flag compares unequal to
     * false, so it gives "open".
     */
    fun channelLabel(channel: ChannelModel?) = if (channel?.isMessagingAllowed == false) "admin_only" else "open"

    fun typeName(type: String?) = type ?: "group"

    // --- people ---
    fun displayName(user: Mention?): String = user?.displayName?.trim().orEmpty()

    fun getDisplayName(user: Mention?) = displayName(user)

    fun fullName(user: Mention?) = displayName(user)

    /**
     * Role 1 is "instructor"; any other value, or a null user or role, is "member".
     */
    fun roleOf(user: Mention?) = if (user?.role == 1) "instructor" else "member"

    // --- messages ---
    fun extractUrls(text: String?): List<String> {
        // A null text returns an empty list at once through the elvis return.
        val matcher = Patterns.WEB_URL.matcher(text ?: return emptyList())
        val urls = ArrayList<String>()
        // Each find moves to the next match and group() takes the whole match, so "see a.com or
        // b.org" gives ["a.com", "b.org"] in text order.
        while (matcher.find()) urls.add(matcher.group())
        return urls
    }

    fun containsLink(text: String?) = extractUrls(text).isNotEmpty()

    fun contentTypeOf(text: String?) = if (containsLink(text)) "link" else "text"

    /** The text of a message with each mention token <@id> shown as @id. */
    fun formatBody(text: String?) = text?.replace(Regex("<@([^>]+)>"), "@$1").orEmpty()

    /**
     * Only exactly 1 is singular; 0 gives "0 replies".
     */
    fun getRepliesText(count: Int) = if (count == 1) "1 reply" else "$count replies"

    /** Reactions grouped by emoji name, in first-seen order. */
    fun groupReactions(reactions: List<Reaction>?): HashMap<String, ArrayList<Reaction>> {
        // A LinkedHashMap is returned through the HashMap type, so iteration keeps the order in
        // which each emoji name first appears.
        val groups = LinkedHashMap<String, ArrayList<Reaction>>()
        // Reactions with a null emoji name share the "" key; a null list gives an empty map.
        reactions?.forEach { groups.getOrPut(it.emojiName.orEmpty()) { ArrayList() }.add(it) }
        return groups
    }

    /**
     * ":thumbs_up:" becomes "thumbs up".
     */
    fun formatEmojiName(name: String?) = name?.replace(":", "")?.replace('_', ' ').orEmpty()

    /**
     * Colons are stripped before the alias lookup, so ":smile:" is looked up as "smile". An
     * unknown alias falls back to the readable name from formatEmojiName.
     */
    fun emojiFromName(name: String?): String = EmojiManager.getForAlias(name?.replace(":", "") ?: "")?.unicode ?: formatEmojiName(name)

    fun formatReaction(reaction: String?): String = EmojiParser.parseToUnicode(reaction.orEmpty())

    /**
     * Each code point becomes lowercase hex, joined by spaces, so "A😀" gives "41 1f600".
     */
    fun toUnicode(text: String?) = text?.codePoints()?.toArray()?.joinToString(" ") { Integer.toHexString(it) }.orEmpty()

    // --- formatting ---
    fun formatDuration(seconds: Int): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)

    /**
     * Minutes do not roll into hours: 125 gives "02:05" and 3700 gives "61:40".
     */
    fun formatTime(seconds: Int) = formatDuration(seconds)

    /**
     * Zero or negative sizes give an empty string.
     */
    fun formatFileSize(bytes: Long): String = when {
        bytes <= 0 -> ""
        bytes < 1024 -> "$bytes B"
        // 1536 bytes gives "1.5 KB" and 2621440 bytes gives "2.5 MB", with one decimal in the US
        // locale.
        bytes < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", bytes / 1024.0)
        else -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024))
    }

    fun formatDate(iso: String?): String {
        // Any text that parseDate rejects, including null, gives "".
        val date = parseDate(iso) ?: return ""
        // Only the parser is set to UTC, so this format uses the device's default time zone, and
        // the day shown can differ from the UTC day.
        return SimpleDateFormat("dd MMM yyyy", Locale.US).format(date)
    }

    fun parseDate(iso: String?): java.util.Date? = try {
        // The pattern needs milliseconds and a literal Z, so a timestamp without milliseconds
        // fails to parse. Null becomes "", which also fails, and both cases reach the catch and
        // return null.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(iso ?: "")
    } catch (e: Exception) {
        null
    }

    /**
     * Uses the system display density, so 8dp at density 2.0 gives 16px.
     */
    fun dpToPx(dp: Float): Float = dp * android.content.res.Resources.getSystem().displayMetrics.density

    // --- media ---
    fun getMediaDuration(context: Context, path: String?): Long = try {
        MediaMetadataRetriever().run {
            try {
                // Paths starting with "http" (which covers https) use the URL overload with empty
                // headers; anything else is opened as a local path.
                if (path?.startsWith("http") == true) setDataSource(path, HashMap()) else setDataSource(path)
                val ms = extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                // Integer division drops the remainder, so 2500 ms gives 2 seconds; missing
                // metadata gives 0.
                ms / 1000
            } finally {
                // Runs on success and on failure, so the retriever is always released.
                release()
            }
        }
    } catch (e: Exception) {
        // Any failure, such as a bad path or an unparsable duration, gives 0.
        0L
    }

    fun mediaDuration(context: Context, path: String?) = getMediaDuration(context, path)

    fun getDuration(context: Context, path: String?) = getMediaDuration(context, path)

    fun getUriFromPath(path: String?): Uri = Uri.fromFile(File(path ?: ""))

    fun videoThumbnail(path: String?): Bitmap? = try {
        // Asks for a 320x240 thumbnail; any exception gives null.
        ThumbnailUtils.createVideoThumbnail(File(path ?: ""), Size(320, 240), null)
    } catch (e: Exception) {
        null
    }

    /** Saves a bitmap as a JPEG in the cache and returns its path ("" without a bitmap). */
    fun saveThumbnail(context: Context, bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        // The nanoTime suffix gives each call its own file name in the cache directory.
        val file = File(context.cacheDir, "thumb_" + System.nanoTime() + ".jpg")
        // JPEG at quality 80; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file.path
    }

    /**
     * The URI's path is read as a file path; when no thumbnail can be made, the result is "".
     */
    fun createVideoThumbnail(context: Context, uri: Uri): String = saveThumbnail(context, videoThumbnail(uri.path))

    // --- system ---
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun showToast(context: Context, message: String?) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    fun toast(context: Context, message: String?) = showToast(context, message)

    fun showMessage(context: Context, message: String?) = showToast(context, message)

    fun showAlert(context: Context, message: String?) {
        // The OK button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun copyToClipboard(context: Context, text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("message", text))
        showToast(context, "Copied")
    }

    fun openUrl(activity: Activity, url: String) = activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun openAppSettings(activity: Activity) =
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))

    fun showKeyboard(activity: Activity, view: View) {
        // Focus comes first so the keyboard has a view to attach to.
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }

    fun hideKeyboard(activity: Activity) {
        // With no focused view there is no window token, so nothing is hidden.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** A push message's data as extras for the screen it opens. */
    fun toBundle(data: Map<String, String>?): Bundle = Bundle().apply { data?.forEach { (k, v) -> putString(k, v) } }
}
