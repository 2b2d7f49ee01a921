// Stand-in for Google Sign-In's account chooser (play-services-auth: a sign-in service, not
// rebuilt): the user types the Google address to sign in with; Back cancels.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText email = new EditText(this);
        email.setHint("Google account e-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button next = new Button(this);
        next.setText("Sign in with Google");
        next.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            // Any text containing '@' is accepted and returned without checking that such a Google
            // account exists, unlike Play Services, which signs in a real account.
            if (!address.contains("@")) {
                email.setError("Enter your Google e-mail");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, address));
            finish();
        });
        root.addView(email);
        root.addView(next);
        setContentView(root);
        setResult(RESULT_CANCELED);
    }
}
