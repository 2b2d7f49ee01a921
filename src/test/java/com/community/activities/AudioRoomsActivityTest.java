/*
 * Tests a community channel's audio room against the in-process Backend. Before each test the
 * backend is reset and the microphone granted. openCommunity signs a member in and opens the
 * channel, navBack leads toward the room, and open starts AudioRoomsActivity from the intent that
 * started(...) returns. until waits on a condition with a failure message, because participant
 * lists fill in after the tap. post makes a raw HTTP call as another member and returns the status
 * code, so a test can check the server side or create a room.
 */
package com.community.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.CommunityMember.channel;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.communityToken;
import static testing.CommunityMember.open;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.started;
import static testing.CommunityMember.until;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.adapters2.ParticipantAdapter;
import app.utils.SessionStore;
import backend.Backend;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;

/** A channel's audio room: its group's admin starts and ends it; members listen while it is live. */
@RunWith(AppTestRunner.class)
public class AudioRoomsActivityTest {
    @Before
    public void cleanBackend() {
        // The reset matters for the member test, which expects that no room exists at first.
        Backend.get().reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void close() {
        closeAll();
    }

    private static ParticipantAdapter speakers(AudioRoomsActivity room) {
        return (ParticipantAdapter) room.binding.rvSpeakers.getAdapter();
    }

    /**
     * Returning -1 for a missing adapter separates a list not attached yet from an empty one.
     */
    private static int count(ParticipantAdapter list) {
        return list == null ? -1 : list.getItemCount();
    }

    @Test
    public void anAdminStartsTheRoomSpeaksInItAndEndsIt() throws Exception {
        MessageActivity community = openCommunity("ravi@example.com", "ravi-pass2");
        community.binding.navBack.performClick();
        AudioRoomsActivity room = open(AudioRoomsActivity.class, started(community));
        // The group's admin sees "Start\nRoom" before any room exists.
        assertEquals("Start\nRoom", room.binding.startListeningButton.getText().toString());
        room.binding.startListeningButton.performClick();
        // Once started, the admin is the only speaker, and the participant count reads 1.
        until("the admin is not in the room", () -> count(speakers(room)) == 1);
        assertEquals("1", room.binding.textViewParticipants.getText().toString());
        assertEquals(View.VISIBLE, room.binding.imageMic.getVisibility());
        // the room's creator sees End, on the screen and with a size to tap
        until("no end button", () -> room.binding.imageEnd.isShown() && room.binding.imageEnd.getWidth() > 0);
        room.binding.imageMic.performClick();
        // Tapping the mic is expected to mark the first speaker as muted.
        until("the microphone was not muted", () -> speakers(room).getGetParticipants().get(0).isMuted());

        room.binding.imageEnd.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(!room.isFinishing() && SessionStore.INSTANCE.current() != null);
        room.binding.imageEnd.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the room did not close", room::isFinishing);
        // Ended for everyone: a member now finds no room.
        assertEquals(404, post(communityToken("ravi@example.com", "ravi-pass2"), "audio-room/end"));
    }

    @Test
    public void aMemberFindsNoRoomUntilTheAdminStartsOneThenListens() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        community.binding.navBack.performClick();
        AudioRoomsActivity none = open(AudioRoomsActivity.class, started(community));
        // With no live room the activity closes at once with the does-not-exist toast.
        assertTrue(none.isFinishing());
        assertEquals("Audio room does not exist", ShadowToast.getTextOfLatestToast());

        // The admin starts the room over HTTP, and a status of 200 confirms it was created.
        assertEquals(200, post(communityToken("ravi@example.com", "ravi-pass2"), "audio-room"));
        // The channel screen is reopened with a new intent, and the test waits until its channel
        // has loaded before moving on to the room.
        MessageActivity again = open(MessageActivity.class, new android.content.Intent(community, MessageActivity.class));
        until("the channel did not open", () -> channel(again) != null);
        again.binding.navBack.performClick();
        AudioRoomsActivity room = open(AudioRoomsActivity.class, started(again));
        // A member who did not start the room sees "Start\nListening".
        assertEquals("Start\nListening", room.binding.startListeningButton.getText().toString());
        room.binding.startListeningButton.performClick();
        // Listening adds the member as a listener beside the one speaker, which is why the
        // participant count reads "2" and the mic stays hidden.
        until("the member is not listening", () -> count(speakers(room)) == 1 && room.binding.rvListeners.getAdapter().getItemCount() == 1);
        assertEquals("2", room.binding.textViewParticipants.getText().toString());
        assertEquals(View.GONE, room.binding.imageMic.getVisibility());
        // Asha did not start the room: she cannot end it
        assertEquals(View.GONE, room.binding.imageEnd.getVisibility());
        // The single speaker entry is checked by its backend identity.
        assertEquals("u2", speakers(room).getGetParticipants().get(0).getIdentity());
    }

    /** A community call of another member on #general (ch1 of group g1): answers the HTTP status. */
    private static int post(String token, String path) throws Exception {
        // The path is appended to the channel's base address under group g1 and channel ch1.
        HttpURLConnection con = (HttpURLConnection) new URL("https://reader-servers.example/readerapi/community/g1/channels/ch1/" + path).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Authorization", "Bearer " + token);
        // setDoOutput with the stream closed at once sends a POST with an empty body;
        // getResponseCode makes the request and returns the status.
        con.setDoOutput(true);
        con.getOutputStream().close();
        return con.getResponseCode();
    }
}
