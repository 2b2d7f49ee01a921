// Stand-in for the Android Image Cropper library (com.canhub.cropper; the served successor lacks
// this API and needs newer AndroidX): "cropping" keeps the whole picture, copied from the source
// to the output address, and answers at once without a cropping screen.
package com.canhub.cropper

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/** Options for one crop: the picture, where the result goes, the frame's shape and mode. */
data class CropImageContractOptions(
    val uri: Uri? = null,
    var outputUri: Uri? = null,
    var cropShape: CropImageView.CropShape = CropImageView.CropShape.RECTANGLE,
    var cropMode: Int = 0,
    var sourceUri: Uri? = null
) {
    fun setCropShape(shape: CropImageView.CropShape) = apply { cropShape = shape }
    fun setOutputUri(uri: Uri?) = apply { outputUri = uri }
    fun setCropMode(mode: Int) = apply { cropMode = mode }
    fun setSourceUri(uri: Uri?) = apply { sourceUri = uri }
}

fun options(uri: Uri? = null, builder: CropImageContractOptions.() -> Unit = {}): CropImageContractOptions =
    CropImageContractOptions(uri).apply(builder)

class CropImageView {
    enum class CropShape { RECTANGLE, OVAL }

    class CropResult(val uriContent: Uri?, val error: Exception?) {
        val isSuccessful: Boolean get() = error == null
    }
}

class CropImageContract : ActivityResultContract<CropImageContractOptions, CropImageView.CropResult>() {

    override fun createIntent(context: Context, input: CropImageContractOptions): Intent =
        Intent(Intent.ACTION_VIEW, input.uri)

    override fun getSynchronousResult(context: Context, input: CropImageContractOptions): SynchronousResult<CropImageView.CropResult> =
        SynchronousResult(crop(context, input))

    override fun parseResult(resultCode: Int, intent: Intent?): CropImageView.CropResult =
        CropImageView.CropResult(null, IllegalStateException("no crop result"))

    private fun crop(context: Context, input: CropImageContractOptions): CropImageView.CropResult {
        val source = input.sourceUri ?: input.uri ?: return CropImageView.CropResult(null, IllegalArgumentException("no picture to crop"))
        val target = input.outputUri ?: return CropImageView.CropResult(source, null)
        return try {
            context.contentResolver.openInputStream(source).use { inp ->
                context.contentResolver.openOutputStream(target).use { out -> inp!!.copyTo(out!!) }
            }
            CropImageView.CropResult(target, null)
        } catch (e: Exception) {
            CropImageView.CropResult(null, e)
        }
    }
}
