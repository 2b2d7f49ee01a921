/*
 * Starts camera capture or gallery picking once the permission lambdas allow it, and keeps the
 * camera's output Uri in the object for the caller to read when the activity result arrives.
 * requestPermission always resets cameraImageUri to a new cache-file Uri first. For the camera
 * code, launchCamera then replaces it with a FileProvider Uri for a new temp file. Callers match
 * results against codes 101 and 102 through the getters. The rest of the object builds image URLs
 * from a CDN base, with a fixed fallback host, and loads images into views with Glide.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.kautilya.reader.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

object ImagePicker {

    private val cameraRequestCode = 101
    private val storageRequestCode = 102
    /**
     * Shared between calls and overwritten by each requestPermission; if creating the temp file
     * fails, it keeps the cache Uri even though no camera was launched.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Base options reused by loadCourseImage; the centerCrop case clones it first so the crop is
     * not added to this shared instance.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL) as RequestOptions


    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = ApplicationLevel.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile appends random digits to the prefix, so two captures in the same second
        // still get distinct files; a null storageDir makes it fall back to the default temp
        // directory.
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    private fun createPickImageIntent(): Intent {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"

        return intent
    }

    private fun launchCamera(activity: AppCompatActivity) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        var photoFile: File? = null

        try {
            // On an IOException photoFile stays null, and the camera is then never started,
            // without any message to the user.
            photoFile = createImageFile()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        if (photoFile != null) {
            // getUriForFile throws if this authority has no matching provider or the file's
            // directory is not configured for it.
            cameraImageUri = FileProvider.getUriForFile(ApplicationLevel.getInstance(),
                    "com.galridex.kautilya.reader.provider", photoFile)

            // With EXTRA_OUTPUT the camera writes the full image to this Uri, so the caller reads
            // it through getCameraImageUri rather than from the result Intent.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraImageUri)

            activity.startActivityForResult(intent, cameraRequestCode)
        }
    }

    /**
     * Builds a new name on every call, "<current millis>pickImageResult.jpeg" in external cache;
     * the file itself is not created, and null is returned when external cache is unavailable.
     */
    fun getPickImageUri(): Uri? {
        val path = ApplicationLevel.getInstance().externalCacheDir
        return if(path != null)
            Uri.fromFile(File(path.path, System.currentTimeMillis().toString() + "pickImageResult.jpeg"))
        else
            null
    }

    fun getCameraRequestCode(): Int {
        return cameraRequestCode
    }

    fun getStorageRequestCode(): Int {
        return storageRequestCode
    }

    fun openGallery(activity: Activity) {
        try {
            // A device with no app to handle the pick throws here; the exception is only printed.
            activity.startActivityForResult(createPickImageIntent(), storageRequestCode)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getImagePath(context: Context, originalImageUri: Uri): String? {
        return UriUtils.getPath(context, originalImageUri)
    }

    /**
     * The base is concatenated directly, so it must end with "/"; a null relativeUrl is appended
     * as the text "null".
     */
    fun resolveServerUrl(relativeUrl: String?): String {
        val cloudfrontBase = ApplicationLevel.getInstance().cloudfrontBase
        return if(cloudfrontBase.isNullOrEmpty()) {
            "https://reader-api.example/readerapi/" + relativeUrl
        } else {
            cloudfrontBase + relativeUrl
        }
    }

    /**
     * Two URL shapes: without a base, id 42 and version 3 give
     * ".../readerapi/courses/42/cover?v=3"; with a base,
     * "<base>courses/42/42_scaled_cover.jpg?v=3". A null version appears as "v=null".
     */
    fun buildCourseCoverUrl(courseId: String?, version: Int?, fileName: String?): String {
        val cloudfrontBase = ApplicationLevel.getInstance().cloudfrontBase
        return if(cloudfrontBase.isNullOrEmpty()) {
            "https://reader-api.example/readerapi/" + "courses/" + courseId + "/cover?v=" + version
        } else {
            cloudfrontBase + "courses/" + courseId + "/" + courseId + "_scaled_cover.jpg" + "?v=" + version
        }
    }

    fun getCameraImageUri(): Uri? {
        return cameraImageUri
    }

    fun loadImage(imageView: ImageView, imageUrl: String?, placeholderId: Int = 0) {
        try {
            Glide.with(imageView.context)
                    .load(imageUrl)
                    .placeholder(placeholderId)
                    .apply(RequestOptions.circleCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadCourseImage(view: AppCompatImageView? ,
                        imageUrl: String?, placeholderId: Int = 0,device: Boolean = false, centerCrop: Boolean = false) {

        val randomPlaceholderCount = if(device) 3 else 6
        var placeholderResId: Int = placeholderId

        if (placeholderId == 0) {
            // nextInt(n) + 1 yields 1..n: device true gives 1..3 and uses only the first three
            // placeholders; otherwise 1..6, where 6 falls to the else branch.
            val placeholderIndex: Int = Random().nextInt(randomPlaceholderCount - 1 + 1) + 1
            placeholderResId = when (placeholderIndex) {
                1 -> R.drawable.ic_placeholder_courses_1
                2 -> R.drawable.ic_placeholder_courses_2
                3 -> R.drawable.ic_placeholder_courses_3
                4 -> R.drawable.ic_placeholder_courses_4
                5 -> R.drawable.ic_placeholder_courses_5
                else -> R.drawable.ic_placeholder_courses_6
            }
        }


        // The placeholder is picked before this check, but a null view just returns without
        // loading.
        if (view == null)
            return

        try {
            // Loading through the application context ties the request to the app's lifetime
            // rather than to the view's screen.
            Glide.with(ApplicationLevel.getInstance())
                    .load(imageUrl)
                    .placeholder(placeholderResId)
                    .apply(if (centerCrop) requestOptions.clone().centerCrop() else requestOptions)
                    .into(view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestPermission(activity: AppCompatActivity, requestCode: Int) {
        // This reset happens for every request code, including ones that match neither branch, so
        // the gallery path leaves cameraImageUri pointing at an unused cache file.
        cameraImageUri = getPickImageUri()
        if (requestCode == cameraRequestCode) {
            // The lambda passed to b launches the camera; the lambda given to a shows a toast and
            // opens app settings only when it.c() is non-empty.
            t7.c_2.b(activity, arrayOf(Manifest.permission.CAMERA),
                    { launchCamera(activity) })
                    .a { if (!it.c().isNullOrEmpty()) {
                        AppUtils.showShortToast(activity.getString(R.string.provide_camera_permission))
                        AppUtils.openAppSettings(activity)
                    }}

        } else if (requestCode == storageRequestCode) {
            // The gallery is gated on WRITE_EXTERNAL_STORAGE, and the same toast-and-settings
            // handling applies when it.c() is non-empty.
            t7.c_2.b(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    { this.openGallery(activity) })
                    .a { if (!it.c().isNullOrEmpty()) {
                        AppUtils.showShortToast(activity.getString(R.string.provide_storage_permission))
                        AppUtils.openAppSettings(activity)
                    }}
        }
    }
}
