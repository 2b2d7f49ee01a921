/*
 * Tests the meeting chat's voice message panel under Robolectric, moving time by idling the main
 * looper. setUp tells the media player shadow that every source lasts 3000 ms with no preparation
 * delay. It then joins a meeting, opens its chat, grants the microphone, opens the panel from the
 * chat actions menu and makes sure the recording file exists. The tests tap the record and play
 * buttons and read the chronometer through time(). earSensor and holdAt register a fake proximity
 * sensor and push distance readings to whatever listeners the panel has registered. leave ends the
 * meetings after each test.
 */
package com.belrozo.videobox.view.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openChat;
import static testing.MeetingScreens.pick;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrozo.videobox.SimpleActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.videomeetings.R;

/** A voice message from the meeting chat: its time while recording, then playing it back and sending it, with the ear sensor moving the sound. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class VoiceTalkRecordViewTest {
    private SimpleActivity activity;
    private VoiceTalkRecordView view;

    /** The voice message panel of the meeting chat, with the microphone allowed (the file is the one it records to). */
    @Before
    public void setUp() throws Exception {
        // MediaInfo takes the duration and the preparation delay in milliseconds, so recordings
        // and playback here stop at 3 seconds, which is why both phases end at "0:03".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = openChat(join("8345512", "Asha").get());
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.btnChatActions).performClick();
        pick("Voice message");
        view = activity.findViewById(R.id.voiceRecordView);
        // createNewFile returns false when the file already exists, so the isFile alternative
        // keeps the assertion passing if the file is left from an earlier test.
        File recorded = new File(activity.getCacheDir(), "voice-message.m4a");
        assertTrue(recorded.createNewFile() || recorded.isFile());
    }

    @After
    public void leave() {
        leaveMeetings();
    }

    /**
     * Both the recording clock and the playback clock are read from this one chronometer view.
     */
    private String time() {
        return ((TextView) view.findViewById(R.id.chronometer)).getText().toString();
    }

    private Sensor earSensor() {
        // The sensor has to be added to the SensorManager shadow before playback starts, so the
        // panel can find it when it registers its listener.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 is the scale for holdAt: the tests expect 1 to count as near and 5,
        // the full range, as away.
        Shadows.shadowOf(sensor).setMaximumRange(5f);
        Shadows.shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /**
     * Each call delivers one event with a single value to the listeners registered at that moment,
     * so it only has an effect while playback is running.
     */
    private void holdAt(Sensor sensor, float distance) {
        Shadows.shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {distance}).build());
    }

    @Test
    public void recordsAMessageThenPlaysItBackSecondBySecondAndSendsIt() {
        View record = activity.findViewById(R.id.btnVoiceRecord);
        record.performClick();
        // The chronometer shows whole seconds, so 3500 ms of recording reads as "0:03".
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        assertEquals("0:03", time());
        record.performClick();

        // Stopping the recording hides the processing bar and shows the play button, and the
        // progress bar is expected to hold the length in seconds, 3.
        assertEquals(View.GONE, view.findViewById(R.id.processBar).getVisibility());
        View play = view.findViewById(R.id.play_img);
        assertEquals(View.VISIBLE, play.getVisibility());
        ProgressBar progress = view.findViewById(R.id.play_progress_bar);
        assertEquals(3, progress.getProgress());

        // Starting playback resets the clock and the progress to zero and makes the play button
        // unclickable until the audio ends.
        play.performClick();
        assertEquals("0:00", time());
        assertEquals(0, progress.getProgress());
        assertFalse("no second start while playing", play.isClickable());
        // 2500 ms into the 3000 ms audio reads "0:02"; another 2000 ms, 4500 ms in total, goes
        // past the end, so the clock stops at "0:03" and the button becomes clickable again.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("0:02", time());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("0:03", time());
        assertTrue("played to the end", play.isClickable());

        // Sending posts a chat line that carries the duration, then resets the clock and hides the
        // whole panel.
        activity.findViewById(R.id.btnChatSend).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Asha: Voice message (0:03)\n", Screens.texts(activity.findViewById(R.id.chatMessages)));
        assertEquals("0:00", time());
        assertEquals(View.GONE, activity.findViewById(R.id.voicePanel).getVisibility());
    }

    @Test
    public void theFirstTapAsksForTheMicrophoneAndRecordsOnceItIsAllowed() {
        // This overrides the grant made in setUp, so the first tap has to ask for the microphone
        // instead of recording.
        Shadows.shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TextView record = activity.findViewById(R.id.btnVoiceRecord);
        assertTrue(record.isShown());
        record.performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Grants the permission and then hands the result to the activity with the same request
        // code, as the system dialog would; recording starts only after this.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("0:02", time());
        // While recording, the record button's label changes to the stop string.
        assertEquals(activity.getString(R.string.zm_btn_stop), record.getText().toString());
    }

    @Test
    public void theEarSensorMovesTheSoundUnlessAHeadsetIsOn() {
        Sensor sensor = earSensor();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        View record = activity.findViewById(R.id.btnVoiceRecord);
        record.performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        record.performClick();
        // Playback has to be running before holdAt, because the proximity listener only receives
        // events while it is registered.
        view.findViewById(R.id.play_img).performClick();

        holdAt(sensor, 1f);
        // Near the ear the sound moves to in-call mode, and at full range it returns to normal
        // mode.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        holdAt(sensor, 5f);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        // With a wired headset on, a near reading leaves the mode normal.
        audio.setWiredHeadsetOn(true);
        holdAt(sensor, 1f);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }
}
