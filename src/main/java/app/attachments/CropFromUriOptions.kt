package app.attachments

import android.net.Uri
import app.utils.ImageLoader
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView

/** Crop options for a photo just taken: crops the camera's picture into destination. */
class CropFromUriOptions(private val destination: Uri) : (CropImageContractOptions) -> Unit {
    override fun invoke(options: CropImageContractOptions) {
        options.setCropShape(CropImageView.CropShape.RECTANGLE).setOutputUri(destination).setCropMode(1)
            .setSourceUri(ImageLoader.defaultOptions())
    }
}
