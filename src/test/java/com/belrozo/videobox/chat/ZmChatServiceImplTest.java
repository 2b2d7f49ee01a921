package com.belrozo.videobox.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrozo.msgapp.jni.ZMsgApp;
import com.belrozo.videobox.common.jni.ZmContactApp;
import com.belrozo.videobox.ptapp.ZoomMessengerUI;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;
import us.zoom.module.api.IMainService;
import us.zoom.module.api.chat.IChatService;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.ZmServiceLocator;

/** The meeting chat service over the engine's messenger: set-up in a meeting, reading messages, and the native apps' guards. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class ZmChatServiceImplTest {
    private final IChatService chat = ZmServiceLocator.getInstance().getService(IChatService.class);

    @After
    public void leave() {
        ConfController.getInstance().reset();
    }

    @Test
    public void inAMeetingChatSignsOnAndReadsTheMessagesThatCameIn() {
        IMainService main = ZmServiceLocator.getInstance().getService(IMainService.class);
        assertTrue(ConfController.getInstance().joinMeeting("812 345 678", "", "Asha"));
        chat.initChatMsg();
        chat.setInited(true);

        assertTrue(main.isWebSignedOn());
        assertFalse(main.isTokenExpired());
        assertEquals("myself", main.getCurrentLoggedInUserJid());
        assertSame(ZoomMessengerUI.getInstance(), MessengerHelper.getMessenger().getMsgUI());
        assertTrue(((ZmChatServiceImpl) chat).isInited());

        ZoomChatSession session = MessengerHelper.getMessenger().addSession("class-chat", true);
        session.addMessage(new ZoomMessage("m1", "Page 42, please", null));
        session.addMessage(new ZoomMessage("m2", "Homework is due Friday", "bold"));
        assertEquals("Page 42, please", chat.getChatMessage("class-chat", "m1"));
        assertEquals("plaintext", chat.getChatMessageType("class-chat", "m1"));
        assertEquals("Homework is due Friday", chat.getChatMessage("class-chat", "m2"));
        assertEquals("richtext", chat.getChatMessageType("class-chat", "m2"));
    }

    @Test
    public void aMissingSessionOrMessageReadsAsEmpty() {
        MessengerHelper.getMessenger().addSession("other-chat", false).addMessage(new ZoomMessage("m1", "hi", null));
        assertEquals("", chat.getChatMessage("no-such-chat", "m1"));
        assertEquals("", chat.getChatMessage("other-chat", "m9"));
        assertEquals("", chat.getChatMessageType("other-chat", "m9"));
    }

    @Test
    public void withoutTheNativeEngineTheAppsAnswerTheirNeutralValues() {
        ZMsgApp msgApp = new ZMsgApp();
        assertEquals(9, msgApp.isFileTypeAllowSendInChat("pdf", "class-chat"));
        assertEquals(0, msgApp.isFileAllowDownloadInMeetingChat("class-chat", "m1", 0, "web-file", 1));
        assertEquals("", msgApp.getEmojiVersion());
        ConfController.getInstance().joinMeeting("812345678", "", "Asha");
        assertEquals("the meeting's own rule answers in a meeting", 7, msgApp.isFileTypeAllowSendInChat("pdf", "class-chat"));

        ZmContactApp contactApp = new ZmContactApp();
        contactApp.initialize();
        assertNull(contactApp.getContactsSearchMgr());
        assertFalse(contactApp.isPhoneNumberRegistered());
    }
}
