/*
 * Records microphone audio into an AAC MPEG-4 file. A single shared MediaRecorder lives in this
 * object, so starting a new recording stops the previous one, and stop leaves the object ready for
 * the next start.
 */
package app.community.helpers

import android.content.Context
import android.media.MediaRecorder
import android.util.Log

/** Records a voice message to a file (AAC in MPEG-4); one recording at a time. */
object AudioRecorder {
    interface Callback {
        fun onStarted()
    }

    private var recorder: MediaRecorder? = null

    fun start(context: Context, path: String, callback: Callback) {
        // Stopping first releases any earlier recorder before a new one is created.
        stop()
        try {
            @Suppress("DEPRECATION")
            recorder = MediaRecorder().apply {
                // The field is assigned before prepare and start. If either throws, the catch
                // block can release this instance even though the outer assignment never ran.
                recorder = this
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(path)
                prepare()
                start()
            }
            callback.onStarted()
        } catch (e: Exception) {
            Log.w("AudioRecorder", "cannot record", e)
            recorder?.release()
            recorder = null
        }
    }

    fun stop() {
        // The field is cleared before stopping, so a second stop call returns at once.
        val r = recorder ?: return
        recorder = null
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured.
            // release still runs after it.
            r.stop()
        } catch (e: RuntimeException) {
            // stopped before any audio was captured
        }
        r.release()
    }
}
