/*
 * Checks that the runner uses SDK level 35 and that the id, drawable and dimension constants in
 * the app's own holder classes equal the generated R values. It also checks that a request to the
 * app's host returns a 404 whose body names the method and path.
 */
package com.galridex.kautilya.reader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
    @Test
    public void resourcesKeepTheNumbersTheCodeHolds() {
        assertEquals(35, Build.VERSION.SDK_INT);
        // If these pairs drift apart, code that holds the numbers directly would point at the
        // wrong resources.
        assertEquals(app.ids.ViewIds.SplashImageView, R.id.SplashImageView);
        assertEquals(app.res.DrawableRes.abc_ab_share_pack_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha);
        assertEquals(app.dimens.Dimens.default_stroke_width, R.dimen.default_stroke_width);
    }

    @Test
    public void backendAnswersForTheAppsHosts() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://reader.server.example/readerapi/nothing-here").openConnection();
        assertEquals(404, c.getResponseCode());
        // A 404 body is read from getErrorStream, because HttpURLConnection's getInputStream
        // throws for error statuses.
        try (InputStream in = c.getErrorStream()) {
            assertEquals("no stand-in for GET /readerapi/nothing-here", new String(in.readAllBytes()));
        }
    }
}
