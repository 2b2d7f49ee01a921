package app.chat.model

import com.google.gson.annotations.SerializedName

/** A reason a message or user can be reported for. */
data class ReportReason(
    @SerializedName("uuid") var uuid: String? = null,
    @SerializedName("title") var title: String? = null,
    var isSelected: Boolean = false,
) {
    val id get() = uuid
}
