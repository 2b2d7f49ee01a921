package app.community.helpers

import android.os.Handler
import android.os.Looper
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/** A file upload body that reports how much of the file has gone out, in percent, on the main thread (the report updates views). */
class ProgressRequestBody(private val file: File, private val contentType: String, private val onProgress: (Int) -> Unit) :
    RequestBody() {
    private val mainThread = Handler(Looper.getMainLooper())

    override fun contentType(): MediaType? = contentType.toMediaTypeOrNull()

    override fun contentLength() = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length().coerceAtLeast(1)
        val buffer = ByteArray(8192)
        var sent = 0L
        file.inputStream().use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                sink.write(buffer, 0, read)
                sent += read
                val percent = (sent * 100 / total).toInt()
                mainThread.post { onProgress(percent) }
            }
        }
    }
}
