package testing;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.attachments.MessageActionsFragment;
import app.attachments.MessageFragment;
import app.chat.model.Message2;
import app.community.chat.MessageAdapter;
import app.community.layouts.ViewIds;
import com.community.activities.MessageActivity;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import unnamed.SocketManager;

/** A seeded member of the community as the program meets them: signed in on the sign-in screen, then at home. */
public final class CommunityMember {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private CommunityMember() {
    }

    /** From the launcher, signs the user in on the sign-in screen it opens, and returns the intent that opened home. */
    public static Intent signIn(String email, String password) throws InterruptedException {
        Intent toLogin = Start.launcher();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.emailId)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return started(login);
    }

    /** Signs in, lands on home (which opens nothing by itself), taps the community tab and waits for its first channel's messages. */
    public static MessageActivity openCommunity(String email, String password) throws InterruptedException {
        HomeActivity home = open(HomeActivity.class, signIn(email, password));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("home opened a screen by itself", shadowOf(home).getNextStartedActivity());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.community);
        MessageActivity community = open(MessageActivity.class, started(home));
        until("the channel's messages did not load", () -> messages(community) != null && messages(community).getItemCount() > 0);
        return community;
    }

    /** Starts a screen with the intent its caller built; closeAll ends it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Ends the screens a test opened and the community socket, so the next test starts clean. */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished on its own
            }
        }
        OPENED.clear();
        SocketManager.INSTANCE.disconnect();
    }

    /** The open channel's message screen. */
    public static MessageFragment channel(MessageActivity community) {
        MessageFragment f = (MessageFragment) community.getSupportFragmentManager().findFragmentById(ViewIds.frame_container);
        return f == null || f.getView() == null ? null : f;
    }

    /** The open channel's message list, newest first. */
    public static MessageAdapter messages(MessageActivity community) {
        MessageFragment f = channel(community);
        return f == null ? null : (MessageAdapter) f.binding.recyclerMembers.getAdapter();
    }

    /** The listed message with this text, or null. */
    public static Message2 message(MessageAdapter list, String text) {
        for (Message2 m : list == null ? List.<Message2>of() : list.getItems()) if (text.equals(m.getText())) return m;
        return null;
    }

    /** The row at a list position, once the list is laid out on a phone-sized screen. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(position);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Long-presses a message of the open channel and returns its actions sheet. */
    public static MessageActionsFragment longPress(MessageActivity community, String text) throws InterruptedException {
        MessageFragment f = channel(community);
        MessageAdapter list = messages(community);
        row(f.binding.recyclerMembers, list.getItems().indexOf(message(list, text))).itemView.performLongClick();
        MessageActionsFragment[] sheet = new MessageActionsFragment[1];
        until("no actions sheet", () -> f.getChildFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment")
                instanceof MessageActionsFragment s && s.getView() != null && (sheet[0] = s) != null);
        return sheet[0];
    }

    /** The next screen the activity opens (system requests such as permissions skipped), waited for. */
    public static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(activity.getClass().getSimpleName() + " opened nothing", () -> {
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    /** Idles the main looper, with short sleeps for answers on background threads, until the state shows (20 s at most). */
    public static void until(String failure, BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (shown.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError(failure);
    }

    /** The channel's newest messages (or a thread's replies) as the backend keeps them, for the signed-in user. */
    public static org.json.JSONArray stored(String channel, String thread) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("https://reader-servers.example/readerapi/community/g/channels/" + channel
                + "/messages" + (thread == null ? "" : "/" + thread + "/replies")).openConnection();
        con.setRequestProperty("Authorization", "Bearer " + com.galridex.applicationlevel.ApplicationLevel.getInstance().getCommunityToken());
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("messages");
    }

    /** Another member's community session: signs in at the backend and answers the community token. */
    public static String communityToken(String email, String password) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("https://reader-servers.example/readerapi/login").openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) {
            out.write(("orgId=org1&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password="
                    + URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("communityToken");
    }

    /** Another member, on their own socket, sends messages to a channel (as the app's socket client sends them). */
    public static void say(String token, String channel, String... texts) throws Exception {
        IO.Options options = IO.Options.builder().setAuth(Collections.singletonMap("token", "Bearer " + token))
                .setTransports(new String[] {"websocket"}).build();
        Socket socket = IO.socket(URI.create("wss://community-backend.example"), options);
        CountDownLatch sent = new CountDownLatch(texts.length);
        socket.on("message_sent", args -> sent.countDown());
        List<JSONObject> data = new ArrayList<>();
        for (String text : texts) data.add(new JSONObject().put("channelUuid", channel).put("message", text).put("metadata", new JSONObject()));
        socket.on(Socket.EVENT_CONNECT, args -> {
            for (JSONObject d : data) socket.emit("send_message", "", d);
        });
        socket.connect();
        try {
            if (!sent.await(20, TimeUnit.SECONDS)) throw new AssertionError("the other member's messages were not sent");
        } finally {
            socket.disconnect();
        }
    }
}
