/*
 * Plays one audio asset from its URL in a centered, transparent, full-width dialog that starts
 * playback as soon as its view is created. togglePlayback owns the single MediaPlayer: it builds
 * and prepares one when none exists, resumes a paused one, or pauses a playing one. A one-second
 * CountDownTimer mirrors the player position into the seekbar and the time text. Completion and
 * any playback error release the player back to null, so the next tap builds a fresh one.
 * onDestroy releases the player and logs that the audio was closed.
 */
package app.attachments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.chat.binding.AudioPlayerBinding
import app.chat.model.Asset
import app.chat.model.Message2
import app.community.layouts.DrawableIds
import app.community.layouts.LayoutIds
import app.utils.Analytics
import app.utils.AppSession

class PlayAudioDialogFragment : DialogFragment() {
    lateinit var binding: AudioPlayerBinding

    companion object {

        /**
         * The asset supplies the URL that is played; both values are read back in onViewCreated.
         */
        fun newInstance(message: Message2?, assets: Asset): PlayAudioDialogFragment {
            val f = PlayAudioDialogFragment()
            val args = Bundle()
            args.putParcelable("MESSAGE", message)
            args.putParcelable("ASSETS", assets)
            f.arguments = args
            return f
        }
    }

    private val logTag = "PlayAudioDialogFragment"

    private var mediaPlayer: MediaPlayer? = null
    private var message: Message2? = null
    private var assets: Asset? = null

    /**
     * Setting the field to null after release is what tells togglePlayback to build a new player
     * on the next tap, and it makes the timer stop at its next tick.
     */
    fun releasePlayer(){
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.attributes?.gravity = Gravity.CENTER
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = DataBindingUtil.inflate(inflater, LayoutIds.dialog_play_audio,
            container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        Analytics.logMediaClosed( "audio")
    }

    /**
     * Runs each time the dialog is shown and applies the full-width layout and transparent
     * background again, on top of onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            dialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        message = arguments?.getParcelable("MESSAGE")
        assets = arguments?.getParcelable("ASSETS")
        if (assets == null || message == null)
            dismiss()

        // Before playback starts, the text shows the total length that AppSession.getDuration
        // reports for the URL.
        binding.durationText.text = AppSession.formatDuration(
            AppSession.getDuration(requireActivity() as AppCompatActivity, assets!!.url).toInt()
        )

        binding.playPauseButton.setOnClickListener {
            onPlayButtonClicked(it)
        }

        // Simulating a tap starts playback as soon as the dialog opens.
        binding.playPauseButton.performClick()

        binding.audioSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; the timer's own progress updates arrive with
                // fromUser false and would otherwise seek the track. Progress is in milliseconds
                // because max is set to the player duration.
                if (fromUser) {
                    mediaPlayer?.apply {
                        seekTo(binding.audioSeekbar.progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    /**
     * Resets the UI to the start: seekbar at zero, total length shown again and the play icon,
     * with the player released so the next tap reloads the URL.
     */
    private fun onPlaybackCompleted(it: MediaPlayer) {
        Log.d(logTag, "completed: ")
        releasePlayer()
        binding.audioSeekbar.progress = 0
        binding.durationText.text = AppSession.formatDuration(
            AppSession.getDuration(requireActivity() as AppCompatActivity, assets?.url).toInt()
        ).toString()
        binding.playPauseButton.setImageResource(DrawableIds.ic_n_play_big)

    }

    private var countDownTimer: CountDownTimer? = null
    private fun startCountdownTimer() {
        stopCountdownTimer()
        Log.d(logTag, "Countdown timer started: ")

        // Runs for the full track length in milliseconds and ticks every 1000 ms; a tick that
        // finds the player released cancels the timer.
        countDownTimer = object : CountDownTimer(mediaPlayer!!.duration.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (mediaPlayer == null) {
                    stopCountdownTimer()
                    return
                }
                // The position in milliseconds feeds the seekbar directly and, divided by 1000,
                // the text: 65400 ms is passed to formatDuration as 65 seconds.
                val currentPosition = mediaPlayer!!.currentPosition // in milliseconds
                binding.durationText.text =
                    AppSession.formatDuration(currentPosition / 1000).toString()
                binding.audioSeekbar.progress = currentPosition

            }

            override fun onFinish() {
                stopCountdownTimer()
            }

        }
        countDownTimer!!.start()
    }

    private fun stopCountdownTimer() {
        Log.d(logTag, "Countdown timer stopped: ")
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun onPlayButtonClicked(it: View?) {
        togglePlayback()
    }

    /**
     * Three cases: with no player, it builds, prepares and starts one; a paused player resumes; a
     * playing one pauses. Both starting paths restart the progress timer.
     */
    fun togglePlayback() { // toggle playback
        try {
            if (mediaPlayer == null || !mediaPlayer!!.isPlaying) {
                if (mediaPlayer == null) {
                    releasePlayer()
                    mediaPlayer = MediaPlayer()
                    mediaPlayer!!.setDataSource(assets?.url)
                    binding.playPauseButton.setImageResource(DrawableIds.ic_n_pause_big)
                    // prepare() is the synchronous form, so the duration is available on the next
                    // line and becomes the seekbar max; for example, a 30000 ms clip gives max
                    // 30000.
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.isLooping = false
                    binding.audioSeekbar.max = mediaPlayer!!.duration
                    mediaPlayer!!.start()
                    mediaPlayer!!.setOnCompletionListener { onPlaybackCompleted(it) }
                } else {
                    binding.playPauseButton.setImageResource(DrawableIds.ic_n_pause_big)
                    mediaPlayer?.start()
                }
                startCountdownTimer()
            } else { // pause
                binding.playPauseButton.setImageResource(DrawableIds.ic_n_play_big)
                mediaPlayer?.pause()
            }
        } catch (e: Exception) {
            // Any failure in setup or start drops the player and shows the play icon, so the next
            // tap retries with a fresh MediaPlayer.
            e.printStackTrace()
            mediaPlayer?.release()
            mediaPlayer = null
            binding.playPauseButton.setImageResource(DrawableIds.ic_n_play_big)
        }
    }

}
