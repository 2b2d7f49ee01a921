package app.attachments

import android.content.Intent
import android.net.Uri
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageView

/** Crop options for a picture picked from the gallery: crops the intent's picture into destination. */
class CropFromIntentOptions(private val destination: Uri, private val data: Intent?) : (CropImageContractOptions) -> Unit {
    override fun invoke(options: CropImageContractOptions) {
        options.setCropShape(CropImageView.CropShape.RECTANGLE).setOutputUri(destination).setCropMode(1)
            .setSourceUri(data?.data)
    }
}
