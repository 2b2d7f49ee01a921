/*
 * Builds the account screen: onCreateView binds views, fills the fixed localized labels and wires
 * each menu row to the screen it opens, and onResume then calls refreshProfileViews, which sets
 * the profile text, the picture or initials, and the visibility of the wallet, redeem, wishlist,
 * affiliate, refer and login/logout rows from SessionManager. When the wallet is enabled, a
 * WalletBalanceTask fetches the balance off the main thread and writes it into the wallet label
 * when done. Two public static flags let other code ask, before the next onResume, for a balance
 * refetch or for the user to be logged out.
 */
package app.fragments;

import app.util.SessionManager;
import app.util.Utility;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.MySubscriptionsActivity;
import com.galridex.reader.activity.MyWishListActivity;
import com.galridex.reader.activity.ProfileActivity;
import com.galridex.reader.activity.PurchaseHistoryActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.home.activities.AffiliateActivity;
import com.galridex.reader.home.activities.SettingsActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * Account screen showing the profile summary, the wallet balance and menu rows. Row visibility
 * depends on login state and on organisation flags in SessionManager.
 */
public class AccountFragment extends Fragment {
    /**
     * Checked and cleared in onResume, and when set that resume ends with Utility.logoutUser.
     * Being static, it is shared by every instance and can be set without a reference to one.
     */
    public static boolean profileRefreshNeeded = false;

    private ApplicationLevel appLevel;

    public AppCompatImageButton editButton;

    private SessionManager session;

    /**
     * Last balance read by WalletBalanceTask. It is written on the task's background thread and
     * shown in onPostExecute. It starts at 0 and keeps its previous value when a fetch or parse
     * fails.
     */
    private long walletBalance = 0;
    /**
     * Only one balance fetch is tracked. Each new one first cancels the one held here, and a
     * cancelled AsyncTask skips onPostExecute, so an older response cannot overwrite a newer
     * label.
     */
    private WalletBalanceTask balanceTask;

    /**
     * Read in onResume together with session.isWallet() and cleared there before the refetch, so
     * one request yields one refetch.
     */
    public static boolean walletRefreshNeeded = false;

    private View affiliateDivider;
    public AppCompatTextView affiliateText;
    public AppCompatTextView redeemCouponText;
    public AppCompatTextView referEarnText;
    private AppCompatTextView walletView;
    public AppCompatTextView logoutText;
    private LinearLayoutCompat userLayout;
    private LinearLayoutCompat referLayout;

    private ImageView profilePicView;
    private TextView nameView;
    private TextView initialsView;
    private TextView emailView;
    private TextView phoneView;
    private TextView walletBalanceView;


    /**
     * Shows the affiliate row and its divider, then hides both again unless the user qualifies.
     * Since && binds tighter than ?:, the test is (affiliates allowed and role student) ? not
     * isAffiliate : role is not affiliate. For example, a student with isAffiliate true keeps the
     * row when affiliates are allowed, and the same student with isAffiliate false loses it. A
     * user with role teacher loses it whatever the flags are. When logged out, the method returns
     * at once and leaves both views as they were.
     */
    void updateAffiliateVisibility() {
        if (!session.isLoggedIn()) {
            return;
        }
        affiliateText.setVisibility(View.VISIBLE);
        affiliateDivider.setVisibility(View.VISIBLE);
        if (session.isAffiliateAllowed() && session.getUserField("role").equals("student")
                ? !session.getUserBoolean("isAffiliate")
                : !session.getUserField("role").equals("affiliate")) {
            affiliateText.setVisibility(View.GONE);
            affiliateDivider.setVisibility(View.GONE);
        }
    }

    void refreshProfileViews() {
        // Re-fetched on every call with requireContext(), so this must run while the fragment is
        // attached.
        session = SessionManager.getInstance(requireContext());
        // Empty fields hide their row. A field that is filled in later shows its row again.
        if (session.getUserField("fname").length() > 0) {
            nameView.setText(session.getUserField("fname"));
            nameView.setVisibility(View.VISIBLE);
        }else {
            nameView.setVisibility(View.GONE);
        }
        if (session.getUserField("phone").length() > 0) {
            phoneView.setText(session.getUserField("phone"));
            phoneView.setVisibility(View.VISIBLE);
        }else {
            phoneView.setVisibility(View.GONE);
        }
        if (session.getUserEmailLocalPart().length() > 0) {
            emailView.setText(session.getUserEmailLocalPart());
            emailView.setVisibility(View.VISIBLE);
        }else {
            emailView.setVisibility(View.GONE);
        }
        // With no picture version, initials are shown in place of the image.
        if (session.getUserField("profilePicVersion").isEmpty()) {
            profilePicView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            try {
                // Initials are the first letters of the first one or two space-separated words:
                // "Ada Lovelace" gives AL, "Ada" gives A, and a third word is ignored. An empty
                // name splits to one empty word, so charAt(0) throws and the catch shows NA. A
                // leading space has the same result.
                final String[] namesArray = session.getUserField("fname").split(" ");

                if (namesArray.length == 1) initialsView.setText("" + namesArray[0].charAt(0));
                else
                    initialsView.setText("" + namesArray[0].charAt(0) + namesArray[1].charAt(0));
            } catch (Exception e) {
                initialsView.setText("NA");
                e.printStackTrace();
            }
        } else {
            profilePicView.setVisibility(View.VISIBLE);
            initialsView.setVisibility(View.GONE);
            // The picture version is part of the URL, so a new version gives Glide a new address
            // to load instead of the image it cached under the old one.
            String userPicUrl = "https://profiles.example/readerapi/profile/" + appLevel.getUserId()
                    + "/thumb?&v=" + session.getUserField("profilePicVersion");
            // Glide.with needs a live activity. When the fragment is detached, the image view is
            // left as it is.
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(userPicUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.avatar)
                        .into(profilePicView);
            }
        }
        if (session.isWallet()) {
            // getView() is non-null here only because this runs from onResume, after onCreateView
            // has returned the view. Inside onCreateView, getView() would still be null.
            getView().findViewById(R.id.rl_wallet).setVisibility(View.VISIBLE);

            // Cancels any fetch still running, so only the latest one can update the label.
            if (balanceTask != null) {
                balanceTask.cancel(true);
            }
            balanceTask = new WalletBalanceTask();
            balanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            getView().findViewById(R.id.rl_wallet).setVisibility(View.GONE);
        }

        // The organisation flags default to true, so a missing accessCodeSupport or
        // wishlistSupport setting leaves the row visible.
        if(!session.getOrganisationBoolean("accessCodeSupport",true)) {
            redeemCouponText.setVisibility(View.GONE);
            getView().findViewById(R.id.divider_redeem_access_code).setVisibility(View.GONE);
        } else {
            redeemCouponText.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.divider_redeem_access_code).setVisibility(View.VISIBLE);
        }

        if(!session.getOrganisationBoolean("wishlistSupport",true)) {
            getView().findViewById(R.id.ll_wishlist).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.ll_wishlist).setVisibility(View.VISIBLE);
        }
        updateAffiliateVisibility();
        // Refer and earn needs both the organisation flag and a logged-in user.
        if(session.isReferralMarketing()
                && session.isLoggedIn()) {
            referLayout.setVisibility(View.VISIBLE);
        } else {
            referLayout.setVisibility(View.GONE);
        }
        // The same text view serves as logout or login. Its label, icons and click handler are
        // swapped together, so the action matches the label in both states.
        if(session.isLoggedIn()) {
            logoutText.setText(appLevel.getLocalizedString(R.string.logout,"logout"));
            logoutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_logout_new, 0 , R.drawable.ic_arrow_right_new, 0);
            userLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            logoutText.setOnClickListener(this::logout);
        } else {
            logoutText.setText(appLevel.getLocalizedString(R.string.login,"login"));
            logoutText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_login_new, 0 , R.drawable.ic_arrow_right_new, 0);
            userLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            logoutText.setOnClickListener(this::openLogin);
        }
    }

    /**
     * Fetches the balance as a single wallet transaction (limit 1, skip 0) and takes the balance
     * field of the first entry in data. The class is non-static, so it writes the fragment's
     * walletBalance and reads its views directly.
     */
    public class WalletBalanceTask extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            // This placeholder is kept when ApiClient.get throws, and its response code is then
            // the one checked below.
            HttpResponse httpResponse = new HttpResponse("", Utility.retryCount);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("limit", "1");
            parameters.put("skip", "0");
            try {
                httpResponse = ApiClient.get("users/wallet/transactions/get", parameters);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (httpResponse.getResponseCode() == 200) {
                try {
                    final JSONObject response = new JSONObject(httpResponse.getResponse());
                    // An empty data array makes getJSONObject(0) throw a JSONException, which is
                    // caught, so walletBalance keeps its earlier value. A missing balance key
                    // gives 0.
                    final JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                    walletBalance = jsonObject.optLong("balance", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every path returns true, so the label is rewritten after every completed run and
            // shows the earlier value when the request failed.
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may have detached while the request ran, and then there is no UI to
            // update.
            if (getActivity() == null) {
                return;
            }
            if(result.equals("true")) {
                walletBalanceView.setText(appLevel.getLocalizedFormat(R.string.my_credits_label, "my_credits_label", walletBalance, session.getCreditsAlias()));
                walletBalanceView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openProfile(View v) {
        Intent profileIntent = new Intent(requireActivity(), ProfileActivity.class);
        profileIntent.putExtra("IS_ZOOM", true);
        startActivity(profileIntent);
    }

    private void openAffiliate(View v) {
        startActivity(new Intent(requireActivity(), AffiliateActivity.class));
    }

    private void openRedeemCoupon(View v) {
        Intent intent = new Intent(getActivity(), RedeemCouponActivity.class);
        startActivity(intent);
    }

    private void openSettings(View v) {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        getActivity().startActivity(intent);
    }

    private void openWallet(View v) {
        Intent intent = new Intent(getActivity(), WalletTransactionsActivity.class);
        getActivity().startActivity(intent);
    }

    private void openSubscriptions(View v) {
        Intent intent = new Intent(getActivity(), MySubscriptionsActivity.class);
        getActivity().startActivity(intent);
    }

    private void openReferEarn(View v) {
        Intent intent = new Intent(getActivity(), ReferNEarnActivity.class);
        getActivity().startActivity(intent);
    }

    private void openPurchaseHistory(View v) {
        Intent intent = new Intent(getActivity(), PurchaseHistoryActivity.class);
        getActivity().startActivity(intent);
    }

    private void openWishlist(View v) {
        Intent intent = new Intent(getActivity(), MyWishListActivity.class);
        getActivity().startActivity(intent);
    }

    private static void onProfilePicClick(View v) {

    }

    private void logout(View v) {
        Utility.logoutWithMessage(requireActivity());
    }

    private void openLogin(View v) {
        // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
        // activities above it are finished. IS_CART_READY is passed as a string, not a boolean.
        final Intent intent = new Intent(requireActivity(), LoginActivity.class);
        intent.putExtra("IS_CART_READY", "false");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_CART_READY", "false");
        requireActivity().startActivity(intent);
    }

    /**
     * Arguments are empty. The fragment reads everything from SessionManager.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();
        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Only binds views, sets the fixed localized labels and attaches click handlers. Row
     * visibility and profile values wait for refreshProfileViews in onResume, because it uses
     * getView() and so cannot run before this method returns. The logout label set here is
     * replaced by login there when no user is logged in.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        appLevel = ApplicationLevel.getInstance();

        profilePicView = (ImageView) view.findViewById(R.id.my_profile_pic);
        referLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_refer_n_earn);
        nameView = (TextView) view.findViewById(R.id.my_profile_name);
        initialsView = (TextView) view.findViewById(R.id.txt_initials);
        emailView = (TextView) view.findViewById(R.id.my_profile_email);
        phoneView = (TextView) view.findViewById(R.id.my_profile_phone);
        walletBalanceView = (TextView) view.findViewById(R.id.my_wallet_balance);
        affiliateDivider = (View) view.findViewById(R.id.divider_affiliate);
        userLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_user);
        affiliateText = (AppCompatTextView) view.findViewById(R.id.txt_affiliate);
        editButton = (AppCompatImageButton) view.findViewById(R.id.ib_edit);
        logoutText = (AppCompatTextView) view.findViewById(R.id.txt_logout);
        walletView = (AppCompatTextView) view.findViewById(R.id.my_wallet_view);
        final TextView settingsView = (AppCompatTextView) view.findViewById(R.id.txt_settings);
        final TextView subscriptionView = (AppCompatTextView) view.findViewById(R.id.subscription_view);
        referEarnText = (AppCompatTextView) view.findViewById(R.id.refer_and_earn_view);
        redeemCouponText = (AppCompatTextView) view.findViewById(R.id.redeem_coupon_view);
        final TextView purchaseHistoryView = (AppCompatTextView) view.findViewById(R.id.purchase_history_view);
        final TextView wishlistView = (AppCompatTextView) view.findViewById(R.id.wishlist_container);
        final RelativeLayout languageView = (RelativeLayout) view.findViewById(R.id.language_view);
        final AppCompatSpinner languageSpinner = (AppCompatSpinner) view.findViewById(R.id.language_spinner);

        // Set here so that onResume can read profile fields before refreshProfileViews fetches the
        // session again.
        session = SessionManager.getInstance(getActivity());

        affiliateText.setText(appLevel.getLocalizedString(R.string.affiliate_dashboard, "affiliate_dashboard"));
        settingsView.setText(appLevel.getLocalizedString(R.string.settings, "settings"));
        logoutText.setText(appLevel.getLocalizedString(R.string.logout, "logout"));
        walletView.setText(appLevel.getLocalizedString(R.string.wallet, "wallet"));
        subscriptionView.setText(appLevel.getLocalizedString(R.string.subscriptions, "subscriptions"));
        wishlistView.setText(appLevel.getLocalizedString(R.string.wishlist, "wishlist"));
        redeemCouponText.setText(appLevel.getLocalizedString(R.string.redeem_access_code, "redeem_access_code"));
        referEarnText.setText(appLevel.getLocalizedString(R.string.referearn, "referearn"));
        purchaseHistoryView.setText(appLevel.getLocalizedString(R.string.purchasehistory, "purchasehistory"));

        editButton.setOnClickListener(this::openProfile);
        affiliateText.setOnClickListener(this::openAffiliate);
        redeemCouponText.setOnClickListener(this::openRedeemCoupon);
        settingsView.setOnClickListener(this::openSettings);
        walletView.setOnClickListener(this::openWallet);
        subscriptionView.setOnClickListener(this::openSubscriptions);
        referEarnText.setOnClickListener(this::openReferEarn);
        purchaseHistoryView.setOnClickListener(this::openPurchaseHistory);
        wishlistView.setOnClickListener(this::openWishlist);
        profilePicView.setOnClickListener(AccountFragment::onProfilePicClick);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshProfileViews below sets these texts again, along with their visibility.
        nameView.setText(session.getUserField("fname"));
        phoneView.setText(session.getUserField("phone"));
        emailView.setText(session.getUserEmailLocalPart());
        // The flag only triggers when the wallet is enabled. Otherwise it stays set for a later
        // resume.
        if (AccountFragment.walletRefreshNeeded && session.isWallet()) {
            AccountFragment.walletRefreshNeeded = false;
            if (balanceTask != null) {
                balanceTask.cancel(true);
            }
            balanceTask = new WalletBalanceTask();
            balanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        refreshProfileViews();

        // Checked after the views are refreshed. The flag is cleared first so the logout runs
        // once.
        if (profileRefreshNeeded) {
            profileRefreshNeeded = false;
            Utility.logoutUser(requireActivity());
        }
    }
}
