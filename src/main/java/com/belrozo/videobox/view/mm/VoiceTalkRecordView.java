/*
 * Shows a voice clip as a live waveform while it is recorded, then as a play button with a
 * progress bar, and plays the clip on tap. Callers drive recording through setWaveProgress,
 * showTime and stopWave. setVoiceData switches to the playback layout, and resetUi stops playback
 * and restores the recording layout. Playback goes through IMAudioSessionMgr when
 * VoiceRecorder.isAudioV2InMsg() is true, and through a local MediaPlayer kept in mediaPlayer
 * otherwise. While a clip plays, the view listens to the proximity sensor to move audio between
 * earpiece and loudspeaker, and a Runnable on its Handler updates the timer text and progress bar
 * once a second.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.ptapp.mm.IMAudioSessionMgr;
import com.belrozo.videobox.ptapp.mm.VoiceRecorder;

import java.io.FileInputStream;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.receiver.HeadsetUtil;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.DeviceUtils;
import us.zoom.proguard.MessengerUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ZmAppContextHolder;
import us.zoom.videomeetings.R;

public class VoiceTalkRecordView extends LinearLayout implements View.OnClickListener, SensorEventListener {
    private static final String TAG = "VoiceTalkRecordView";
    /**
     * Timer text shown after every reset, before any duration is known.
     */
    private static final String defaultTime = "0:00";
    private ImageButton playButton;
    private TextView chronometerText;

    private VoiceTalkRecordProgressBar waveProgressBar;
    private ProgressBar playProgressBar;

    /**
     * Set by playAudioMessage and cleared on completion, on failure and in stopPlayback;
     * routeAudioToEarSpeaker and stopPlayback check it to find out whether local playback exists.
     */
    private MediaPlayer mediaPlayer;
    /**
     * voicePath and voiceTime are written only by setVoiceData with a non-empty path;
     * startPlayback does nothing while the path is empty or voiceTime is zero.
     */
    private String voicePath;
    private long voiceTime;
    /**
     * Counts progress ticks; startPlayback resets it to 0 on every start.
     */
    private int elapsedSeconds;

    /**
     * Created without a Looper argument, so it posts to the thread that constructed the view, and
     * progress ticks run there.
     */
    private final Handler handler = new Handler();

    /**
     * Replaced on every startPlayback; startPlayback and stopPlayback remove pending posts of the
     * current instance so ticks from an old run stop.
     */
    private Runnable progressRunnable;

    public VoiceTalkRecordView(Context context) {
        super(context);
        initViews();
    }

    public VoiceTalkRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VoiceTalkRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // inflate attaches the layout to this view, so the findViewById calls below search its
        // children.
        inflate(getContext(), R.layout.zm_mm_voice_talk_record_view, this);
        playButton = findViewById(R.id.play_img);
        chronometerText = findViewById(R.id.chronometer);
        waveProgressBar = findViewById(R.id.processBar);
        playProgressBar = findViewById(R.id.play_progress_bar);
        chronometerText.setText(defaultTime);
        // The empty listener makes the timer text clickable, so taps on it are consumed here and
        // do not reach the parent.
        chronometerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the timer text
            }
        });

        if (waveProgressBar != null) {
            if (DeviceUtils.isTablet(VideoBoxApplication
                    .getNonNullInstance())) {
                waveProgressBar.setWaveLineHeight(
                        ClickUtils.dpToPx(VideoBoxApplication.getNonNullInstance(), 8.0f));
            }else {
                waveProgressBar.setWaveLineHeight(
                        ClickUtils.dpToPx(VideoBoxApplication.getNonNullInstance(), 4.0f));
            }
        }
        if (playButton != null) {
            if (DeviceUtils.isTablet(VideoBoxApplication
                    .getNonNullInstance())) {
                playButton.setImageResource(R.drawable.ic_voice_talk_play_tablet);
            }else{
                playButton.setImageResource(R.drawable.ic_voice_talk_play);
            }
            playButton.setOnClickListener(this);
        }

        // Starts in the recording layout: wave visible, play button and progress bar hidden.
        resetUi();
    }

    /**
     * Updates the recording wave.
     */
    public void setWaveProgress(int timeInMillis) {
        waveProgressBar.updateWave(timeInMillis);
    }

    public void showTime(long time) {
        chronometerText.setText(MessengerUtils.formatDuration(time));
    }

    /**
     * An empty or null path leaves all state and views untouched. Otherwise the bar is shown full,
     * with max and progress both equal to time, until startPlayback counts it up from zero.
     */
    public void setVoiceData(long time, String voicePath) {
        if (StringUtils.isEmptyOrNull(voicePath)) {
            return;
        }
        this.voicePath = voicePath;
        this.voiceTime = time;

        if (waveProgressBar != null) {
            waveProgressBar.reset();
            waveProgressBar.setVisibility(View.GONE);
        }

        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
        }

        if (playProgressBar != null) {
            playProgressBar.setMax((int) voiceTime);
            playProgressBar.setProgress((int) voiceTime);
            playProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the UI to its initial state.
     */
    public void resetUi() {
        // Stopping first keeps a playing clip from continuing and keeps progress ticks from
        // overwriting the reset timer text.
        stopPlayback();
        if (chronometerText != null) {
            chronometerText.setText(defaultTime);
        }
        if (waveProgressBar != null) {
            waveProgressBar.reset();
            waveProgressBar.setVisibility(View.VISIBLE);
        }
        if (playButton != null) {
            playButton.setClickable(true);
            playButton.setVisibility(View.GONE);
        }
        if (playProgressBar != null) {
            playProgressBar.setProgress(0);
            playProgressBar.setVisibility(View.GONE);
        }
    }

    public void stopWave() {
        waveProgressBar.stopWave();
    }

    private void playVoice(String voicePath) {
        // The loudspeaker is used only when neither a Bluetooth nor a wired headset is reported
        // on.
        boolean isSpeakerOnByDefault = !HeadsetUtil.getInstance().isBluetoothHeadsetOn()
                && !HeadsetUtil.getInstance().isWiredHeadsetOn();
        IMAudioSessionMgr.getInstance()
                .setLoudspeakerStatus(isSpeakerOnByDefault);
        IMAudioSessionMgr.getInstance().playVoice(voicePath);
    }

    /**
     * Only the local MediaPlayer path needs the pause, mode change and resume. The V2 path turns
     * the session manager's loudspeaker off when the flag is set and on otherwise.
     */
    private void routeAudioToEarSpeaker(boolean toMicPhone) {
        ZMLog.i(TAG, "routeAudioToEarSpeaker, b=%b", toMicPhone);

        Context context = getContext();
        if (context == null) {
            return;
        }

        boolean isPlaying = false;
        if (!VoiceRecorder.isAudioV2InMsg()) {
            // With no local player, or a player that is not playing, there is nothing to reroute
            // and neither the mode nor the session changes.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            isPlaying = true;
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                ZMLog.e(TAG, e, "routeAudioToEarSpeaker, pause media player exception");
                // A failed pause clears isPlaying, so no start is attempted afterwards.
                isPlaying = false;
            }
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (VoiceRecorder.isAudioV2InMsg()) {
            IMAudioSessionMgr.getInstance().setLoudspeakerStatus(!toMicPhone);
        } else {
            try {
                if (toMicPhone) {
                    if (audioManager != null) {
                        // The mode is set only when it differs from the current mode; in both
                        // branches a failure is logged and playback still resumes below.
                        if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                    }
                } else {
                    if (audioManager != null) {
                        // switch back to normal mode
                        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    }
                }
            } catch (Exception e) {
                ZMLog.e(TAG, "SetAudioMode got an exception, catched-->");
                ZMLog.e(TAG, e.getMessage());
            }
        }

        // Resumes only a player this method paused itself.
        if (!VoiceRecorder.isAudioV2InMsg() && isPlaying) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                ZMLog.e(TAG, e, "routeAudioToEarSpeaker, resume media player exception");
            }
        }
    }


    /**
     * Creates a new player on each call and stores it in mediaPlayer before preparing, so the
     * completion listener and the error path clear the same field. Any failure while opening,
     * preparing or starting releases the player and leaves mediaPlayer null, which startPlayback
     * checks to abandon the start.
     */
    private void playAudioMessage() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    ZMLog.d(TAG, "onCompletion");
                    try {
                        if (playButton != null) {
                            playButton.setClickable(true);
                        }
                        // After the clip ends, the button becomes clickable again, the player is
                        // released, the field is cleared and the sensor listener is removed, so
                        // the next tap builds a new player.
                        mp.stop();
                        mp.release();
                    } catch (Exception e) {
                        ZMLog.e(TAG, e, "OnCompletionListener.onCompletion exception");
                    } finally {
                        mediaPlayer = null;
                        stopMonitorProximity();
                    }
                }
            });
            // The stream is closed as soon as setDataSource returns, before prepare runs.
            try (FileInputStream fis = new FileInputStream(voicePath)) {
                mediaPlayer.setDataSource(fis.getFD());
            }
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            // Integer division logs whole seconds: 4,500 ms logs 4.
            ZMLog.d(TAG, "duration: " + duration / 1000);
            mediaPlayer.start();
        } catch (Exception e) {
            ZMLog.e(TAG, e, "playAudioMessage exception, audioFile=%s", voicePath);
            stopMonitorProximity();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void stopPlayback() {
        // While the app context reports playback blocked, the method returns before doing
        // anything, leaving the player, the sensor listener and the progress ticks running.
        if (ZmAppContextHolder.getInstance().isPlaybackBlocked()) {
            return;
        }
        // The session manager is stopped only when it reports a voice playing; otherwise any local
        // player is stopped and released.
        if (VoiceRecorder.isAudioV2InMsg() && IMAudioSessionMgr.getInstance().isInPlayingVoice()) {
            IMAudioSessionMgr.getInstance().stopPlaySoundFile();
        } else if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                ZMLog.e(TAG, e, "stopPlayAudioMessage exception");
            }
            mediaPlayer = null;
        }

        // Runs in every case that passes the blocked check, also when nothing was playing.
        stopMonitorProximity();
        handler.removeCallbacks(progressRunnable);

    }

    /**
     * Registers this view for proximity events; devices without a sensor manager or proximity
     * sensor are skipped silently, and exceptions are logged.
     */
    private void startMonitorProximity() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            SensorManager sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return;
            }
            Sensor mProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (mProximity == null) {
                return;
            }
            sensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            ZMLog.e(TAG, e, "startMonitorProximity exception");
        }

    }

    /**
     * Removes this view from every sensor it listens to; called on completion, on playback
     * failure, from stopPlayback and when the ticks pass voiceTime.
     */
    public void stopMonitorProximity() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            SensorManager sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return;
            }
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            ZMLog.e(TAG, e, "stopMonitorProximity exception");
        }

    }

    private void startPlayback() {
        if (StringUtils.isEmptyOrNull(this.voicePath) || voiceTime == 0) {
            return;
        }
        ZMLog.d(TAG, "playVoice: mVoiceTime :" + voiceTime + " ; mVoicePath :" + this.voicePath);

        // Drops pending ticks of the previous run so two Runnables never advance the same counter.
        handler.removeCallbacks(progressRunnable);

        elapsedSeconds = 0;
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops once the count passes voiceTime. With voiceTime 3 the runs show 0:00
                // through 0:03, and the fifth run stops. This only removes the sensor listener:
                // playback and the button state are left as they are.
                if (elapsedSeconds > voiceTime) {
                    stopMonitorProximity();
                    return;
                }
                if (chronometerText != null) {
                    chronometerText.setText(MessengerUtils.formatDuration(elapsedSeconds));
                }
                if (playProgressBar != null) {
                    // elapsedSeconds advances only inside this check, so without a progress bar
                    // the count stays at 0.
                    playProgressBar.setProgress(elapsedSeconds++);
                }
                handler.postDelayed(this, 1000);
            }
        };
        // The sensor is registered before audio starts, so the first reading can already route the
        // output.
        startMonitorProximity();
        if (VoiceRecorder.isAudioV2InMsg()) {
            playVoice(this.voicePath);
        } else {
            playAudioMessage();
            if (mediaPlayer == null) {
                // Local playback failed and playAudioMessage has already removed the listener, so
                // the button stays clickable and no ticks start.
                return;
            }
        }
        // The first run happens right away, showing 0:00 and scheduling the next tick.
        progressRunnable.run();
        if (playButton != null) {
            // Disabled until local playback completes or resetUi runs; for the V2 path, only
            // resetUi re-enables it here.
            playButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            startPlayback();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null) {
            return;
        }

        Sensor sensor = event.sensor;
        if (sensor == null || sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }

        float[] values = event.values;
        if (values == null || values.length <= 0) {
            return;
        }

        final boolean pluggedHeadset = HeadsetUtil.getInstance().isBluetoothHeadsetOn()
                || HeadsetUtil.getInstance().isWiredHeadsetOn();
        // A connected headset keeps the audio, so proximity readings are ignored.
        if (pluggedHeadset) {
            return;
        }

        float maxRange = event.sensor.getMaximumRange();
        ZMLog.i(TAG, "onSensorChanged, TYPE_PROXIMITY, event.values[0]=%.2f, maxRange=%.2f",
                event.values[0], maxRange);

        boolean toEarPiece;
        // Sensors with a range above 3 count as near at readings of 3 or less: range 5 and reading
        // 0 selects the earpiece, reading 5 the loudspeaker. Narrower sensors count as near below
        // their maximum: range 1 and reading 0 selects the earpiece, reading 1 the loudspeaker.
        if ((int) maxRange > 3) {
            toEarPiece = event.values[0] <= 3.0F;
        } else {
            toEarPiece = event.values[0] < event.sensor.getMaximumRange();
        }
        routeAudioToEarSpeaker(toEarPiece);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
