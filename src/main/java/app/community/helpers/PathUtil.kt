package app.community.helpers

import android.app.Activity
import android.net.Uri

/** A readable file path for a picked audio file. */
class PathUtil private constructor() {
    fun getPath(activity: Activity, uri: Uri): String? = FileResolver.getPath(activity, uri)

    companion object {
        private val instance = PathUtil()

        fun getInstance() = instance
    }
}
