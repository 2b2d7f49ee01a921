/*
 * Exercises SocketManager.INSTANCE against the Backend: connectAs configures AppCore with a token,
 * registers a Listener on the default EventBus and connects. The Listener turns bus events into
 * latches and a message queue that the test thread waits on with twenty-second timeouts. Each test
 * starts with the Backend reset and the socket disconnected, and ends with the socket disconnected
 * and the Listener unregistered.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import app.chat.model.Message2;
import app.core.AppCore;

import backend.Backend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import socket.SocketEvent;
import testing.AppTestRunner;
import testing.CommunityMember;

/** The community socket: a message sent on it comes back to every member as MESSAGE_SENT on the event bus; it takes only a live community token. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SocketManagerTest {

    /**
     * Each latch starts at one, so the first matching event releases its await and later ones
     * change nothing.
     */
    public static class Listener {
        final CountDownLatch joined = new CountDownLatch(1);
        final CountDownLatch refused = new CountDownLatch(1);
        final LinkedBlockingQueue<Message2> messages = new LinkedBlockingQueue<>();

        /**
         * With EventBus's default posting mode the handlers run on the posting thread, which is
         * why only latches and a blocking queue are touched.
         */
        @Subscribe
        public void onEvent(SocketEvent event) {
            if (event == SocketEvent.CHANNEL_JOINED) joined.countDown();
            if (event == SocketEvent.DISCONNECTED) refused.countDown();
        }

        @Subscribe
        public void onMessage(Message2 message) {
            messages.add(message);
        }
    }

    /**
     * JUnit builds a new test instance per test method, so every test gets fresh latches and an
     * empty queue.
     */
    private final Listener listener = new Listener();

    @Before
    public void cleanStart() {
        Backend.get().reset();
        // A socket left open by an earlier test would be reused with its old token.
        SocketManager.INSTANCE.disconnect();
    }

    @After
    public void tearDown() {
        SocketManager.INSTANCE.disconnect();
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void sentMessageArrivesOnTheSocket() throws Exception {
        connectAs(CommunityMember.communityToken("asha@example.com", "asha-pass1"));
        assertEquals(true, listener.joined.await(20, TimeUnit.SECONDS));

        // The third argument is the parent uuid; null sends a top-level message.
        SocketManager.INSTANCE.sendMessage("Hello from Asha", "ch1", null, new ArrayList<>(), null, null);
        // poll returns null on timeout, which assertNotNull turns into a failure.
        Message2 sent = listener.messages.poll(20, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals("Hello from Asha", sent.getText());
        // u1 is the user id connectAs passes to AppCore.launch.
        assertEquals("u1", sent.getUser().getUserId());
        assertEquals("ch1", sent.getChannel().getId());

        // A reply names the message it answers.
        SocketManager.INSTANCE.sendMessage("A reply", "ch1", sent.getUuid(), new ArrayList<>(), null, null);
        Message2 reply = listener.messages.poll(20, TimeUnit.SECONDS);
        assertEquals(sent.getUuid(), reply.getParentUuid());
    }

    @Test
    public void aTokenThatSignsNoOneInIsRefused() throws Exception {
        connectAs("not-a-token");
        assertEquals(true, listener.refused.await(20, TimeUnit.SECONDS));
        // A count still at one shows CHANNEL_JOINED never arrived before the disconnect.
        assertEquals(1, listener.joined.getCount());
    }

    private void connectAs(String token) {
        AppCore.launch(RuntimeEnvironment.getApplication(), "org1", "s1", "m1", "d1",
                "https://reader-servers.example/readerapi/", "c1", token, "u1", "student", "Asha Rao", false, () -> { });
        // Registered after the launch but before connect, so a CHANNEL_JOINED posted while
        // connecting is not missed.
        EventBus.getDefault().register(listener);
        SocketManager.INSTANCE.connect();
    }
}
