/*
 * Sorts attachments into kinds by file extension or by a bare type word, and maps each kind to an
 * API asset type, a MIME type and an icon. It also opens an asset in the viewer that fits its
 * kind. getExtension feeds typeOf, which the is-checks, getAssetType, iconFor and openAsset all
 * build on. isSupported and getMimeType read the extension directly. Several names are aliases
 * that forward to one implementation.
 */
package app.utils

import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.attachments.PlayAudioDialogFragment
import app.chat.model.Asset
import app.chat.model.Message2
import app.community.layouts.DrawableIds
import com.community.activities.ImagesActivity
import com.community.activities.ResourceWebViewActivity
import com.community.activities.VideoActivity
import java.io.File

/** Tells attachment kinds apart (by asset type, file name or extension) and opens each in its viewer. */
object AssetFilter {
    /**
     * Entries are lowercase because getExtension lowercases before every comparison.
     */
    private val images = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic")
    private val videos = setOf("mp4", "3gp", "mkv", "webm", "mov")
    private val audios = setOf("mp3", "m4a", "aac", "wav", "ogg", "amr", "opus")
    private val documents = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "zip")

    /**
     * Takes the last path segment, then the text after its last dot, or "" when there is none. So
     * "dir.v2/Photo.JPG" gives "jpg" and "dir.v2/readme" gives "".
     */
    fun getExtension(path: String?): String = path.orEmpty().substringAfterLast('/').substringAfterLast('.', "").lowercase()

    /** A path's kind: image, video, audio or its own extension; a bare type such as "image" is its own kind. */
    fun typeOf(pathOrType: String?): String {
        // With no extension, the whole input lowercased stands in, so the bare type "Image" gives
        // "image". "report.PDF" gives "pdf", which matches no kind and is returned as is.
        val ext = getExtension(pathOrType).ifEmpty { pathOrType.orEmpty().lowercase() }
        return when {
            ext == "image" || ext in images -> "image"
            ext == "video" || ext in videos -> "video"
            ext == "audio" || ext in audios -> "audio"
            else -> ext
        }
    }

    fun isImage(pathOrType: String?) = typeOf(pathOrType) == "image"
    fun isVideo(pathOrType: String?) = typeOf(pathOrType) == "video"
    fun isAudio(pathOrType: String?) = typeOf(pathOrType) == "audio"
    fun isImage(asset: Asset?) = isImage(asset?.type)
    fun isVideo(asset: Asset?) = isVideo(asset?.type)

    /**
     * Looks only at the extension, so a bare type word such as "image" is not supported.
     */
    fun isSupported(path: String?): Boolean {
        val ext = getExtension(path)
        return ext in images || ext in videos || ext in audios || ext in documents
    }

    fun getFileName(path: String?) = File(path.orEmpty()).name

    fun fileName(path: String?) = getFileName(path)

    /**
     * An extension the platform MIME map does not know gives "application/octet-stream".
     */
    fun getMimeType(path: String?): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path)) ?: "application/octet-stream"

    /** The asset type the API names a file with: image, video, audio or file. */
    fun getAssetType(type: String?): String = typeOf(type).takeIf { it in setOf("image", "video", "audio") } ?: "file"

    /**
     * Images and videos have no entry of their own and get the generic file icon; "slides.pptx"
     * reaches the ppt icon.
     */
    fun iconFor(type: String?): Int = when (typeOf(type)) {
        "audio" -> DrawableIds.ic_channel_audio
        "pdf" -> DrawableIds.ic_channel_pdf
        "ppt", "pptx" -> DrawableIds.ic_channel_ppt
        "doc", "docx", "txt", "xls", "xlsx", "csv" -> DrawableIds.ic_channel_document
        else -> DrawableIds.ic_channel_file
    }

    fun getFileIcon(type: String?) = iconFor(type)

    /** Opens an attachment: images in the gallery, videos in the player, audio in the player sheet, the rest in the web view. */
    fun openAsset(
        activity: AppCompatActivity, fragment: Fragment?, asset: Asset, message: Message2?,
        files: List<Asset>?, source: String, replyMessage: Message2? = null,
    ) {
        val kind = typeOf(asset.type)
        when {
            kind == "image" -> {
                // The gallery gets only the images among files, or just this asset when files is
                // null.
                val list = ArrayList(files?.filter { isImage(it.type) } ?: listOf(asset))
                // If the asset is not in the list, indexOf gives -1 and the position is raised to
                // 0.
                activity.startActivity(Intent(activity, ImagesActivity::class.java)
                    .putParcelableArrayListExtra("ASSETS", list)
                    .putExtra("POSITION", list.indexOf(asset).coerceAtLeast(0))
                    .putExtra("MESSAGE", message))
            }
            // The player receives only the asset's URL.
            kind == "video" -> activity.startActivity(Intent(activity, VideoActivity::class.java).putExtra("RESOURCE_LINK", asset.url))
            // The audio sheet goes into the fragment's child manager when a fragment is given;
            // otherwise it goes into the activity's manager.
            kind == "audio" -> PlayAudioDialogFragment.newInstance(message, asset)
                .show(fragment?.childFragmentManager ?: activity.supportFragmentManager, "play_audio")
            else -> activity.startActivity(Intent(activity, ResourceWebViewActivity::class.java)
                .putExtra("RESOURCE_LINK", asset.url).putExtra("TITLE", asset.title))
        }
    }

    fun openAttachment(
        activity: AppCompatActivity, fragment: Fragment?, asset: Asset, message: Message2?,
        files: List<Asset>?, source: String, replyMessage: Message2? = null,
    ) = openAsset(activity, fragment, asset, message, files, source, replyMessage)
}
