/*
 * Covers three sign-in routes against the test backend. With ssoEnabled, the launcher opens the
 * SSO screen, whose WebView loads a broker page. The test posts that page's form over HTTP itself,
 * then hands the returned redirect to the WebView client, which must lead home as user u1.
 * Institute sign-in chooses from a spinner of institutes and accepts only an account of the chosen
 * one. An empty institute list shows an error instead of the spinner. The backend is reset before
 * each test, so org settings do not carry over.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import backend.Accounts;
import backend.Backend;
import testing.AppTestRunner;
import testing.Screens;

/** Single sign-on and institute sign-in. */
@RunWith(AppTestRunner.class)
public class SSOActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void singleSignOnPageSignsInAndTheAppFollowsItsToken() throws Exception {
        // Set before the launcher starts, because the next screen the launcher opens is checked to
        // be SSOActivity under this setting.
        Backend.get().module(Accounts.class).setOrgSetting("org1", "ssoEnabled", "true");
        Activity login = Screens.fromLauncher();
        Intent toSso = Screens.nextScreen(login);
        assertEquals(SSOActivity.class.getName(), toSso.getComponent().getClassName());
        Activity sso = Screens.open(toSso);
        WebView web = sso.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://accounts.broker.example/sso/login?returnurl="));

        // the broker's page, as its browser form posts it
        String returnUrl = page.substring(page.indexOf("returnurl=") + 10);
        // The returnurl value sliced just above (the offset 10 skips the ten characters of
        // returnurl=) is posted back as given. A wrong password must return the broker's error
        // text instead of a redirect.
        assertTrue(signInOnPage(page, returnUrl, "asha@example.com", "nope").contains("Wrong e-mail or password"));
        // On success the page carries its redirect in a url= attribute closed by a double quote;
        // group 1 is the address the WebView would load next.
        Matcher redirect = Pattern.compile("url=([^\"]+)\"").matcher(signInOnPage(page, returnUrl, "asha@example.com", "asha-pass1"));
        assertTrue(redirect.find());
        // Robolectric's cookie store refuses the null cookie a device's WebView passes over; the org's site holds one
        CookieManager.getInstance().setCookie(redirect.group(1), "visited=1");
        // Passing the redirect to the screen's own WebViewClient is how the app sees the returned
        // URL; it must then start HomeActivity with u1 signed in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.group(1));
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(sso).getComponent().getClassName());
        assertEquals("u1", ApplicationLevel.getInstance().getUserId());
    }

    @Test
    public void instituteMemberSignsInWithTheirIdAndAnOutsiderIsRefused() throws Exception {
        Activity login = Screens.fromLauncher();
        // The institute screen is opened with IS_CART_READY as an explicit null String and
        // BOOK_ENTITY_FLAG false.
        Intent toInstitute = new Intent(login, InstituteUserLoginActivity.class)
                .putExtra("IS_CART_READY", (String) null).putExtra("BOOK_ENTITY_FLAG", false);
        Activity institute = Screens.open(toInstitute);
        // The spinner exists only once the institute list has loaded, so the test polls for it;
        // North Campus must then be the selected entry.
        Screens.waitFor("no institutes listed", () -> institute.findViewById(R.id.institute_spinner) != null);
        assertEquals("North Campus", ((Spinner) institute.findViewById(R.id.institute_spinner)).getSelectedItem());

        ((EditText) institute.findViewById(R.id.email_id)).setText("asha@example.com");
        ((EditText) institute.findViewById(R.id.password)).setText("asha-pass1");
        institute.findViewById(R.id.login_button).performClick();
        // A valid account that does not belong to the chosen institute is refused: a message shows
        // and no next screen is started.
        Screens.waitForMessage("This account does not belong to the chosen institute");
        assertNull(Screens.startedScreen(institute));

        ((EditText) institute.findViewById(R.id.email_id)).setText("NC-1002");
        ((EditText) institute.findViewById(R.id.password)).setText("ravi-pass2");
        // An institute id such as NC-1002, typed into the e-mail field, is accepted and signs in
        // as u2.
        institute.findViewById(R.id.login_button).performClick();
        assertEquals(HomeActivity.class.getName(), Screens.nextScreen(institute).getComponent().getClassName());
        assertEquals("u2", ApplicationLevel.getInstance().getUserId());
    }

    @Test
    public void anOrganisationWithoutInstitutesIsToldSoInsteadOfCrashing() throws Exception {
        // The institutes setting is an empty JSON array; the screen must show the generic error
        // and never build the spinner.
        Backend.get().module(Accounts.class).setOrgSetting("org1", "institutes", "[]");
        Activity login = Screens.fromLauncher();
        Activity institute = Screens.open(new Intent(login, InstituteUserLoginActivity.class));
        Screens.waitForMessage(institute.getString(R.string.somethingwentwrong));
        assertNull(institute.findViewById(R.id.institute_spinner));
    }

    /**
     * Posts the broker's form as a browser would, to the page address with its query string cut
     * off at the first question mark, and returns the response body as UTF-8 text.
     */
    private static String signInOnPage(String page, String returnUrl, String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Only the e-mail is URL-encoded; returnUrl is sent as it appeared in the page address.
        String form = "returnurl=" + returnUrl + "&email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password;
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // transferTo copies until the stream ends, so the whole page is in hand for the text
            // and pattern checks.
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }
}
