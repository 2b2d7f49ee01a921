package app.chat.model

import com.google.gson.annotations.SerializedName

/** The assets made from uploaded files. */
data class UploadResponse(@SerializedName("assets") var assets: List<Asset>? = null)
