package com.belrozo.videobox.view.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import testing.AppTestRunner;
import us.zoom.libtools.ZmBaseApplication;
import us.zoom.videomeetings.R;

/** A voice message: its time while recording, then playing it back, with the ear sensor moving the sound. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class VoiceTalkRecordViewTest {
    private AppCompatActivity activity;
    private VoiceTalkRecordView view;
    private String voice;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ZmBaseApplication.setAppContext(activity);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File file = new File(activity.getCacheDir(), "voice.m4a");
        assertTrue(file.createNewFile() || file.isFile());
        voice = file.getPath();
        view = new VoiceTalkRecordView(activity);
        activity.setContentView(view);
    }

    private String time() {
        return ((TextView) view.findViewById(R.id.chronometer)).getText().toString();
    }

    private Sensor earSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Shadows.shadowOf(sensor).setMaximumRange(5f);
        Shadows.shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    private void holdAt(Sensor sensor, float distance) {
        Shadows.shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {distance}).build());
    }

    @Test
    public void recordsThenPlaysTheMessageBackSecondBySecond() {
        view.setWaveProgress(500);
        view.showTime(2);
        assertEquals("0:02", time());
        view.stopWave();

        view.setVoiceData(3, voice);
        assertEquals(View.GONE, view.findViewById(R.id.processBar).getVisibility());
        View play = view.findViewById(R.id.play_img);
        assertEquals(View.VISIBLE, play.getVisibility());
        ProgressBar progress = view.findViewById(R.id.play_progress_bar);
        assertEquals(3, progress.getProgress());

        play.performClick();
        assertEquals("0:00", time());
        assertEquals(0, progress.getProgress());
        assertFalse("no second start while playing", play.isClickable());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("0:02", time());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("0:03", time());
        assertTrue("played to the end", play.isClickable());

        view.resetUi();
        assertEquals("0:00", time());
        assertEquals(View.VISIBLE, view.findViewById(R.id.processBar).getVisibility());
    }

    @Test
    public void theEarSensorMovesTheSoundUnlessAHeadsetIsOn() {
        Sensor sensor = earSensor();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        view.setVoiceData(3, voice);
        view.findViewById(R.id.play_img).performClick();

        holdAt(sensor, 1f);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        holdAt(sensor, 5f);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        audio.setWiredHeadsetOn(true);
        holdAt(sensor, 1f);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
