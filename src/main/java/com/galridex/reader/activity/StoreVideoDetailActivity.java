/*
 * Shows one store video's details and a horizontally scrolling, paged list of related videos.
 * onCreate binds the views and passes the launching intent to onNewIntent. onNewIntent resolves
 * the video id, cancels any running loads, resets paging and starts VideoDescriptionTask. When
 * that task has parsed the video into the shared book field, it fills the header and description
 * and starts RelatedVideosTask. RelatedVideosAdapter appends each page of results, and binding its
 * last row asks for the next page of 12. The tasks and the adapter share book and skipCount, and
 * book is written on a background thread before any of the views read it.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.ShoppingCartFragment;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.ui2.StoreMenuClickListener;
import app.util.BookPurchaseHelper;
import app.util.Utility;
import app.util.SessionManager;
import app.util.ShareHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class StoreVideoDetailActivity extends AppCompatActivity {

    /**
     * Set by VideoDescriptionTask from the first entry of the response's "data" array;
     * updateVideoDetails, onBuyClick, the share action and RelatedVideosTask's request path all
     * read it.
     */
    private BookEntity book;
    private String currencySymbol = "";
    private ApplicationLevel appLevel;
    /**
     * Raw description text from the server, which may contain HTML; the detail screen receives it
     * unparsed, while the inline view shows Jsoup's plain-text rendering.
     */
    private String description = "";
    private String title = "";
    /**
     * Stays null when the session has no default country, and then both tasks leave out the
     * "country" parameter.
     */
    private String countryCode;
    // Raised by 12 before every related-videos request, so the first request skips 0
    private int skipCount = -12;

    private RelativeLayout progressLayout;
    private RequestManager glideRequests;
    private LinearLayout descriptionContainer;
    private TextView descriptionText;
    private TextView titleView;
    private TextView publisherView;
    private TextView priceView;
    private TextView discountView;
    private Button buyButton;
    private ImageView thumbnailView;
    private RelatedVideosAdapter relatedAdapter;
    private SessionManager userSession;

    /**
     * Both task references are kept so onNewIntent and onDestroy can cancel loads that are still
     * running.
     */
    private VideoDescriptionTask descriptionTask;
    private RelatedVideosTask relatedTask;

    /**
     * The price view shows the MRP and the buy button shows the selling price. The MRP is struck
     * through only when the discount is above zero; for example, a discount of "12.5" renders
     * "(13% OFF)", because Math.round rounds half up.
     */
    private void updateVideoDetails() {
        title = book.getTitle();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }

        buyButton.setVisibility(View.VISIBLE);

        glideRequests.load(this.book.getThumbnailUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(thumbnailView);

        this.publisherView.setText(book.getPublisher());
        this.titleView.setText(book.getTitle());
        String discount = book.getDiscount();
        String mrp = book.getMrp();
        if (Double.parseDouble(discount) > 0) {
            this.priceView.setText(this.currencySymbol + mrp);
            this.priceView.setPaintFlags(this.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountView.setText("(" + Math.round(Double.parseDouble(discount)) + "% OFF)");
        } else {
            this.priceView.setText(this.currencySymbol + mrp);
            // The strike-through flag is cleared explicitly because the same views are reused when
            // a new intent loads another video.
            this.priceView.setPaintFlags(this.priceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            discountView.setText("");
        }
        buyButton.setText("BUY " + this.currencySymbol + book.getPrice());

        // This check runs last, so it overrides the texts set above. Prices are compared as text,
        // so only the exact string "0" counts as free and blanks the price.
        if (book.getPrice().equals("0") || mrp.equals("0")) {
            this.priceView.setText("");
            discountView.setText("FREE");
            buyButton.setText("ADD");
        }
    }

    private void onBuyClick(View view) {
        BookPurchaseHelper.purchase(this.book, this, true);
    }

    /**
     * Passes the current title and the unparsed description to StoreBookDescriptionDetailActivity.
     */
    private void onDescriptionClick(View view) {
        Intent intent = new Intent(this, StoreBookDescriptionDetailActivity.class);
        intent.putExtra("BOOK_TITLE", title);
        intent.putExtra("BOOK_DESCRIPTION", description);
        startActivity(intent);
    }

    /**
     * The cart menu item uses a custom action view, and clicks on that view arrive here rather
     * than in onOptionsItemSelected; an empty cart shows a toast instead of the sheet.
     */
    private void onCartClick(View view) {
        ShoppingCartFragment sheetDialogFragment = ShoppingCartFragment.getInstance();
        if (sheetDialogFragment.isCartEmpty())
            Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.cartnoitems,"cartnoitems"), Toast.LENGTH_SHORT).show();
        else
            sheetDialogFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
    }

    @Override
    public void onBackPressed() {

        // When Utility reports this as the only running activity, for example after opening from a
        // link, HomeActivity is started first so that going back still lands inside the app.
        if (Utility.isSingleActivityRunning(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_video_detail);

        glideRequests = Glide.with(this);

        currencySymbol = getResources().getString(R.string.currency_symbol);
        appLevel = ApplicationLevel.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        userSession = SessionManager.getInstance(this);

        if(userSession.isDefaultCountryCodeSet()) {
            countryCode = userSession.getCountryCode();
        }

        progressLayout = findViewById(R.id.video_description_progress_bar);

        descriptionContainer = findViewById(R.id.description_container);
        descriptionText = findViewById(R.id.description_text);
        TextView readmoreDesc = findViewById(R.id.read_more_description);

        titleView = findViewById(R.id.video_title);
        publisherView = findViewById(R.id.video_publisher);
        priceView = findViewById(R.id.item_price);
        discountView = findViewById(R.id.item_discount);
        buyButton = findViewById(R.id.video_buy_btn);

        thumbnailView = findViewById(R.id.video_thumbnail);

        readmoreDesc.setText(appLevel.getLocalizedString(R.string.read_more,"read_more"));

        RecyclerView recyclerView = findViewById(R.id.related_videos_horizontal_list);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter must exist before the onNewIntent call below, because that method clears the
        // adapter's list.
        recyclerView.setAdapter(relatedAdapter = new RelatedVideosAdapter());

        buyButton.setOnClickListener(view -> onBuyClick(view));

        readmoreDesc.setOnClickListener(view -> onDescriptionClick(view));

        // Routes the first launch through the same reset-and-load path used when the activity is
        // relaunched with a new intent.
        onNewIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
        MenuItem item = menu.findItem(R.id.share);
        item.setVisible(false);

        menu.findItem(R.id.store_cart_item).setTitle(appLevel.getLocalizedString(R.string.view_cart, "view_cart"));

        View view = menu.findItem(R.id.store_cart_item).getActionView();
        TextView textView = view.findViewById(R.id.txtCount);

        // The badge count is read only when the menu is created; it is hidden when the cart is
        // empty.
        if (ShoppingCartFragment.getInstance().getCartItems().size() > 0) {
            textView.setVisibility(View.VISIBLE);
            String text = String.valueOf(ShoppingCartFragment.getInstance().getCartItems().size());
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }

        view.setOnClickListener(v -> {
            onCartClick(v);
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (descriptionTask != null) {
            descriptionTask.cancel(true);
        }

        if (relatedTask != null) {
            relatedTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The id comes from the VIDEO_WEB_URL extra, as set by onItemClick, or else from the last
        // path segment of the data URI. For example, a data path ending in
        // "/videos/description/abc" yields "abc". With neither source, an empty id is requested.
        String videoId = "";
        if (intent.hasExtra("VIDEO_WEB_URL")) {
            videoId = intent.getStringExtra("VIDEO_WEB_URL");
        } else {
            String path = intent.getDataString();
            if ((path != null) && (path.length() > 0)) {
                int index = path.lastIndexOf("/");
                videoId = path.substring(index + 1);
            }
        }

        // Old loads are cancelled before the reset. A cancelled AsyncTask skips onPostExecute, so
        // a late result for the previous video cannot refill the list that was just cleared.
        if (descriptionTask != null) {
            descriptionTask.cancel(true);
        }
        if (relatedTask != null) {
            relatedTask.cancel(true);
        }
        // Set back to -12 so that the next RelatedVideosTask's increment in onPreExecute produces
        // a skip of 0.
        skipCount = -12;
        relatedAdapter.books.clear();
        relatedAdapter.loadingMore = false;
        relatedAdapter.notifyDataSetChanged();

        descriptionTask = new VideoDescriptionTask();
        descriptionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId);

        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.share:
                if (!book.getWebUrlId().isEmpty()) {
                    // The share link is built from the session's domain and the video's web URL
                    // id; an empty id shows an error toast instead.
                    String URL = "https://" + userSession.getDomainName() + "/store/videos/description/" + book.getWebUrlId();
                    ShareHelper shareData = new ShareHelper();
                    shareData.share(this, URL);
                } else {
                    Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.store_cart_item:
                ShoppingCartFragment sheetDialogFragment = ShoppingCartFragment.getInstance();
                if (sheetDialogFragment.isCartEmpty())
                    Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.cartnoitems,"cartnoitems"), Toast.LENGTH_SHORT).show();
                else
                    sheetDialogFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
                return true;

            case android.R.id.home:
                // The Up button reuses the back logic, including the fallback to HomeActivity.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class RelatedVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the pages loaded so far, in server order; loadingMore is true while a page request
         * is in flight, so repeated binds of the last row don't start a second request.
         */
        private ArrayList<BookEntity> books = new ArrayList<>();
        private boolean loadingMore = false;

        private class VideoViewHolder extends RecyclerView.ViewHolder {

            private TextView mrpView;
            private TextView priceView;
            private TextView titleView;
            private ImageView thumbnailView;
            private ImageView overflowButton;
            private ProgressBar progressBar;

            public VideoViewHolder(View view) {
                super(view);
                mrpView = view.findViewById(R.id.mrp_store_item);
                priceView = view.findViewById(R.id.price_store_item);
                titleView = view.findViewById(R.id.store_item_title);
                thumbnailView = view.findViewById(R.id.img_store_item);
                overflowButton = view.findViewById(R.id.store_item_overflow_menu);
                progressBar = view.findViewById(R.id.small_progress_bar);

                overflowButton.setOnClickListener(new StoreMenuClickListener(StoreVideoDetailActivity.this));

                thumbnailView.setOnClickListener(v -> onItemClick(v));
            }

            private void onItemClick(View view) {
                // Reads the position that onBindViewHolder stored in the thumbnail's tag.
                int position = (Integer) view.getTag();
                BookEntity book = books.get(position);
                Intent intent = new Intent(StoreVideoDetailActivity.this, StoreVideoDetailActivity.class);
                intent.putExtra("VIDEO_WEB_URL", book.getWebUrlId());
                // Finishes this screen and opens a fresh instance for the chosen video, so
                // following related videos does not stack up activities.
                finish();
                startActivity(intent);
            }
        }

        private boolean isLastPosition(int position) {
            return ((books.size() - 1) == (position));
        }

        /**
         * Paging stops once a page comes back short. After a request with skip s, a full page
         * leaves at least s + 12 items. For example, skip 0 returning 12 gives 12 >= 12, so skip
         * 12 is loaded next; if that returns 5, then 17 < 24 and no more requests are made. A
         * failed request adds nothing, so it also ends paging.
         */
        private void loadNextPage() {
            if (books.size() < (skipCount + 12)) {
                return;
            }

            loadingMore = true;

            if (relatedTask != null) {
                relatedTask.cancel(true);
            }

            relatedTask = new RelatedVideosTask();
            relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        /**
         * A null list is ignored, but the view is still refreshed.
         */
        public void addBooks(ArrayList<BookEntity> books) {
            if (books != null) {
                this.books.addAll(books);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            VideoViewHolder holder = (VideoViewHolder) vh;

            // Binding the last row requests the next page. That row's spinner is shown only if
            // loadNextPage actually started a request, which it signals by setting loadingMore.
            if (isLastPosition(position) && !loadingMore) {
                loadNextPage();

                if (loadingMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.titleView.setText(books.get(position).getTitle());
            // Uses the same exact-"0" text test as the header, so the list and the detail view
            // agree on which items are free.
            if (books.get(position).getPrice().equals("0") || books.get(position).getMrp().equals("0")) {
                holder.mrpView.setText("");
                holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.priceView.setText("Free");
            } else {
                // The discount only decides whether the MRP is struck through and whether the
                // selling price is shown beside it.
                double discount = Double.parseDouble(books.get(position).getDiscount());
                if (discount > 0) {
                    holder.mrpView.setText(currencySymbol + books.get(position).getMrp());
                    holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.priceView.setText(currencySymbol + books.get(position).getPrice());
                } else {
                    holder.mrpView.setText(currencySymbol + books.get(position).getMrp());
                    holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.priceView.setText("");
                }
            }

            glideRequests
                    .load(books.get(position).getThumbnailUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbnailView);

            // The position tag is read by onItemClick. The overflow button's tag carries the
            // BookEntity for StoreMenuClickListener.
            holder.thumbnailView.setTag(position);
            holder.overflowButton.setTag(books.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.store_end_level_video_grid_view_item, viewGroup, false);
            return new VideoViewHolder(itemView);
        }
    }

    private class VideoDescriptionTask extends AsyncTask<String, Void, String> {

        /**
         * If ApiClient throws, this initial response is the one whose status code is checked
         * below, so the task returns "false" unless it reports 200.
         */
        private HttpResponse response = new HttpResponse("", Utility.retryCount);

        @Override
        protected String doInBackground(String... params) {
            ApplicationLevel aplLevel = ApplicationLevel.getInstance();

            String orgniId = aplLevel.getOrganisationId();

            Map<String, String> uriMap = new HashMap<>();

            if (countryCode != null) {
                uriMap.put("country", countryCode);
            }

            try {
                // The id is URL-encoded because it becomes a path segment of the request.
                String videoId = URLEncoder.encode(params[0], "UTF-8");
                response = ApiClient.get("videos/description/"+videoId, uriMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            int statusCode = response.getStatusCode();

            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only the first element of "data" is used. An empty array makes getJSONObject
                    // throw a JSONException, and the task then returns "false".
                    book = Utility.parseStoreBook(jsonArray.getJSONObject(0), "videos", countryCode);
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress overlay for the whole fetch; onPostExecute hides it whether or
            // not the fetch succeeded.
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressLayout.setVisibility(View.GONE);

            if (result.equals("true")) {
                description = book.getDescription();

                // An empty description or the literal "{}" hides the description block. Otherwise
                // Jsoup strips the markup and keeps only the body text.
                if (description != null && description.length() > 0 && !description.equals("{}")) {
                    Document document = Jsoup.parse(description);
                    descriptionText.setText(document.body().text());
                    descriptionContainer.setVisibility(View.VISIBLE);
                } else {
                    descriptionContainer.setVisibility(View.GONE);
                }

                // Related videos are requested only at this point, because their request path
                // needs the id of the book just parsed.
                relatedTask = new RelatedVideosTask();
                relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                updateVideoDetails();
            } else {
                Toast.makeText(StoreVideoDetailActivity.this,
                        getResources().getString(R.string.somethingwentwrong),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private class RelatedVideosTask extends AsyncTask<Void, Void, String> {

        private HttpResponse response = new HttpResponse("", Utility.retryCount);
        ArrayList<BookEntity> books = new ArrayList<>();

        @Override
        protected String doInBackground(Void... params) {
            ApplicationLevel aplLevel = ApplicationLevel.getInstance();
            String orgniId = aplLevel.getOrganisationId();
            Map<String, String> uriMap = new HashMap<>();
            // The skip value is the current skipCount and the page size is 12, which matches the
            // arithmetic in loadNextPage.
            uriMap.put("queryData", "{}");
            uriMap.put("type", "videos");
            uriMap.put("skip", "" + skipCount);
            uriMap.put("limit", "12");

            if (countryCode != null) {
                uriMap.put("country", countryCode);
            }
            try {
                response = ApiClient.get("bs/organizations/"+orgniId+"/content/"+book.getBookId()+"/related/get", uriMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            int statusCode = response.getStatusCode();

            if (statusCode == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The "data" array is parsed in order, and each entry becomes a BookEntity of
                    // type "videos" priced for countryCode.
                    for (byte i = 0; i < jsonArray.length(); i++) {
                        books.add(Utility.parseStoreBook(jsonArray.getJSONObject(i), "videos", countryCode));
                    }
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The increment runs on the main thread before doInBackground reads skipCount, so the
            // first request uses 0, then 12, then 24.
            skipCount += 12;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The pending flag is cleared on both success and failure; books are appended only
            // when the page parsed successfully.
            relatedAdapter.loadingMore = false;
            if (result.equals("true")) {
                relatedAdapter.addBooks(books);
            }
        }
    }
}
