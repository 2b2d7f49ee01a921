/*
 * Shows one store eBook. It resolves a web URL id from the launching intent, fetches the book's
 * details in the background, then fills the header, price, description and sample controls, and
 * starts two follow-up fetches for the table of contents and for related books. Control runs
 * onCreate → onNewIntent → BookDetailTask. On success, that task's UI callback launches TocTask
 * and RelatedBooksTask and calls populateBookDetails; both follow-ups depend on the book field
 * that BookDetailTask sets. The related-books list pages itself: binding its last row starts
 * another RelatedBooksTask, and the shared skipCount field advances by twelve per request.
 */
package com.galridex.reader.activity;

import app.util.BookPurchaseHelper;
import app.util.Utility;
import app.util.SessionManager;
import app.util.ShareHelper;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;

import app.fragments.ShoppingCartFragment;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;
import app.ui2.StoreMenuClickListener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class StoreBookDetailActivity extends AppCompatActivity {
    ImageView thumbnailImage;
    TextView titleText;
    TextView authorText;
    TextView publisherText;
    TextView priceText;
    TextView languageText;
    TextView discountText;
    TextView typeText;
    TextView sizeText;
    Button buyButton;
    Button sampleButton;
    private TextView descriptionText;
    private TextView descriptionLabel;
    private TextView readMoreDescription;
    private TextView tocText;
    private TextView readMoreToc;
    private LinearLayout descriptionContainer;
    private RecyclerView similarBooksList;
    private SimilarBooksAdapter similarBooksAdapter;

    private SessionManager sessionPrefs;
    /**
     * Stays null when no default country is set, and each request then leaves out the "country"
     * query parameter.
     */
    private String countryCode;

    /**
     * Written by BookDetailTask on its background thread and read afterwards on the UI thread. It
     * is null until that request succeeds, so the click handlers that use it assume the details
     * have loaded.
     */
    BookEntity book;
    /**
     * Raw description from the server, passed unchanged to the full-description screen by the
     * read-more link.
     */
    private String description = "";
    private String plainDescription;
    private String currencySymbol = "";
    /**
     * Built up by buildTocHtml as up to five labels separated by <br>.
     */
    private String tocHtml = "";
    /**
     * Raw body of the TOC response, handed as is to the full TOC screen; null until TocTask
     * succeeds.
     */
    private String tocJson;
    private String bookTitle = "";
    private Uri webUri;
    private BookDetailTask bookDetailTask;
    private TocTask tocTask;
    private RelatedBooksTask relatedTask;
    private Toolbar toolbar;
    private RelativeLayout descriptionProgressBar;
    /**
     * Offset of the next related-books page. Each RelatedBooksTask adds 12 before it runs, so the
     * first request uses 0, the second 12 and the third 24.
     */
    private int skipCount = -12;

    // Glide request manager
    private RequestManager imageLoader;

    /**
     * Runs only after a successful details fetch, so book is set here. The free-book check at the
     * end runs last so it can override the price, discount and button text set above it.
     */
    private void populateBookDetails() {
        webUri = Uri.parse("android-app://" + getResources().getString(R.string.packageName) + "/http/" + ApplicationLevel.getInstance().getDomainName() + "/store/eBooks/description/" + book.getWebUrlId());

        bookTitle = book.getTitle();

        // Plain-text copy of the description with its HTML markup removed.
        plainDescription = Jsoup.parse(book.getDescription()).text();
        buyButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the layout. The button shows only
        // when the book has a sample and the organisation enables "readSampleBookSupport".
        sampleButton.setVisibility(book.isSample() && SessionManager.getInstance(this).isOrgFeatureEnabled("readSampleBookSupport") ? View.VISIBLE : View.INVISIBLE);

        imageLoader.load(book.getThumbnailUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(thumbnailImage);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(bookTitle != null ? bookTitle : "");
        }
        authorText.setText(Html.fromHtml("By: <font color='#e66f47'>" + book.getAuthor() + "</font>"));
        languageText.setText(Html.fromHtml("Language: <font color='#e66f47'>" + book.getDisplayLanguage() + "</font>"));
        publisherText.setText(Html.fromHtml("Publisher: <font color='#e66f47'>" + book.getPublisher() + "</font>"));

        // Any type other than "fixed" or "pdf", compared case-insensitively, is labelled
        // Reflowable, which matches the reader the sample button opens.
        if (book.getBookType().equalsIgnoreCase("fixed")) {
            typeText.setText(Html.fromHtml("Type: <font color='#e66f47'>Fixed Layout</font>"));
        } else if (book.getBookType().equalsIgnoreCase("pdf")) {
            typeText.setText(Html.fromHtml("Type: <font color='#e66f47'>PDF</font>"));
        } else {
            typeText.setText(Html.fromHtml("Type: <font color='#e66f47'>Reflowable</font>"));
        }

        // The literal string "null" counts as missing, so the size row is removed when the server
        // sends it.
        if (book.getSizeInMb()!= null && !"null".equals(book.getSizeInMb())){
            sizeText.setText(Html.fromHtml("Size: <font color='#e66f47'>" + book.getSizeInMb() + "</font>"));
        }else {
            sizeText.setVisibility(View.GONE);
        }


        titleText.setText(book.getTitle());

        String discount = book.getDiscount();
        String mrp = book.getMrp();

        // discount must be a numeric string, since parseDouble throws otherwise. Example: "12.6"
        // shows the struck-through MRP and "(13% OFF)" after Math.round.
        if (Double.parseDouble(discount) > 0) {
            //Set the text
            priceText.setText(currencySymbol + mrp);
            // Add a line to prices on this item
            priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discountText.setText("(" + Math.round(Double.parseDouble(discount)) + "% OFF)");
        } else {
            priceText.setText(currencySymbol + mrp);
            // Clears the strike-through flag explicitly so an undiscounted price never keeps the
            // line.
            priceText.setPaintFlags(priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            discountText.setText("");
        }

        buyButton.setText("BUY " + currencySymbol + book.getPrice());

        // Compares strings, so only the exact value "0" counts as free. In that case the MRP is
        // blanked, "FREE" replaces the discount and the button reads ADD.
        if (book.getPrice().equals("0") || mrp.equals("0")) {
            priceText.setText("");
            discountText.setText("FREE");
            buyButton.setText("ADD");
        }

    }

    /**
     * Runs on TocTask's background thread and reads tocJson, which that task has just stored.
     */
    public void buildTocHtml() {
        try {
            JSONObject json = new JSONObject(tocJson);
            JSONArray tocArray = json.getJSONArray("toc");
            // Only the first five entries are shown
            for (int i = 0; i < tocArray.length() && i != 5; i++) {
                JSONObject tocEntry = tocArray.getJSONObject(i);
                tocHtml += tocEntry.getString("label") + "<br>";
            }
            // Drops the trailing "<br>", which is four characters long. With an empty "toc" array
            // and an empty tocHtml, substring gets a negative end and throws; the catch below
            // rethrows it, and TocTask turns that into a "false" result.
            tocHtml = tocHtml.substring(0, tocHtml.length() - 4);
            tocHtml = "<html></body>" + tocHtml + "</body></html>";
        } catch (Exception e) {
            e.printStackTrace();
            //Handle incorrect json
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // When Utility.isSingleActivityRunning reports true, HomeActivity is started before the
        // default back handling finishes this screen.
        if (Utility.isSingleActivityRunning(this)) {
            //Start Main Activity
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Views must be bound and the adapter attached before onNewIntent is called at the end,
     * because the detail task's callbacks write into these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_book_detail_page);
        // Ties Glide requests to this activity's lifecycle. The same manager loads the header
        // cover and every related-book thumbnail.
        imageLoader = Glide.with(this);
        currencySymbol = this.getResources().getString(R.string.currency_symbol);
        sessionPrefs = SessionManager.getInstance(this);
        if (sessionPrefs.isDefaultCountryCodeSet()) {
            countryCode = sessionPrefs.getCountryCode();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Action bar home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        descriptionProgressBar = (RelativeLayout) findViewById(R.id.book_description_progress_bar);
        descriptionText = (TextView) findViewById(R.id.description_text);
        descriptionLabel = (TextView) findViewById(R.id.description_label);
        sizeText = (TextView) findViewById(R.id.bs_item_size);
        readMoreDescription = (TextView) findViewById(R.id.read_more_description);
        tocText = (TextView) findViewById(R.id.toc_text);
        readMoreToc = (TextView) findViewById(R.id.read_more_toc);
        descriptionContainer = (LinearLayout) findViewById(R.id.description_container);
        titleText = (TextView) findViewById(R.id.bs_book_detail_title);
        authorText = (TextView) findViewById(R.id.bs_book_detail_author);
        publisherText = (TextView) findViewById(R.id.bs_book_detail_publisher);
        priceText = (TextView) findViewById(R.id.bs_item_price);
        languageText = (TextView) findViewById(R.id.bs_item_count);
        discountText = (TextView) findViewById(R.id.bs_item_discount);
        typeText = (TextView) findViewById(R.id.bs_book_detail_type);
        thumbnailImage = (ImageView) findViewById(R.id.bs_book_detail_thumbnail);
        buyButton = (Button) findViewById(R.id.bs_book_buy);
        sampleButton = (Button) findViewById(R.id.preview_sample_button);

        similarBooksList = (RecyclerView) findViewById(R.id.similar_books_horizontal_list);
        // Lays out the related books in one horizontal, non-reversed row.
        similarBooksList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        similarBooksAdapter = new SimilarBooksAdapter();
        similarBooksList.setNestedScrollingEnabled(false);
        similarBooksList.setAdapter(similarBooksAdapter);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding the options menu afterwards recreates the toolbar cart badge, so the
                // cart is recounted after the purchase call.
                BookPurchaseHelper.purchase(book, StoreBookDetailActivity.this, true);
                invalidateOptionsMenu();
            }
        });

        readMoreDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent descriptionDetailIntent = new Intent(StoreBookDetailActivity.this, StoreBookDescriptionDetailActivity.class);
                descriptionDetailIntent.putExtra("BOOK_TITLE", bookTitle);
                descriptionDetailIntent.putExtra("BOOK_DESCRIPTION", description);
                startActivity(descriptionDetailIntent);
            }
        });

        readMoreToc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent descriptionDetailIntent = new Intent(StoreBookDetailActivity.this, StoreBookTocDetailActivity.class);
                descriptionDetailIntent.putExtra("BOOK_TITLE", bookTitle);
                // Passes whatever tocJson holds at tap time, which is null if the TOC has not
                // loaded yet.
                descriptionDetailIntent.putExtra("BOOK_TOC", tocJson);
                startActivity(descriptionDetailIntent);
            }
        });

        sampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Picks the reader activity by book type, the same way the type label does. The
                // fixed and reflowable readers also receive BOOK_DOWNLOAD_FLAG false; the PDF
                // reader does not.
                if (book.getBookType().equalsIgnoreCase("fixed")) {
                    intent = new Intent(StoreBookDetailActivity.this, FixedFormatReaderActivity.class);
                    intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
                    intent.putExtra("BOOK_TITLE", book.getTitle());
                    intent.putExtra("BOOK_DOWNLOAD_FLAG", false);
                } else if (book.getBookType().equalsIgnoreCase("pdf")) {
                    intent = new Intent(StoreBookDetailActivity.this, PdfReaderActivity.class);
                    intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
                    intent.putExtra("BOOK_TITLE", book.getTitle());
                } else {
                    intent = new Intent(StoreBookDetailActivity.this, ReflowReaderActivity.class);
                    intent.putExtra("BOOK_ID_EXIST", book.getBookIdExist());
                    intent.putExtra("BOOK_TITLE", book.getTitle());
                    intent.putExtra("BOOK_DOWNLOAD_FLAG", false);
                }
                // All three readers receive the sample flag, the sample section array and the web
                // URL id.
                intent.putExtra("IS_SAMPLE", true);
                intent.putExtra("SAMPLE_SECTIONS", book.getSampleSectionJsonArray());
                intent.putExtra("BOOK_WEB_URL", book.getWebUrlId());

                startActivity(intent);
            }
        });
        // Sends the launching intent through the same path as later intents, so the first load and
        // any re-delivered intent both start a details fetch.
        onNewIntent(getIntent());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs on first creation and again after each invalidateOptionsMenu, which is how the
        // badge count is refreshed.
        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
        View v = menu.findItem(R.id.store_cart_item).getActionView();
        TextView txtView = (TextView) v.findViewById(R.id.txtCount);
        // The badge shows the size of the shared cart's item list and is hidden when the cart is
        // empty.
        if (ShoppingCartFragment.getInstance().getCartItems().size() > 0) {
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(String.format("%d", ShoppingCartFragment.getInstance().getCartItems().size()));
        } else {
            txtView.setVisibility(View.GONE);
        }
        // The listener goes on the custom action view, because taps on such a view do not reach
        // onOptionsItemSelected.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCartFragment cart = ShoppingCartFragment.getInstance();
                // An empty cart shows a localized toast instead of opening the cart dialog.
                if (cart.isCartEmpty()) {
                    Toast.makeText(StoreBookDetailActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
                } else {
                    cart.show(getSupportFragmentManager(), "Order Dialog Fragment");
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cancels every task that may still be running. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so their callbacks, which touch this activity's views, do not
        // run after destruction.
        if (bookDetailTask != null) {
            bookDetailTask.cancel(true);
        }

        if (tocTask != null) {
            tocTask.cancel(true);
        }

        if (relatedTask != null) {
            relatedTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The id comes from the BOOK_WEB_URL extra when present, otherwise from the last path
        // segment of the data URI; for example ".../store/eBooks/description/abc-123" gives
        // "abc-123". With neither, the id stays empty and the request still goes out.
        String bookWebUrlId = "";
        if (intent.hasExtra("BOOK_WEB_URL")) {
            bookWebUrlId = intent.getStringExtra("BOOK_WEB_URL");
        } else {
            String uriString = intent.getDataString();
            if (uriString != null && uriString.length() > 0) {
                bookWebUrlId = uriString.substring(uriString.lastIndexOf("/") + 1);
            }
        }
        // Replaces the stored task reference, so onDestroy cancels only the most recent details
        // fetch.
        bookDetailTask = new BookDetailTask();
        bookDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookWebUrlId);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share:
                // Sharing needs loaded details; before that, or when the id is empty, a generic
                // error toast is shown instead.
                if (book != null && !book.getWebUrlId().isEmpty()) {
                    String domain = sessionPrefs.getDomainName();
                    String webApiPath = "/store/eBooks/description/" + book.getWebUrlId();
                    // The shared link is https, the session's domain, then the same description
                    // path used for webUri.
                    String shareUrl = "https://" + domain + webApiPath;
                    new ShareHelper().share(this, shareUrl);
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.store_search:
                Intent searchIntent = new Intent(this, SearchActivity.class);
                startActivity(searchIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the book for one web URL id and reports "true" or "false" as a string. On success
     * its UI-thread callback starts the TOC and related-books fetches and fills the page.
     */
    private class BookDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            descriptionProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String success = "false";
            // If ApiClient.get throws, this default object, with its empty body, is what the
            // status check below sees.
            HttpResponse httpResp = new HttpResponse("", Utility.retryCount);
            ApplicationLevel.getInstance().getOrganisationId();
            Map<String, String> queryParams = new HashMap<>();
            if (countryCode != null) {
                queryParams.put("country", countryCode);
            }
            try {
                // URL-encodes the id so it travels as a single path segment.
                String value = URLEncoder.encode(params[0], "UTF-8");
                httpResp = ApiClient.get("books/description/" + value, queryParams);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }


            // Only a 200 response is parsed; any other status leaves the result "false".
            if (httpResp.getStatusCode() == 200) {

                try {
                    JSONObject resp_group_object = new JSONObject(httpResp.getBody());

                    // Only the first element of "data" is used. An empty array throws
                    // JSONException, which makes the result "false".
                    JSONObject resp_object = resp_group_object.getJSONArray("data").getJSONObject(0);

                    // Sets the activity's book field from this background thread; onPostExecute
                    // reads it afterwards on the UI thread.
                    book = Utility.parseStoreBook(resp_object, "eBooks", countryCode);

                    success = "true";
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    success = "false";
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("true")) {

                description = book.getDescription();
                // An empty string or a bare "{}" counts as no description. The label is then
                // hidden and a fixed how-to text is shown instead.
                if(description != null && description.length() > 0 && !description.equals("{}")) {
                    Document parsedDoc = Jsoup.parse(description);
                    descriptionText.setText(parsedDoc.body().text());
                } else {
                    descriptionLabel.setVisibility(View.GONE);
                    // This local shadows the field, so the field keeps the server value that the
                    // read-more link sends.
                    String description = "<html><body style=\"margin:20px;\"><div><h3>How to use</h3><p>After successful purchase, this eBook would be added to your Library.You can access the Library in the following ways :</p>" +
                            "<ul>" +
                            "<li>In Android app, you can download eBook from My eBooks section </li>" +
                            "</ul>" +
                            "</div></body></html>";
                    descriptionText.setText(Html.fromHtml(description));
                }

                // Both follow-up tasks read book, so they start only here, after the details have
                // been parsed.
                tocTask = new TocTask();
                tocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                relatedTask = new RelatedBooksTask();
                relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                populateBookDetails();

            } else {
                descriptionProgressBar.setVisibility(View.GONE);
                Toast.makeText(StoreBookDetailActivity.this, StoreBookDetailActivity.this.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Fetches the table of contents by the book's id, stores the body in tocJson and builds
     * tocHtml on the background thread. The UI callback only displays the result.
     */
    private class TocTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            descriptionProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            String success = "false";
            HttpResponse httpResp = new HttpResponse("", Utility.retryCount);
            Map<String, String> queryParams = new HashMap<>();

            try {
                httpResp = ApiClient.get("/books/" + book.getBookIdExist() + "/toc", queryParams);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // A status other than 200 returns "false" from inside the try. An exception from
            // buildTocHtml lands in the catch and also yields "false".
            try {
                if (httpResp.getStatusCode() == 200) {
                    tocJson = httpResp.getBody();
                    buildTocHtml();
                    success = "true";
                }
                return success;
            } catch (Exception e) {
                e.printStackTrace();
                success = "false";
            }
            return success;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Both BookDetailTask and TocTask show this progress bar. This callback hides it, as
            // does BookDetailTask when its request fails.
            descriptionProgressBar.setVisibility(View.GONE);
            if (s.equals("true")) {
                tocText.setText(Html.fromHtml(tocHtml));
            }
        }
    }

    /**
     * Fetches one page of up to 12 related books into its own list, and the UI callback appends
     * that page to the adapter. An AsyncTask runs only once, so a new instance is made for every
     * page.
     */
    private class RelatedBooksTask extends AsyncTask<Void, Void, String> {
        ArrayList<BookEntity> books;
        public RelatedBooksTask() {
            books = new ArrayList<>();
        }
        @Override
        protected String doInBackground(Void... params) {
            String success = "false";
            HttpResponse httpResp = new HttpResponse("", Utility.retryCount);
            Map<String, String> queryParams = new HashMap<>();

            // The request sends an empty query, the content type, the current page offset and a
            // page size of 12. Country is added only when it is known.
            queryParams.put("queryData", "{}");
            queryParams.put("type", "eBooks");
            queryParams.put("skip", skipCount + "");
            queryParams.put("limit", "12");

            if (countryCode != null) {
                queryParams.put("country", countryCode);
            }

            try {
                String orgId = ApplicationLevel.getInstance().getOrganisationId();
                // Addresses the book by getBookId, while the TOC request uses getBookIdExist.
                httpResp = ApiClient.get("bs/organizations/" + orgId + "/content/" + book.getBookId() + "/related/get/v2", queryParams);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (httpResp.getStatusCode() == 200) {

                try {
                    JSONObject resp_object = new JSONObject(httpResp.getBody());
                    JSONArray responseArray = resp_object.getJSONArray("data");
                    // Each element becomes a BookEntity. A malformed element aborts the whole
                    // page, and the task reports "false".
                    for (int index = 0; index < responseArray.length(); index++) {
                        JSONObject jsonObject = responseArray.getJSONObject(index);
                        BookEntity book = Utility.parseStoreBook(jsonObject, "eBooks", countryCode);
                        books.add(book);
                    }

                    success = "true";
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    success = "false";
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a successful page reaches the adapter, and addBooks also clears the adapter's
            // loading flag.
            if (s.equals("true")) {
                similarBooksAdapter.addBooks(books);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Advancing the offset here, on the UI thread before doInBackground, means the request
            // reads the new value. The check in loadMoreBooks reads the same value.
            skipCount = skipCount + 12;
        }
    }


    /**
     * Shows related books in one growing list and requests the next page when its last row is
     * bound.
     */
    private class SimilarBooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BookEntity> books;
        /**
         * True from the moment a next page is requested until addBooks receives it. It stops a
         * rebind of the last row from starting another request.
         */
        private boolean isLoadingMore = false;

        public SimilarBooksAdapter() {
            books = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_end_level_grid_view_item, parent, false);
            return new BookViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            final BookViewHolder holder = (BookViewHolder) viewHolder;
            // Rows other than the last, and the last row while a page is pending, hide the small
            // spinner. Otherwise, binding the last row tries to load more and shows the spinner
            // only if a request actually started.
            if (!isLastPosition(position) || isLoadingMore) {
                holder.progressBar.setVisibility(View.GONE);
            } else {
                loadMoreBooks();

                if (isLoadingMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            final BookEntity item = books.get(position);
            holder.itemTitle.setText(item.getTitle());

            // Compares strings, so a price or MRP of exactly "0" shows "Free". With a positive
            // discount the struck-through MRP sits beside the price; otherwise only the MRP shows.
            if ((!item.getPrice().equals("0")) && (!item.getMrp().equals("0"))) {
                double discount = Double.parseDouble(item.getDiscount());
                if (discount > 0) {
                    holder.mrpText.setText(currencySymbol + item.getMrp());
                    holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.priceText.setText(currencySymbol + item.getPrice());
                } else {
                    holder.mrpText.setText(currencySymbol + item.getMrp());
                    // Holders are reused, so each branch resets the strike-through flag and texts
                    // rather than leaving those of a previous book.
                    holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.priceText.setText("");
                }
            } else {
                holder.mrpText.setText("");
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.priceText.setText("Free");
            }


            imageLoader.load(item.getThumbnailUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnailImage);
            holder.thumbnailTitle.setText(item.getTitle());

            // A non-empty question count replaces the publisher line, e.g. "40" shows "40
            // Questions".
            if (item.getTotalQuestionCount() != null && item.getTotalQuestionCount().length() > 0) {
                holder.thumbnailPublisher.setText(item.getTotalQuestionCount() + " Questions");
            } else {
                holder.thumbnailPublisher.setText(item.getPublisher());
            }

            // The tag is set on every bind so the overflow button carries the book currently shown
            // in this reused holder.
            holder.overflowButton.setTag(item);
            holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this screen and opens a new one for the tapped book, so the back
                    // stack does not grow with each related book visited.
                    Intent intent = new Intent(StoreBookDetailActivity.this, StoreBookDetailActivity.class);
                    intent.putExtra("BOOK_WEB_URL", item.getWebUrlId());
                    StoreBookDetailActivity.this.finish();
                    StoreBookDetailActivity.this.startActivity(intent);
                }
            });
        }

        /**
         * True only for the final item of the current list, e.g. position 11 when 12 books are
         * loaded.
         */
        private boolean isLastPosition(int position) {
            return (books.size() - 1) == position;
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        /**
         * Treats null as an empty page. The loading flag is cleared and the whole list redrawn
         * either way.
         */
        public void addBooks(ArrayList<BookEntity> booksToAdd) {
            if (booksToAdd != null) {
                books.addAll(booksToAdd);
            }
            isLoadingMore = false;
            notifyDataSetChanged();
        }

        /**
         * Example: after the first page skipCount is 0. With 12 books, 12 < 12 is false, so a
         * second page loads; with 7 books, 7 < 12 holds and paging stops.
         */
        private void loadMoreBooks() {
            // Stop paging once the last page came back short
            if (books.size() < skipCount + 12) {
                return;
            }
            isLoadingMore = true;
            // Cancels any earlier related-books task before replacing the reference, so only one
            // page request is tracked and onDestroy can cancel it.
            if(relatedTask != null) {
                relatedTask.cancel(true);
            }
            relatedTask = new RelatedBooksTask();
            relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Holds the views of one related-book card. The overflow listener is attached once per
         * holder here, not on each bind.
         */
        private class BookViewHolder extends RecyclerView.ViewHolder {
            private ImageView thumbnailImage;
            private TextView priceText;
            private TextView thumbnailTitle;
            private TextView itemTitle;
            private TextView mrpText;
            private TextView thumbnailPublisher;
            private ImageView overflowButton;
            private ProgressBar progressBar;

            public BookViewHolder(View itemView) {
                super(itemView);
                mrpText = (TextView) itemView.findViewById(R.id.mrp_store_item);
                priceText = (TextView) itemView.findViewById(R.id.price_store_item);
                thumbnailTitle = (TextView) itemView.findViewById(R.id.thumbnail_title);
                itemTitle = (TextView) itemView.findViewById(R.id.store_item_title);
                thumbnailPublisher = (TextView) itemView.findViewById(R.id.thumbnail_publisher);
                thumbnailImage = (ImageView) itemView.findViewById(R.id.img_store_item);
                overflowButton = (ImageView) itemView.findViewById(R.id.store_item_overflow_menu);
                progressBar = (ProgressBar) itemView.findViewById(R.id.small_progress_bar);
                overflowButton.setOnClickListener(new StoreMenuClickListener(StoreBookDetailActivity.this));
            }
        }
    }
}
