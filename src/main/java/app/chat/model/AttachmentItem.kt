/*
 * Holds a picked attachment's location along with mutable selection, playback, progress and upload
 * state; uploadStatus starts at STARTED. Each var belongs to the primary constructor, so changing
 * one also changes equals and hashCode.
 */
package app.chat.model

data class AttachmentItem(
    val path: String? = null,
    var thumbnail: String? = null,
    val uri: String? = null,
    val type: String? = null,
    var isSelected: Boolean = false,
    var isPlaying: Boolean = false,
    var progress: Int = 0,
    var uploadStatus: UploadStatus = UploadStatus.STARTED,
) {
    override fun toString(): String {
        return "AttachmentItem(path=$path, thumbnail=$thumbnail, uri=$uri, type=$type, isSelected=$isSelected, isPlaying=$isPlaying, progress=$progress, uploadStatus=$uploadStatus)"
    }
}
