package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galridex.reader.activity.PostPaymentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;
import backend.Orders;
import backend.Organisation;

/**
 * A payment gateway screen as the buyer meets it: one-click checkout of a store course opens it with
 * the order; the gateway's page (the backend stand-in's) or its return address comes back to the
 * screen as a browser would bring it. The stand-in gateways leave the order unpaid; the test pays it.
 */
public final class Gateway {
    /** The backend the app's final/verify addresses point at. */
    public static final String API = "https://reader.server.example/readerapi/";

    /** How the gateway hands the buyer back to the screen for an order. */
    public interface Return {
        void from(Activity screen, String orderId) throws Exception;
    }

    private Gateway() {
    }

    /** The organisation takes payments through the gateway (call from AtHome.organisation). */
    public static void use(Organisation org, String gateway) {
        org.set("org1", "paymentGateway", "\"" + gateway + "\"");
    }

    /** One-click checkout of Cell Biology (799); returns the intent that opens the gateway screen. */
    public static Intent checkout(Activity home) throws Exception {
        return Start.nextScreen(Buyer.open(Buyer.oneClickCheckout(home, "course-bio-1")));
    }

    /**
     * The gateway's return for the order, unpaid: the screen closes or says so, no confirmation opens
     * and nothing is enrolled; then the test pays the order, and the same return opens the
     * confirmation and enrols. Returns the confirmation's intent.
     */
    public static Intent unpaidThenPaid(Activity home, Return back) throws Exception {
        Intent gateway = checkout(home);
        String order = gateway.getStringExtra("ORDER_ID");
        Activity unpaid = Buyer.open(gateway);
        int toasts = ShadowToast.shownToastCount();
        back.from(unpaid, order);
        Start.waitFor("the unpaid return showed nothing", () -> unpaid.isFinishing() || ShadowToast.shownToastCount() > toasts);
        for (Intent next; (next = shadowOf(unpaid).getNextStartedActivity()) != null; ) {
            assertNotEquals(PostPaymentActivity.class.getName(), String.valueOf(next.getComponent()));
        }
        assertFalse(Backend.get().module(Orders.class).isEnrolled("u1", "course-bio-1"));

        Backend.get().module(Orders.class).markPaid(order);
        Activity paid = Buyer.open(gateway);
        back.from(paid, order);
        Intent after = Start.nextScreen(paid);
        assertEquals(PostPaymentActivity.class.getName(), after.getComponent().getClassName());
        assertEquals(order, after.getStringExtra("ORDER_ID"));
        assertTrue(Backend.get().module(Orders.class).isEnrolled("u1", "course-bio-1"));
        return after;
    }

    /** The screen's web view, once the screen gave it a page. */
    public static WebView page(Activity screen) throws InterruptedException {
        WebView[] web = new WebView[1];
        Start.waitFor("the gateway page never loaded", () -> {
            web[0] = find(screen.getWindow().getDecorView());
            ShadowWebView shadow = web[0] == null ? null : shadowOf(web[0]);
            return shadow != null && (shadow.getLastLoadedUrl() != null || shadow.getLastLoadData() != null
                    || shadow.getLastLoadDataWithBaseURL() != null);
        });
        return web[0];
    }

    /** The gateway sends the browser to url: the screen's client catches it, or the page loads. */
    public static void goTo(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
            client.onPageFinished(web, url);
        }
    }

    /** The buyer sends the page's form with her details (the stand-in gateway asks them of a visitor's order). */
    public static void fillIn(WebView web, String email, String phone, String name) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(http(url, null).contains("name='email'"));
        http(url, "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&phone=" + URLEncoder.encode(phone, StandardCharsets.UTF_8)
                + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
    }

    /** The page's script calls the screen's JavaScript bridge. */
    public static void call(WebView web, String bridge, String method, String... args) throws Exception {
        Object target = shadowOf(web).getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        target.getClass().getMethod(method, types).invoke(target, (Object[]) args);
    }

    /**
     * Runs the stand-in gateway's page as the browser reaches it: the loaded address, or the loaded
     * form submitted (to standIn, where given: the stand-in of a gateway host outside the machine).
     * Its script calls the bridge: success() once the order is paid, failure() before.
     */
    public static void runPage(WebView web, String... standIn) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        String form = shadow.getLastLoadData() != null ? shadow.getLastLoadData().data
                : shadow.getLastLoadedUrl() == null && shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data : null;
        String html;
        if (form == null) {
            html = http(shadow.getLastLoadedUrl(), null);
        } else {
            Matcher action = Pattern.compile("action='([^']*)'").matcher(form);
            assertTrue(form, action.find());
            StringBuilder fields = new StringBuilder();
            Matcher input = Pattern.compile("name='([^']*)' type='hidden' value='([^']*)'").matcher(form);
            while (input.find()) {
                fields.append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), StandardCharsets.UTF_8)).append('&');
            }
            html = http(standIn.length > 0 ? standIn[0] : action.group(1), fields.toString());
        }
        Matcher script = Pattern.compile("if \\(window\\.(\\w+)\\) \\w+\\.(\\w+)\\(\\)").matcher(html);
        assertTrue(html, script.find());
        call(web, script.group(1), script.group(2));
    }

    private static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
