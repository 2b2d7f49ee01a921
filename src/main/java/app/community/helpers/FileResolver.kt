package app.community.helpers

import android.app.Activity
import android.net.Uri
import app.utils.ImageLoader

/** A readable file path for a picked document (content URIs are copied into the app's cache). */
object FileResolver {
    fun getPath(activity: Activity, uri: Uri): String? = ImageLoader.getPathFromUri(activity, uri)
}
