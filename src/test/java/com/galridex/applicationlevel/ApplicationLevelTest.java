/*
 * Checks three things the application does at start. Analytics only turn on once the
 * organisation's settings hold a non-empty write key under segmentSnippet. A download left pending
 * is resumed through DownloadService and its flag cleared. Organisation strings override resources
 * for the current language and fall back to the resource for languages the settings lack.
 * Start.launcher() runs a launch, and Start.restart() gives a new application instance whose
 * start-up checks are then read.
 */
package com.galridex.applicationlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util.SessionManager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.reciever.DownloadService;
import com.segment.analytics.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** The application's start: analytics with the organisation's key, queued downloads, localised strings. */
@RunWith(AppTestRunner.class)
public class ApplicationLevelTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void analyticsStartOnlyOnceTheOrganisationsSettingsGiveAKey() throws Exception {
        // Under AppTestRunner the running application is an ApplicationLevel, which is why the
        // cast holds.
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        assertFalse("a new install has no settings yet", app.isAnalyticsEnabled());

        Start.launcher();
        // After a launch the settings exist, but their key is empty, so analytics must stay off.
        assertFalse("org1 gives an empty key", Start.restart().isAnalyticsEnabled());

        // The setting holds JSON with the key under androidId. Analytics are only checked after a
        // further launch and restart.
        Backend.get().module(Organisation.class).set("org1", "segmentSnippet", "{\"androidId\": \"demo-write-key\"}");
        Start.launcher();
        ApplicationLevel next = Start.restart();
        assertTrue(next.isAnalyticsEnabled());
        assertNotNull(Analytics.with(next));
    }

    @Test
    public void aDownloadLeftPendingResumesAtTheNextStart() {
        // The flag is set before the restart, so the new start sees a pending download.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).setPendingDownload(true);
        ApplicationLevel next = Start.restart();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("RESUME_DOWNLOAD", false));
        // The pending flag must be cleared once the resume has been started, so the next start
        // does not resume the download again.
        assertFalse(next.getPrefs().isPendingDownload());
    }

    @Test
    public void theOrganisationsStringsFollowTheChosenLanguage() throws Exception {
        Start.launcher();
        ApplicationLevel app = ApplicationLevel.getInstance();
        assertEquals("Course Store", app.getLocalizedString(R.string.store, "store"));
        // The library string has no organisation override, so it must equal the plain resource.
        assertEquals(app.getString(R.string.library), app.getLocalizedString(R.string.library, "library"));

        app.setLanguageCode("hi");
        assertEquals("कोर्स स्टोर", app.getLocalizedString(R.string.store, "store"));
        app.setLanguageCode("fr");
        // A language with no entry in the settings falls back to the resource string.
        assertEquals("a language the settings lack has no overrides", app.getString(R.string.store),
                app.getLocalizedString(R.string.store, "store"));
    }
}
