/*
 * Lets the user type an access code or a wallet credit code and redeem it with the server. A tap
 * on the apply button checks the field and the network, then starts a background task that posts
 * the code to one of three endpoints, chosen from the session's platform type and the IS_WALLET
 * launch extra. The task's result text is shown in a dialog that can't be cancelled. When the
 * redemption succeeded, the dialog's OK button either returns a result to the calling screen
 * (wallet mode) or restarts the home screen in a fresh task. The couponRedeemed flag carries
 * success from the background step to that dialog handler.
 */
package com.galridex.reader.activity;

import app.util.Utility;
import app.util.SessionManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.DrawableButton;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

import app.home.HomeTab;

import kotlin.Unit;

public class RedeemCouponActivity extends AppCompatActivity {

    private Button applyButton;
    private SessionManager userSession;
    private EditText couponEditText;
    View couponContainer;
    private AlertDialog.Builder alertDialogBuilder;
    private ApplicationLevel appLevel;
    /**
     * Set by the background task when the server reports success, and read then reset when the
     * result dialog is dismissed; it decides whether OK leaves this screen.
     */
    private boolean couponRedeemed = false;
    /**
     * Wallet mode, read from the IS_WALLET extra in onCreate; it switches the hint, the endpoint
     * on course platforms, the messages and how the screen finishes.
     */
    private boolean isWallet = false;

    /**
     * Runs one redemption of code off the main thread; the button stays disabled and shows a
     * centered white spinner until onPostExecute restores it.
     */
    private void redeemCoupon(final String code) {
        new AsyncTask<Void, Void, String>() {
            // Text handed to onPostExecute for the dialog; it stays empty when the body parses but
            // is a failure with neither an error nor a message field, or when a successful post
            // returns an unparsable body.
            String message = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                RedeemCouponActivity.this.applyButton.setPressed(true);
                DrawableButtonExtensionsKt.showProgress(RedeemCouponActivity.this.applyButton, config -> {
                    config.setProgressColor(Color.WHITE);
                    config.setGravity(DrawableButton.GRAVITY_CENTER);
                    return Unit.INSTANCE;
                });
                RedeemCouponActivity.this.applyButton.setEnabled(false);
            }

            @Override
            protected String doInBackground(Void... nothing) {
                String response = "";
                // Starts with an empty body, so the JSON step below still has something to read
                // when the post throws.
                HttpResponse postResponse = new HttpResponse(response, Utility.retryCount);
                Map<String, String> postMap = new HashMap<>();
                // Course platforms use the v2 endpoint, or the credit code endpoint for wallets
                String path = "v1/coupans/code";
                // Example: off a course platform the path is v1/coupans/code even in wallet mode;
                // on one it is creditcodes/redeem in wallet mode and v2/coupans/code otherwise.
                if (RedeemCouponActivity.this.userSession.isCoursePlatform()) {
                    if (RedeemCouponActivity.this.isWallet) {
                        path = "creditcodes/redeem";
                    } else {
                        path = "v2/coupans/code";
                    }
                }
                postMap.put("code", code);
                try {
                    postResponse = ApiClient.post(path, postMap);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // Both network failures set the same localized no-connection text.
                    message = appLevel.getLocalizedString(R.string.nointernet, "nointernet");
                } catch (IOException e2) {
                    e2.printStackTrace();
                    message = appLevel.getLocalizedString(R.string.nointernet, "nointernet");
                }
                // If the post threw, postResponse still holds an empty body. The parse below then
                // fails, message keeps the no-connection text and couponRedeemed stays false.
                try {
                    JSONObject json = new JSONObject(postResponse.getBody());

                    // Failure is signalled by a "response" field equal to the string "false", and
                    // any other value counts as success; "error" wins over "message" when both
                    // exist. If "response" is missing, getString throws and message keeps its
                    // earlier value.
                    if (json.getString("response").equals("false")) {
                        if (json.has("error")) {
                            response = json.getString("error");
                        } else if (json.has("message")) {
                            response = json.getString("message");
                        }
                        message = response;
                    } else {
                        if(isWallet) {
                            message = appLevel.getLocalizedString(R.string.redeem_coupon_success_msg, "redeem_coupon_success_msg");
                        } else {
                            message = appLevel.getLocalizedString(R.string.access_code_success_msg, "access_code_success_msg");
                        }
                        // Written on the worker thread and read later on the main thread in
                        // onDialogDismissed.
                        couponRedeemed = true;
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }

                return message;
            }

            @Override
            protected void onPostExecute(String message) {
                super.onPostExecute(message);

                applyButton.setEnabled(true);
                DrawableButtonExtensionsKt.hideProgress(applyButton, appLevel.getLocalizedString(R.string.apply, "apply"));

                // Hides the soft keyboard from whichever view holds focus, if one does.
                View view = RedeemCouponActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) RedeemCouponActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                couponEditText.setText("");
                couponEditText.setFocusable(true);
                applyButton.setPressed(false);
                applyButton.setEnabled(true);

                // The dialog can't be cancelled, so OK is the only way out and always passes
                // through onDialogDismissed.
                RedeemCouponActivity.this.alertDialogBuilder = new AlertDialog.Builder(RedeemCouponActivity.this).setTitle("").setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(appLevel.getLocalizedString(R.string.ok, "ok"), (dialog, which) -> onDialogDismissed(dialog, which));
                // The dialog is only shown while the activity isn't finishing, so it is never
                // attached to a window that is going away.
                if (!RedeemCouponActivity.this.isFinishing()) {
                    RedeemCouponActivity.this.alertDialogBuilder.show();
                }
            }

            private void onDialogDismissed(DialogInterface dialog, int which) {
                // The flag is reset first, so a later failure dialog doesn't repeat the success
                // handling.
                if (couponRedeemed) {
                    couponRedeemed = false;
                    if (isWallet) {
                        Intent data = new Intent();
                        data.putExtra("IS_COUPON_SUCCESS", true);

                        // Result code 100 with IS_COUPON_SUCCESS true tells the caller the code
                        // was applied; onBackPressed sends the same code with false.
                        setResult(100, data);

                        dialog.dismiss();
                        finish();
                    } else {
                        Intent intent = new Intent(RedeemCouponActivity.this, HomeActivity.class);
                        // CLEAR_TASK together with NEW_TASK drops the existing back stack, so the
                        // new HomeActivity starts as the root of a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Open the library tab when store courses are enabled or on course platforms
                        String gotoTab;
                        if(userSession.isOrgFeatureEnabled("storeCourses") || userSession.isCoursePlatform()) {
                            gotoTab = HomeTab.LIBRARY.name();
                        } else {
                            // Otherwise the home screen opens on the default library tab that
                            // Utility reports.
                            gotoTab = Utility.getDefaultLibrary(RedeemCouponActivity.this);
                        }

                        intent.putExtra("GO_TO_TAB", gotoTab);

                        dialog.dismiss();
                        RedeemCouponActivity.this.finish();
                        RedeemCouponActivity.this.startActivity(intent);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Empty input only shows a prompt toast that fits the mode, and offline input only shows the
     * no-connection toast; in neither case is a request sent.
     */
    private void onApplyClicked(View v) {
        String text = this.couponEditText.getText().toString();
        if (text.length() > 0) {
            if (Utility.isNetworkConnected(this)) {
                // Disabled here as well as in onPreExecute, so a second tap can't queue another
                // task before the first one starts.
                applyButton.setEnabled(false);
                redeemCoupon(text);
                return;
            }
            Toast.makeText(this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
        } else if(isWallet) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.enter_credit_code_msg, "enter_credit_code_msg"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.enter_access_code_msg, "enter_access_code_msg"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // In wallet mode, backing out always gives the caller code 100 with IS_COUPON_SUCCESS
        // false.
        if(isWallet) {
            Intent data = new Intent();
            data.putExtra("IS_COUPON_SUCCESS", false);

            setResult(100, data);

            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_coupon);
        this.appLevel = ApplicationLevel.getInstance();

        this.couponContainer = findViewById(R.id.coupom_container);
        this.couponEditText = findViewById(R.id.redeemCoupanEditText);
        this.applyButton = findViewById(R.id.applyCouponButton);
        applyButton.setText(appLevel.getLocalizedString(R.string.apply, "apply"));
        // The access-code hint is the default; it is replaced below in wallet mode.
        couponEditText.setHint(appLevel.getLocalizedString(R.string.accesscodeenter, "accesscodeenter"));

        // Registers the button with the progress-button library for this activity, which the
        // showProgress and hideProgress calls in redeemCoupon use.
        ProgressButtonHolderKt.bindProgressButton(this, this.applyButton);
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(this.applyButton);
        // 200 ms fades smooth the switch between the button label and the spinner.
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(this.applyButton, config -> {
            config.setFadeInMills(200L);
            config.setFadeOutMills(200L);
            return Unit.INSTANCE;
        });

        this.userSession = SessionManager.getInstance(this);
        // Without the extra the screen stays in access-code mode.
        if(getIntent().hasExtra("IS_WALLET")) {
            this.isWallet = getIntent().getBooleanExtra("IS_WALLET", false);
        }
        if(isWallet) {
            couponEditText.setHint(appLevel.getLocalizedString(R.string.enter_credit_code, "enter_credit_code"));
        }

        this.applyButton.setOnClickListener(v -> onApplyClicked(v));
    }


    /**
     * Returns true without inflating anything, so no options items appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
