/*
 * Shows one store package loaded from the server and lets the user buy, share or open the cart for
 * it. onCreate binds the views and passes the launch intent through onNewIntent, which works out a
 * package identifier and starts a background PackageDetailLoader. The loader requests the package
 * description, builds packageEntity with per-type item counts, and on success the UI thread calls
 * showPackageDetails to fill in prices, tabs and the buy button. Adding to the cart invalidates
 * the options menu so onCreateOptionsMenu redraws the cart badge count.
 */
package com.galridex.reader.activity;

import app.adapters.CourseTabsAdapter;

import app.util.BookPurchaseHelper;
import app.util.SessionManager;
import app.util.ShareHelper;
import app.util.Utility;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.PackageEntity;
import com.galridex.reader.home.activities.HomeActivity;

import app.fragments.ShoppingCartFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class StorePackageDetailActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance; showPackageDetails overwrites it with the id of
     * the package most recently displayed.
     */
    public static String packageId = "";
    private ProgressDialog progressDialog;
    private TextView priceView;
    private TextView discountView;
    private TextView titleView;
    private TextView authorView;
    private TextView itemCountView;
    private ImageView thumbnailImage;
    private TextView thumbnailTitleView;
    private TextView thumbnailPublisherView;
    private Button buyButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PackageEntity packageEntity;
    private ApplicationLevel appLevel;

    private String currencySymbol = "";
    /**
     * Stays null unless the session has a default country; when null, no country parameter is sent
     * and null is passed to parseStoreBook.
     */
    private String countryCode;

    /**
     * Replaced on every onNewIntent; onDestroy cancels only the most recent loader.
     */
    private PackageDetailLoader loader;
    private SessionManager sessionManager;

    int bookCount = 0, assessmentCount = 0, videoCount = 0, courseCount = 0;

    /**
     * Runs on the UI thread after the loader has filled packageEntity, and needs its count and
     * discount strings to be parseable numbers.
     */
    private void showPackageDetails() {

        String itemsCount = "";
        String packageName = packageEntity.getPackageTitle();
        bookCount = Integer.parseInt(packageEntity.getBookCount());
        videoCount = Integer.parseInt(packageEntity.getVideoCount());
        assessmentCount = Integer.parseInt(packageEntity.getAssessmentCount());
        courseCount = Integer.parseInt(packageEntity.getCourseCount());

        packageId = packageEntity.getPackageId();

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(packageName == null ? "" : packageName);

        thumbnailTitleView.setText(packageEntity.getPackageTitle());
        thumbnailPublisherView.setText(packageEntity.getPublisher());
        Glide.with(StorePackageDetailActivity.this).load(packageEntity.getThumbnailUrl())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(thumbnailImage);

        // Tab titles go in a fixed order (ebooks, assessments, videos, courses), each only when
        // its count is above zero, and the description tab always comes last. CourseTabsAdapter
        // receives this list.
        ArrayList<String> tabDetails = new ArrayList<String>();
        if (bookCount > 0) {
            itemsCount = itemsCount + bookCount + " eBook(s) ";
            tabDetails.add(appLevel.getLocalizedString(R.string.ebooks, "ebooks"));
        }

        if (assessmentCount > 0) {
            // Every type after books adds a leading comma. With 0 books, 2 assessments and 3
            // videos the text becomes ",2 Assessment(s),3 Video(s)", and the check below strips
            // the first comma.
            itemsCount = itemsCount + "," + assessmentCount + " Assessment(s)";
            tabDetails.add(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"));
        }

        if (videoCount > 0) {
            itemsCount = itemsCount + "," + videoCount + " Video(s)";
            tabDetails.add(appLevel.getLocalizedString(R.string.videos, "videos"));
        }

        if (courseCount > 0) {
            itemsCount = itemsCount + "," + courseCount + " Course(s)";
            tabDetails.add(appLevel.getLocalizedString(R.string.courses, "courses"));
        }

        tabDetails.add(appLevel.getLocalizedString(R.string.coursedescription, "coursedescription"));


        if ((!itemsCount.isEmpty()) && (itemsCount.charAt(0) == ',')) {
            itemsCount = itemsCount.substring(1);
        }
        // setupWithViewPager takes the tab labels from this adapter, so the adapter must be set on
        // the pager first.
        CourseTabsAdapter adapter = new CourseTabsAdapter(getSupportFragmentManager(), tabDetails, StorePackageDetailActivity.this, packageEntity.getWebUrlId());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        String discount = packageEntity.getDiscount();
        double discountVal = Double.parseDouble(discount);

        // With a discount, the MRP is shown struck through next to the rounded percentage. For
        // example, "12.6" shows as "(13% off)".
        if (discountVal > 0) {

            priceView.setText(currencySymbol + packageEntity.getMrp());
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountView.setText("(" + (Math.round(Double.parseDouble(discount))) + "% off)");

        } else {
            priceView.setText(currencySymbol + packageEntity.getMrp());
            discountView.setText("");
        }

        titleView.setText(packageEntity.getPackageTitle());
        authorView.setText(packageEntity.getPublisher());

        String price = packageEntity.getPrice();

        // The localized label is formatted with the currency symbol and the sale price. The free
        // case below can replace it.
        buyButton.setText(appLevel.getLocalizedFormat(R.string.buy_button_lable, "buy_button_lable", currencySymbol, price));
        itemCountView.setText(itemsCount);

        // These are text comparisons, so only a price or MRP of exactly "0" marks the package as
        // free. That clears the price, shows the free label and turns the button into an add
        // action.
        if (packageEntity.getPrice().equals("0") || packageEntity.getMrp().equals("0")) {
            priceView.setText("");
            discountView.setText(appLevel.getLocalizedString(R.string.free, "free"));
            buyButton.setText(appLevel.getLocalizedString(R.string.add, "add"));
        }

    }

    /**
     * Converts the package into a book entity for the purchase helper. invalidateOptionsMenu then
     * rebuilds the menu so the cart badge shows the new count.
     */
    private void addToCart(View view) {

        BookPurchaseHelper.purchase(Utility.packageToBook(packageEntity), StorePackageDetailActivity.this, true);

        StorePackageDetailActivity.this.invalidateOptionsMenu();

    }

    /**
     * Uses the shared cart fragment: an empty cart shows a toast, otherwise the cart opens as a
     * dialog.
     */
    private void openCart(View v) {

        ShoppingCartFragment cartFragment = ShoppingCartFragment.getInstance();

        if (cartFragment.isCartEmpty()) {

            Toast.makeText(StorePackageDetailActivity.this, appLevel.getLocalizedString(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();

        } else {

            cartFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    @Override
    public void onBackPressed() {

        // When the helper reports only one running activity, HomeActivity is started before the
        // normal back handling finishes this one.
        if (Utility.isSingleActivityRunning(StorePackageDetailActivity.this)) {

            Intent intent = new Intent(StorePackageDetailActivity.this, HomeActivity.class);
            startActivity(intent);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any price text is built, because showPackageDetails prefixes every amount
        // with this symbol.
        currencySymbol = getResources().getString(R.string.currency_symbol);

        appLevel = ApplicationLevel.getInstance();

        setContentView(R.layout.activity_store_package_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        sessionManager = SessionManager.getInstance(StorePackageDetailActivity.this);

        if (sessionManager.isDefaultCountryCodeSet()) {
            countryCode = sessionManager.getCountryCode();
        }

        viewPager = (ViewPager) findViewById(R.id.bookStoreBookDetailViewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        priceView = (TextView) findViewById(R.id.bs_item_price);
        discountView = (TextView) findViewById(R.id.bs_item_discount);
        titleView = (TextView) findViewById(R.id.bs_book_detail_title);
        authorView = (TextView) findViewById(R.id.bs_book_detail_author);
        itemCountView = (TextView) findViewById(R.id.bs_item_count);
        thumbnailTitleView = (TextView) findViewById(R.id.thumbnail_title);
        thumbnailPublisherView = (TextView) findViewById(R.id.thumbnail_publisher);
        buyButton = (Button) findViewById(R.id.bs_book_buy);
        thumbnailImage = (ImageView) findViewById(R.id.bs_book_detail_thumbnail);

        buyButton.setOnClickListener(view -> addToCart(view));
        // The launch intent goes through the same path as intents delivered later, so the first
        // load and any reload share one code path.
        onNewIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);

        MenuItem menuItem = menu.findItem(R.id.share);
        menuItem.setTitle(appLevel.getLocalizedString(R.string.share, "share"));

        menuItem = menu.findItem(R.id.store_cart_item);
        menuItem.setTitle(appLevel.getLocalizedString(R.string.view_cart, "view_cart"));

        // The cart item uses a custom action view with a badge. The badge shows the cart size and
        // is hidden at zero, and clicks on the view are wired here to openCart.
        View view = menu.findItem(R.id.store_cart_item).getActionView();
        TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
        int count = ShoppingCartFragment.getInstance().getCartItems().size();

        if (count > 0) {

            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(ShoppingCartFragment.getInstance().getCartItems().size()));

        } else {

            txtCount.setVisibility(View.GONE);
        }

        view.setOnClickListener(view1 -> openCart(view1));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // cancel(true) means AsyncTask will not call onPostExecute, so the loader does not touch
        // views after destruction.
        if (loader != null)
            loader.cancel(true);

        // Dismissed here so the dialog's window is not left attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loader = new PackageDetailLoader();

        String uri;
        // An explicit "PACKAGE_URL" extra wins. Otherwise the last path segment of the intent data
        // is used, so data ending in "/description/pkg-7" yields "pkg-7". Data with no slash is
        // kept whole, because lastIndexOf returns -1 and substring(0) copies it all. Missing or
        // empty data yields "".
        if (intent.hasExtra("PACKAGE_URL")) {
            uri = intent.getStringExtra("PACKAGE_URL");
        } else {
            uri = intent.getDataString();
            if (uri != null && uri.length() > 0) {
                int indexofLastSlash = uri.lastIndexOf("/");
                uri = uri.substring(indexofLastSlash + 1);
            } else {
                uri = "";
            }
        }

        // THREAD_POOL_EXECUTOR lets this load run in parallel rather than queue behind other
        // AsyncTasks on the default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.store_search:

                Intent intent = new Intent(StorePackageDetailActivity.this, SearchActivity.class);
                startActivity(intent);
                return true;
            case R.id.share:
                // Sharing needs a loaded package with a non-empty web URL id; before loading
                // finishes, or without that id, a toast is shown instead.
                if (packageEntity != null && !packageEntity.getWebUrlId().isEmpty()) {

                    String url = "https://" + sessionManager.getDomainName() + "/store/packages/description/" + packageEntity.getWebUrlId();
                    ShareHelper helper = new ShareHelper();
                    helper.share(this, url);

                } else {

                    Toast.makeText(StorePackageDetailActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground runs the request and parsing on a worker thread and assigns the outer
     * packageEntity field. onPostExecute then reads that field on the UI thread through
     * showPackageDetails.
     */
    private class PackageDetailLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            // Kept if ApiClient.get throws, in which case this object's status code decides the
            // outcome below.
            HttpResponse response = new HttpResponse("", Utility.retryCount);

            Map<String, String> map = new HashMap<String, String>();
            if (countryCode != null) {
                map.put("country", countryCode);
            }

            try {

                // The identifier is URL-encoded as UTF-8 so it forms a single path segment; an
                // empty identifier gives a path ending in "description/".
                response = ApiClient.get("packages/description/" + URLEncoder.encode(args[0], "UTF-8"), map);

            } catch (IllegalStateException | IOException e) {

                e.printStackTrace();
            }

            // Any status other than 200 is reported to onPostExecute as the string "false", which
            // leads to the error toast.
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {

                return "false";

            } else {

                try {

                    String json = response.getBody();
                    JSONObject resObject = new JSONObject(json);

                    JSONArray packages = resObject.getJSONArray("data");

                    // Only the first entry of "data" is used. An empty array throws JSONException,
                    // which is caught below and returns "false".
                    JSONObject packageObject = packages.getJSONObject(0);

                    BookEntity bookEntity = null;
                    bookEntity = Utility.parseStoreBook(packageObject, "packages", countryCode);

                    packageEntity = new PackageEntity();

                    packageEntity.setPackageId(bookEntity.getBookId());
                    packageEntity.setPackageTitle(bookEntity.getTitle());
                    packageEntity.setPublisher(bookEntity.getPublisher());
                    packageEntity.setPrice(bookEntity.getPrice());
                    packageEntity.setMrp(bookEntity.getMrp());
                    packageEntity.setDiscount(bookEntity.getDiscount());
                    packageEntity.setDescription(bookEntity.getDescription());
                    packageEntity.setThumbnailUrl(bookEntity.getThumbnailUrl());
                    packageEntity.setPackageObject(bookEntity.getBookJsonObject());
                    packageEntity.setWebUrlId(bookEntity.getWebUrlId());

                    // Each count is the length of its array. When a key is absent, that count
                    // keeps whatever value PackageEntity already holds.
                    String jsonName = "galridex:books";
                    if (packageObject.has(jsonName)) {

                        JSONArray jsonData = packageObject.getJSONArray(jsonName);
                        packageEntity.setBookCount("" + jsonData.length());
                    }

                    jsonName = "galridex:assessments";
                    if (packageObject.has(jsonName)) {

                        JSONArray jsonData = packageObject.getJSONArray(jsonName);
                        packageEntity.setAssessmentCount("" + jsonData.length());
                    }

                    jsonName = "galridex:videos";
                    if (packageObject.has(jsonName)) {

                        JSONArray jsonData = packageObject.getJSONArray(jsonName);
                        packageEntity.setVideoCount("" + jsonData.length());
                    }

                    jsonName = "galridex:courses";
                    if (packageObject.has(jsonName)) {

                        JSONArray jsonData = packageObject.getJSONArray(jsonName);
                        packageEntity.setCourseCount("" + jsonData.length());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }

                return "true";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The background result is the text "true" or "false" rather than a Boolean, so this
            // comparison chooses between rendering and the error toast.
            if (result.equals("true")) {

                showPackageDetails();

            } else {

                Toast.makeText(StorePackageDetailActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Created once and reused by later loads. It cannot be cancelled by back or outside
            // touches, so the user waits until onPostExecute dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(StorePackageDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.loading, "loading"));
            }

            if (!progressDialog.isShowing())
                progressDialog.show();

        }
    }
}
