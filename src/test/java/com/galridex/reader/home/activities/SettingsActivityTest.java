package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import app.ids.ViewIds;
import app.util.LocaleHelper;
import app.util.SessionManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** Settings: the language a user picks is saved and applied to the app's resources and its organisation texts. */
@RunWith(AppTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void choosingALanguageAppliesIt() throws Exception {
        Backend.get().module(Organisation.class).set("org1", "canChooseLang", "true");
        Start.signIn("asha@example.com", "asha-pass1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.rl_language).getVisibility());
        Spinner languages = settings.findViewById(ViewIds.language_spinner);
        assertEquals("English", languages.getSelectedItem());

        // The prompt in the first row is no language: choosing it changes nothing.
        choose(languages, 0);
        assertEquals("", SessionManager.getInstance(settings).getUserDefaultLang());

        // The restart the choice posts (a second later, ending the process) is left unrun.
        choose(languages, 4);
        assertEquals("hi", SessionManager.getInstance(settings).getUserDefaultLang());
        assertEquals("hi", LocaleHelper.getSavedLanguage(settings));
        assertEquals("hi", settings.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("कोर्स स्टोर", ApplicationLevel.getInstance().getLocalizedString(R.string.store, "store"));
    }

    /** Picks a row as the spinner's list does (Robolectric's spinner hands its listener no row view). */
    private static void choose(Spinner spinner, int position) {
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getAdapter().getView(position, null, spinner), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
