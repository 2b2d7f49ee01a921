package app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import java.io.File

/** Loads the community's images and avatars (Glide), and picks photos from the camera or gallery. */
object ImageLoader {
    const val galleryRequestCode = 2001
    const val cameraRequestCode = 2002

    /** Where the last camera shot is written. */
    var cameraImageUri: Uri? = null
        private set

    fun loadImage(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) return
        Glide.with(view).load(url).into(view)
    }

    fun loadUrl(view: ImageView, url: String?) = loadImage(view, url)

    fun loadUserImage(view: ImageView, url: String?) = loadImage(view, url)

    fun loadFile(view: ImageView, file: File) {
        Glide.with(view).load(file).into(view)
    }

    /** The user's picture, or their initials on a disc of their colour when they have none. */
    fun loadAvatar(view: ImageView, url: String?, initials: TextView, name: String?, color: String?) {
        if (!url.isNullOrEmpty()) {
            initials.visibility = View.GONE
            view.visibility = View.VISIBLE
            loadImage(view, url)
            return
        }
        view.visibility = View.VISIBLE
        view.setImageDrawable(null)
        view.setBackgroundColor(runCatching { Color.parseColor(color) }.getOrDefault(Color.parseColor("#6A82E3")))
        initials.visibility = View.VISIBLE
        initials.text = name.orEmpty().split(" ").filter { it.isNotEmpty() }.take(2).joinToString("") { it.take(1).uppercase() }
    }

    fun load(view: ImageView, url: String?, initials: TextView, name: String?, color: String?) =
        loadAvatar(view, url, initials, name, color)

    fun loadProfileImage(view: ImageView, url: String?, initials: TextView, name: String?, color: String?) =
        loadAvatar(view, url, initials, name, color)

    fun loadUserIcon(view: ImageView, url: String?, initials: TextView, name: String?, color: String?) =
        loadAvatar(view, url, initials, name, color)

    fun cameraType() = cameraRequestCode

    fun fileType() = galleryRequestCode

    /** Opens the camera or the gallery for the fragment; the result comes back to its onActivityResult. */
    @Suppress("DEPRECATION")
    fun pick(fragment: Fragment, type: Int) {
        val intent = if (type == cameraRequestCode) {
            cameraImageUri = FileProvider.getUriForFile(fragment.requireContext(), "com.galridex.kautilya.reader.provider",
                File(getCameraOutputUri(fragment.requireContext())!!.path!!))
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        fragment.startActivityForResult(intent, type)
    }

    fun getCameraOutputUri(context: Context): Uri? =
        Uri.fromFile(File(context.cacheDir, "camera_" + System.currentTimeMillis() + ".jpg"))

    /** The source the cropper starts from when none was picked: the last camera shot. */
    fun defaultOptions(): Uri? = cameraImageUri

    fun createAudioFilePath(context: Context): String? =
        File(context.cacheDir, "recording_" + System.currentTimeMillis() + ".m4a").path

    /** A readable file path for a picked or cropped image; content URIs are copied to the cache. */
    fun getPathFromUri(activity: Activity, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        var name = "picked_" + System.currentTimeMillis()
        activity.contentResolver.query(uri, null, null, null, null)?.use { c ->
            val i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (i >= 0 && c.moveToFirst()) name = c.getString(i)?.let { File(it).name }?.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: name
        }
        val out = File(activity.cacheDir, name)
        activity.contentResolver.openInputStream(uri)?.use { input -> out.outputStream().use { input.copyTo(it) } } ?: return null
        return out.path
    }
}
