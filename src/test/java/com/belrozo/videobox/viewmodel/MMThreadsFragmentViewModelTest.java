/*
 * Tests a channel's outside file storage through the meeting chat, and
 * MMThreadsFragmentViewModel's handling of storage responses. In the chat tests, connectChannel
 * attaches a storage root with its files to the chat session; picking a file under "Files" and
 * confirming deletes it, and a chat without storage shows a dialog saying so.
 * answersMapToErrorsAndLinks calls processFileStorageResponse directly and reads the error type,
 * result URL and validation LiveData, idling the looper after each call before reading them.
 */
package com.belrozo.videobox.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.openChat;
import static testing.MeetingScreens.pick;

import android.app.Application;

import androidx.appcompat.app.AlertDialog;

import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;

import com.belrozo.videobox.viewmodel.MMFileStorageViewModel.Companion.CommonErrorType;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MessengerHelper;
import us.zoom.videomeetings.R;

/** A channel's outside file storage through the threads view model of the meeting chat: its files, deleting one, and the answers' rules. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MMThreadsFragmentViewModelTest {
    @After
    public void leave() {
        leaveMeetings();
    }

    @Test
    public void theChatListsTheFilesOfItsOutsideStorageAndDeletesOne() {
        // a meeting of its own, since the engine keeps a storage connected
        ZmFoldableConfActivity conference = join("8345519", "Asha").get();
        String chatId = ConfController.getInstance().getConfContext().getMeetingChatSessionId();
        // Root "root-7" is connected with two files, so the deletion below can be checked against
        // the one that remains.
        MessengerHelper.getEmbeddedFileIntegrationMgr().connectChannel(chatId, "root-7", "notes.pdf", "slides.ppt");
        SimpleActivity chat = openChat(conference);

        chat.findViewById(R.id.btnChatActions).performClick();
        pick("Files");
        pick("notes.pdf");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("slides.ppt"), MessengerHelper.getEmbeddedFileIntegrationMgr().getFiles(chatId));

        // another member deletes slides.ppt while the list still shows it
        chat.findViewById(R.id.btnChatActions).performClick();
        pick("Files");
        // Reconnecting the same root with no files removes slides.ppt from storage while the list
        // opened just before still shows it.
        MessengerHelper.getEmbeddedFileIntegrationMgr().connectChannel(chatId, "root-7");
        pick("slides.ppt");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting a file that is no longer in storage is expected to fail with the not-deleted
        // toast.
        assertEquals(chat.getString(R.string.zm_chat_file_not_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatWithoutOutsideStorageSaysSo() {
        SimpleActivity chat = openChat(join("8345512", "Asha").get());
        chat.findViewById(R.id.btnChatActions).performClick();
        pick("Files");
        // The dialog text is trimmed before comparison, so surrounding whitespace is ignored.
        assertEquals(chat.getString(R.string.zm_chat_no_file_storage), Screens.dialogText().trim());
    }

    @Test
    public void answersMapToErrorsAndLinks() {
        MMThreadsFragmentViewModel viewModel = new MMThreadsFragmentViewModel();
        // Code 40300 together with a URL is expected to map to the need-OAuth error and to publish
        // the URL.
        viewModel.processFileStorageResponse("r1", 40300, null, "/oauth/sharepoint", null, false);
        ShadowLooper.idleMainLooper();
        assertEquals(CommonErrorType.FILE_INTEGRATION_ERROR_NEED_OAUTH, viewModel.getErrorTypeLiveData().getValue());
        assertEquals("/oauth/sharepoint", viewModel.getResultUrlLiveData().getValue());
        // While a URL is pending the input does not count as empty, and the validation state then
        // carries that URL; peekContent reads it without consuming the event.
        assertFalse("a pending link is not an empty input", viewModel.checkInputEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("/oauth/sharepoint", viewModel.getValidationState().getValue().peekContent());

        // Code 0 with no URL and no node still gives UNKNOWN_ERROR.
        viewModel.processFileStorageResponse("r2", 0, null, null, null, false);
        ShadowLooper.idleMainLooper();
        assertEquals("success without a link or a node", CommonErrorType.UNKNOWN_ERROR, viewModel.getErrorTypeLiveData().getValue());
        // An unrecognised code, 123, also gives UNKNOWN_ERROR, clears the URL to null, and leaves
        // checkInputEmpty true.
        viewModel.processFileStorageResponse("r3", 123, null, null, null, false);
        ShadowLooper.idleMainLooper();
        assertEquals(CommonErrorType.UNKNOWN_ERROR, viewModel.getErrorTypeLiveData().getValue());
        assertNull(viewModel.getResultUrlLiveData().getValue());
        assertTrue(viewModel.checkInputEmpty());
    }
}
