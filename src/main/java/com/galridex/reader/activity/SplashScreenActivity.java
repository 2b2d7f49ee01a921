package com.galridex.reader.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.fragments.NoConnectionFragment;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.util.SessionManager;
import app.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: fetches the organisation's settings (stored by SessionManager for every other
 * screen), then opens the home screen for a signed-in user, or for a new one when the organisation
 * lets visitors in first, and the sign-in screen otherwise; on the first start (no settings stored
 * yet) the welcome pager comes first and opens sign-in. A multi-organisation build without a
 * chosen organisation shows the welcome pager, which asks for one. A backend under maintenance has
 * ApiClient open the maintenance screen; an unreachable backend with no stored settings shows the
 * no-connection view.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SessionManager session = SessionManager.getInstance(this);
        if (getResources().getBoolean(R.bool.is_galridex_app) && session.getGalridexAppOrgDomain().isEmpty()) {
            // the welcome pager opens the organisation picker from its get-started button
            startActivity(new Intent(this, CourseWelcomeScreenActivity.class));
            finish();
            return;
        }
        String domain = ApplicationLevel.getInstance().getDomainName();
        executor.execute(() -> {
            HttpResponse response;
            try {
                Map<String, String> params = new HashMap<>();
                params.put("domain", domain);
                response = ApiClient.get("organizations/config", params);
            } catch (IOException e) {
                e.printStackTrace();
                response = new HttpResponse("", Utility.retryCount);
            }
            HttpResponse answer = response;
            mainHandler.post(() -> onOrganisation(answer));
        });
    }

    private void onOrganisation(HttpResponse response) {
        if (isFinishing()) {
            return;
        }
        // No answer at all: the backend is under maintenance and ApiClient opened that screen.
        if (response == null) {
            finish();
            return;
        }
        SessionManager session = SessionManager.getInstance(this);
        boolean firstStart = session.getOrganisationJson().isEmpty();
        if (response.getStatusCode() == 200) {
            try {
                session.saveOrganisation(response.getBody(), versionCode());
                ApplicationLevel app = ApplicationLevel.getInstance();
                app.setOrganisationId(new JSONObject(response.getBody()).getJSONObject("response").getString("_id"));
                app.clearLocalizedStrings();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (session.getOrganisationJson().isEmpty()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.splash_container, new NoConnectionFragment())
                    .commitAllowingStateLoss();
            return;
        }
        openFirstScreen(session, firstStart);
    }

    private void openFirstScreen(SessionManager session, boolean firstStart) {
        Intent next;
        if (session.isLoggedIn() || Utility.isDefaultScreenNotLogin(this)) {
            // what the caller gave the launcher (a notification's tab or membership offer) goes on home
            next = new Intent(this, HomeActivity.class).putExtras(getIntent());
            String tab = getIntent().getStringExtra("GO_TO_TAB");
            next.putExtra("GO_TO_TAB", tab != null ? tab : Utility.getLandingScreen(this));
        } else if (firstStart && !getResources().getBoolean(R.bool.is_galridex_app)) {
            // the welcome pager opens sign-in from its get-started button
            next = new Intent(this, CourseWelcomeScreenActivity.class);
        } else {
            next = new Intent(this, LoginActivity.class);
        }
        startActivity(next);
        finish();
    }

    private int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
