/*
 * Drives the composer's attachment flow on a signed-in channel screen against an in-process
 * backend that is reset before each test. Each test opens the attachment sheet, answers the picker
 * or camera launch through the activity's shadow, then polls with until because the upload and the
 * sent message arrive asynchronously. attach holds the sheet-to-picker sequence shared by two
 * tests. file puts real bytes on disk, so the Uri handed back names a readable file.
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.CommunityMember.channel;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.messages;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.stored;
import static testing.CommunityMember.until;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import app.chat.model.Message2;
import app.chat.model.UploadStatus;
import backend.Backend;
import com.community.activities.MessageActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;

/** Attaching a file to a message: chosen from the attachment sheet's picker, uploaded while shown, sent with the message. */
@RunWith(AppTestRunner.class)
public class ChooseAttachmentDialogFragmentTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
        // Both storage permissions are granted on the application's shadow before any screen
        // opens, so every test starts with them already held.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        // As an @After method this runs after every test, whether it passed or failed.
        closeAll();
    }

    /** Opens the attachment sheet, takes its gallery entry and answers the file picker with this file. */
    private static void attach(MessageActivity community, File file) throws Exception {
        MessageFragment chat = channel(community);
        chat.binding.buttonAttach.performClick();
        // A one-element array is used because the lambda can only capture effectively final
        // locals; the poll writes the sheet it finds into slot 0.
        ChooseAttachmentDialogFragment[] sheet = new ChooseAttachmentDialogFragment[1];
        // The assignment runs only after the instanceof and view checks pass, and it is then
        // always non-null, so it records the sheet without changing the result. Waiting for
        // getView() keeps binding from being read before the sheet's view exists.
        until("no attachment sheet", () -> chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment")
                instanceof ChooseAttachmentDialogFragment s && s.getView() != null && (sheet[0] = s) != null);
        sheet[0].binding.galleryButton.performClick();
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult hands each started intent out once, so the result is
        // kept in the array for the assertion and the reply below.
        until("no file picker", () -> (picker[0] = shadowOf(community).getNextStartedActivityForResult()) != null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker[0].intent.getAction());
        shadowOf(community).receiveResult(picker[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File file(MessageActivity community, String name, String text) throws Exception {
        // The file goes in the activity's cache directory, and an existing file of the same name
        // is overwritten.
        File f = new File(community.getCacheDir(), name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    public void aPickedFileUploadsAndGoesWithTheMessage() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageFragment chat = channel(community);
        attach(community, file(community, "timetable.pdf", "Week 1: waves"));
        // Both conditions are needed: the item can appear in the adapter before its upload status
        // reaches FINISHED.
        until("the file did not upload", () -> chat.getAttachmentsAdapter().getItems().size() == 1
                && chat.getAttachmentsAdapter().getItems().get(0).getUploadStatus() == UploadStatus.FINISHED);
        chat.binding.messageInput.setText("This week's timetable");
        chat.binding.buttonSend.performClick();
        until("the message with its file did not show", () -> {
            Message2 sent = testing.CommunityMember.message(messages(community), "This week's timetable");
            return sent != null && sent.getMetadata().getFiles().get(0).getTitle().equals("timetable.pdf");
        });
        // Once the message is sent, the composer's pending attachments are cleared.
        assertEquals(0, chat.getAttachmentsAdapter().getItems().size());

        // stored("ch1", null) is the backend's copy of the channel; index 0 is expected to be the
        // message just sent.
        JSONObject kept = stored("ch1", null).getJSONObject(0).getJSONObject("metadata").getJSONArray("files").getJSONObject(0);
        assertEquals("timetable.pdf", kept.getString("title"));
        // Fetches the stored URL and compares the bytes. ISO-8859-1 maps each byte to exactly one
        // char, and the ASCII text written above decodes unchanged.
        assertEquals("Week 1: waves", new String(new URL(kept.getString("url")).openStream().readAllBytes(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsAttached() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageFragment chat = channel(community);
        chat.binding.buttonAttach.performClick();
        ChooseAttachmentDialogFragment[] sheet = new ChooseAttachmentDialogFragment[1];
        until("no attachment sheet", () -> chat.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment")
                instanceof ChooseAttachmentDialogFragment s && s.getView() != null && (sheet[0] = s) != null);
        sheet[0].binding.cameraButton.performClick();
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        until("no camera", () -> (camera[0] = shadowOf(community).getNextStartedActivityForResult()) != null);
        // The Uri the app handed the camera in EXTRA_OUTPUT is the only place the photo can be
        // found later.
        Uri output = camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera, another app, can write the shot only through a content address the app grants it
        assertEquals("content", output.getScheme());
        // The test writes the shot's bytes through the content resolver itself, as the camera app
        // would.
        try (OutputStream shot = community.getContentResolver().openOutputStream(output)) {
            shot.write("jpeg".getBytes(StandardCharsets.UTF_8));
        }
        // The camera replies with no data intent, so the app has to read the photo from the Uri it
        // supplied.
        shadowOf(community).receiveResult(camera[0].intent, Activity.RESULT_OK, null);
        until("the photo did not upload", () -> chat.getAttachmentsAdapter().getItems().size() == 1
                && chat.getAttachmentsAdapter().getItems().get(0).getUploadStatus() == UploadStatus.FINISHED);
    }

    @Test
    public void anUnsupportedOrRepeatedFileIsNotAdded() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        MessageFragment chat = channel(community);
        // A .exe is refused with a toast and nothing enters the adapter.
        attach(community, file(community, "setup.exe", "binary"));
        until("no refusal", () -> "File type not supported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, chat.getAttachmentsAdapter().getItems().size());

        File notes = file(community, "notes.txt", "chapter 2");
        attach(community, notes);
        until("the file was not added", () -> chat.getAttachmentsAdapter().getItems().size() == 1);
        // The same File is attached a second time; the warning appears and the count stays at 1.
        attach(community, notes);
        until("no repeat warning", () -> "File already added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, chat.getAttachmentsAdapter().getItems().size());
    }
}
