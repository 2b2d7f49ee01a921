package app.chat.model

/** Where an attachment's upload stands. */
enum class UploadStatus { STARTED, FINISHED, FAILED }
