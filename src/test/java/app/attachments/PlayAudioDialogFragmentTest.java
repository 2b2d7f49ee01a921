/*
 * Opens a voice note through AssetFilter in a bare AppCompatActivity, with a plain Application set
 * by @Config, then checks the PlayAudioDialogFragment it shows. ShadowMediaPlayer is given the
 * clip's length ahead of time. The test then reads the seek bar's range and the play/pause icon,
 * which shows which state the player is in.
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.model.Asset;
import app.chat.model.Message2;
import app.utils.AssetFilter;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import testing.AppTestRunner;

/** A voice note opens in the audio sheet (as AssetFilter opens it), starts playing, and the button pauses and resumes it. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PlayAudioDialogFragmentTest {
    @Test
    public void audioAttachmentPlaysAndPauses() {
        String url = "https://reader-servers.example/readerapi/community/files/k2/voice.m4a";
        // ShadowMediaPlayer needs media info registered for a data source before it can play it: a
        // 65000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Sets the app theme so the sheet's themed views can inflate in the bare host activity.
        activity.setTheme(R.style.AppTheme);
        Asset voice = new Asset(null, "audio", "a1", "voice.m4a", url, null, null, null, null, null);
        AssetFilter.INSTANCE.openAsset(activity, null, voice, new Message2(), List.of(voice), "message", null);
        // Idling the main looper runs the pending fragment transaction and the player's
        // preparation before the sheet is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        PlayAudioDialogFragment sheet = (PlayAudioDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("play_audio");
        // The seek bar's maximum equals the registered duration in milliseconds.
        assertEquals(65000, sheet.binding.audioSeekbar.getMax());
        // A pause icon means playback started without a tap; each later tap toggles between the
        // two icons.
        assertEquals(R.drawable.ic_n_pause_big, shadowOf(sheet.binding.playPauseButton.getDrawable()).getCreatedFromResId());
        sheet.binding.playPauseButton.performClick();
        assertEquals(R.drawable.ic_n_play_big, shadowOf(sheet.binding.playPauseButton.getDrawable()).getCreatedFromResId());
        sheet.binding.playPauseButton.performClick();
        assertEquals(R.drawable.ic_n_pause_big, shadowOf(sheet.binding.playPauseButton.getDrawable()).getCreatedFromResId());
    }
}
