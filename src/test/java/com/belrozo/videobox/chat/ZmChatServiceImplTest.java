/*
 * Tests the meeting chat service over the engine's messenger. The chat opens from the More sheet
 * inside a meeting, shows and sends messages, and reports message types. Messages are posted
 * straight to MessengerHelper's messenger and read back from the chat screen's text or from the
 * session. Separate checks call ZMsgApp and ZmContactApp with no native engine and assert the
 * fixed values they return.
 */
package com.belrozo.videobox.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.MeetingScreens.idle;
import static testing.MeetingScreens.join;
import static testing.MeetingScreens.leaveMeetings;
import static testing.MeetingScreens.row;
import static testing.MeetingScreens.shown;
import static testing.MeetingScreens.tap;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrozo.msgapp.jni.ZMsgApp;
import com.belrozo.videobox.SimpleActivity;
import com.belrozo.videobox.common.jni.ZmContactApp;
import com.belrozo.videobox.conference.ui.ZmFoldableConfActivity;
import com.belrozo.videobox.ptapp.ZoomMessengerUI;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import testing.Screens;
import us.zoom.module.api.IMainService;
import us.zoom.module.api.chat.IChatService;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.ZmServiceLocator;
import us.zoom.videomeetings.R;

/** The meeting chat service over the engine's messenger: the chat opened from the conference's More sheet, reading messages, and the native apps' guards. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmChatServiceImplTest {
    /**
     * The service is fetched from the locator once per test instance, since JUnit creates a new
     * instance for each test.
     */
    private final IChatService chat = ZmServiceLocator.getInstance().getService(IChatService.class);

    @After
    public void leave() {
        leaveMeetings();
    }

    @Test
    public void theMeetingChatOpensFromTheMoreSheetAndShowsWhatParticipantsWrite() {
        IMainService main = ZmServiceLocator.getInstance().getService(IMainService.class);
        ZmFoldableConfActivity conference = join("8345512", "Asha").get();
        // The meeting's chat session id is read from the conference context, so posted messages
        // land in this meeting's chat.
        String chatId = ConfController.getInstance().getConfContext().getMeetingChatSessionId();

        // a message another participant writes is counted on the More sheet while it is open
        tap(conference, R.id.btnMore);
        RecyclerView menu = shown(conference, "MoreActionSheet").requireView().findViewById(R.id.menu_list);
        MessengerHelper.getMessenger().postMessage(chatId, "Ravi", false, "Page 42, please", null);
        idle();
        // The row label includes the count of messages posted while the sheet was open.
        row(menu, "Chat (1)").performClick();
        idle();
        // The chat opens in a SimpleActivity started from the conference screen.
        SimpleActivity chat = Screens.openStarted(conference, SimpleActivity.class).get();

        // Opening the chat leaves the main service signed on with a valid token for the user
        // "myself", the messenger bound to ZoomMessengerUI, and the chat service initialised.
        assertTrue(main.isWebSignedOn());
        assertFalse(main.isTokenExpired());
        assertEquals("myself", main.getCurrentLoggedInUserJid());
        assertSame(ZoomMessengerUI.getInstance(), MessengerHelper.getMessenger().getMsgUI());
        assertTrue(((ZmChatServiceImpl) this.chat).isInited());
        View messages = chat.findViewById(R.id.chatMessages);
        // Each message renders as "sender: text" followed by a newline, in the order it was
        // posted.
        assertEquals("Ravi: Page 42, please\n", Screens.texts(messages));

        MessengerHelper.getMessenger().postMessage(chatId, "Meera", false, "Homework is due Friday", null);
        idle();
        // A message posted while the chat is open is appended without reopening it.
        assertEquals("Ravi: Page 42, please\nMeera: Homework is due Friday\n", Screens.texts(messages));

        EditText compose = chat.findViewById(R.id.edtChatMessage);
        // Whitespace-only input is not sent, so the session still holds two messages.
        compose.setText("  ");
        chat.findViewById(R.id.btnChatSend).performClick();
        idle();
        assertEquals("an empty message is not sent", 2, MessengerHelper.getMessenger().getSessionById(chatId).getMessages().size());
        compose.setText("Thanks!");
        chat.findViewById(R.id.btnChatSend).performClick();
        idle();
        assertTrue(Screens.texts(messages).endsWith("Asha: Thanks!\n"));
        // A successful send empties the compose box.
        assertEquals("", compose.getText().toString());
    }

    @Test
    public void aStyledMessageIsRichTextAndAMissingSessionOrMessageReadsAsEmpty() {
        // A message with no style (null) reads as plaintext; one with a style reads as richtext.
        MessengerHelper.getMessenger().addSession("other-chat", false).addMessage(new ZoomMessage("m1", "hi", null));
        MessengerHelper.getMessenger().getSessionById("other-chat").addMessage(new ZoomMessage("m2", "Due Friday", "bold"));
        assertEquals("plaintext", chat.getChatMessageType("other-chat", "m1"));
        assertEquals("richtext", chat.getChatMessageType("other-chat", "m2"));
        // An unknown session or message id returns an empty string rather than failing.
        assertEquals("", chat.getChatMessage("no-such-chat", "m1"));
        assertEquals("", chat.getChatMessage("other-chat", "m9"));
        assertEquals("", chat.getChatMessageType("other-chat", "m9"));
    }

    @Test
    public void withoutTheNativeEngineTheAppsAnswerTheirNeutralValues() {
        ZMsgApp msgApp = new ZMsgApp();
        // With no native engine and no meeting, these return fixed values. After joining, the
        // meeting's rule answers 7 for the same file type.
        assertEquals(9, msgApp.isFileTypeAllowSendInChat("pdf", "class-chat"));
        assertEquals(0, msgApp.isFileAllowDownloadInMeetingChat("class-chat", "m1", 0, "web-file", 1));
        assertEquals("", msgApp.getEmojiVersion());
        ConfController.getInstance().joinMeeting("812345678", "", "Asha");
        assertEquals("the meeting's own rule answers in a meeting", 7, msgApp.isFileTypeAllowSendInChat("pdf", "class-chat"));

        ZmContactApp contactApp = new ZmContactApp();
        // After initialize, the contacts search manager is still null and no phone number is
        // registered.
        contactApp.initialize();
        assertNull(contactApp.getContactsSearchMgr());
        assertFalse(contactApp.isPhoneNumberRegistered());
    }
}
