/*
 * Shows the store page of one assessment and lets the user add it to the cart or share it.
 * onNewIntent, which onCreate also calls with the launching intent, either takes a BookEntity
 * passed in the intent or fetches the assessment through AssessmentLoadTask. The fetch uses the
 * last segment of the intent's data URI as the id. Both paths end in bindBook, which fills the
 * header, price, buy button and a ViewPager of assessment tabs. The book field is shared by the
 * task, bindBook, addToCart and the share action, while the task and onDestroy share loadTask and
 * progressDialog.
 */
package com.galridex.reader.activity;

import app.adapters.AssessmentPagerAdapter;

import app.util.BookPurchaseHelper;
import app.util.Utility;
import app.util.SessionManager;
import app.util.ShareHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.home.activities.HomeActivity;

import app.fragments.ShoppingCartFragment;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiClient;
import app.network.HttpResponse;

public class StoreAssessmentDetailActivity extends AppCompatActivity {

	/** The last standalone assessment the player submitted. */
	public static String submittedAssessmentId = "";

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private TextView titleView;
	private TextView authorView;
	private Button buyButton;
	private TextView questionCountView;
	private TextView thumbnailTitleView;
	private TextView publisherView;
	/**
	 * Kept so onDestroy can cancel an in-flight fetch.
	 */
	private AssessmentLoadTask loadTask;
	private String title;
	/**
	 * Created lazily by the task's onPreExecute and set back to null whenever it is dismissed, so
	 * the next fetch builds a fresh one.
	 */
	private ProgressDialog progressDialog;
	public Activity activity;
	/**
	 * Set only when the session has a default country code; while null it is left out of the
	 * request.
	 */
	private String country;
	private SessionManager session;
	private BookEntity book;
	private ImageView thumbnailView;
	private ApplicationLevel appLevel;
	private String currencySymbol = "";
	private TextView priceView;
	private TextView discountView;

	/**
	 * Load individual assessment
	 */
	@SuppressLint("StaticFieldLeak")
	private class AssessmentLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * The id is URL-encoded before going into the path. Only the first object of the
		 * response's "data" array is parsed into book. A missing or empty array, a parse error, a
		 * non-200 status, or a thrown request that leaves the placeholder response all give
		 * "false".
		 */
		@Override
		protected String doInBackground(String... assesmentId) {
			HttpResponse response = new HttpResponse("", Utility.retryCount);
			Map<String, String> requestData = new HashMap<>();
			if (country != null) {
				requestData.put("country", country);
			}
			try {
				response = ApiClient.get("assessments/description/" + URLEncoder.encode(assesmentId[0], "UTF-8"), requestData);
			} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
			}
			if (response.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(response.getBody());
					JSONObject dataObject = jsonObject.getJSONArray("data").getJSONObject(0);
					book = Utility.parseStoreBook(dataObject, "assessments", country);
					return "true";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return "false";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed on both results before the outcome is handled.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result.equals("true")) {
				if (getSupportActionBar() != null) {
					getSupportActionBar().setTitle(book.getTitle());
				}
				bindBook();
			} else {
				Toast.makeText(activity, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// An existing dialog is reused and shown only if not already visible, so repeated
			// fetches do not stack dialogs.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(StoreAssessmentDetailActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(appLevel.getLocalizedString(R.string.loading, "loading"));
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Bind individual assessment with a view.
	 */
	private void bindBook() {
		// Expects book to be set; its discount, MRP and price are strings, and the discount must
		// parse as a number.
		title = book.getTitle();
		titleView.setText(book.getTitle());
		authorView.setText(book.getAuthor());
		questionCountView.setText(appLevel.getLocalizedFormat(R.string.questionscount, "questionscount", book.getTotalQuestionCount()));
		viewPager.setAdapter(new AssessmentPagerAdapter(getSupportFragmentManager(), book.getWebUrlId()));
		tabLayout.setupWithViewPager(viewPager);
		// A positive discount strikes through the MRP and shows the rounded percentage, so "12.6"
		// gives "(13% off)". Otherwise the strike flag is cleared explicitly, because an earlier
		// bind from a previous intent may have set it on the same view.
		double discount = Double.parseDouble(book.getDiscount());
		if (discount > 0) {
			priceView.setText(currencySymbol + book.getMrp());
			priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			discountView.setText("(" + Math.round(Double.parseDouble(book.getDiscount())) + "% off)");
		} else {
			priceView.setText(currencySymbol + book.getMrp());
			priceView.setPaintFlags(priceView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			discountView.setText("");
		}
		// The priced label set here is replaced below for free items. The free check compares
		// strings, so only exactly "0" counts: a price of "0.00" still shows the priced label.
		buyButton.setText(appLevel.getLocalizedFormat(R.string.buy_button_lable, "buy_button_lable", currencySymbol, book.getPrice()));
		// Free books are offered as "add" instead of showing a price
		if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
			priceView.setText("");
			discountView.setText(appLevel.getLocalizedString(R.string.free, "free"));
			buyButton.setText(appLevel.getLocalizedString(R.string.add, "add"));
		}
		// The thumbnail loads asynchronously with a cross-fade.
		Glide.with(this).load(book.getThumbnailUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(thumbnailView);
		thumbnailTitleView.setText(book.getTitle());
		publisherView.setText(book.getPublisher());
	}

	/**
	 * invalidateOptionsMenu makes onCreateOptionsMenu run again so the cart badge reflects the
	 * item just passed to BookPurchaseHelper.
	 */
	private void addToCart(View v) {
		BookPurchaseHelper.purchase(book, activity, true);
		invalidateOptionsMenu();
	}

	/**
	 * An empty cart only gets a short message; otherwise the cart opens as a dialog fragment.
	 */
	private void openCart(View view) {
		final ShoppingCartFragment shoppingCartFragment = ShoppingCartFragment.getInstance();
		if (shoppingCartFragment.isCartEmpty()) {
			Toast.makeText(this, appLevel.getLocalizedString(R.string.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
		} else {
			shoppingCartFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
		}
	}

	/**
	 * When Utility.isSingleActivityRunning reports true, HomeActivity is started before the normal
	 * back handling finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (Utility.isSingleActivityRunning(activity)) {
			startActivity(new Intent(activity, HomeActivity.class));
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_store_assessment_detail);
		// Prices on this screen always use the resource currency symbol.
		currencySymbol = getResources().getString(R.string.currency_symbol);
		appLevel = ApplicationLevel.getInstance();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		session = SessionManager.getInstance(this);
		if (session.isDefaultCountryCodeSet()) {
			country = session.getCountryCode();
		}
		viewPager = (ViewPager) findViewById(R.id.store_assessment_detail_viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		titleView = (TextView) findViewById(R.id.assessment_title);
		authorView = (TextView) findViewById(R.id.assessment_author);
		priceView = (TextView) findViewById(R.id.assessment_price);
		discountView= (TextView) findViewById(R.id.assessment_discount);
		questionCountView = (TextView) findViewById(R.id.question_count);
		thumbnailTitleView = (TextView) findViewById(R.id.thumbnail_title);
		publisherView = (TextView) findViewById(R.id.thumbnail_publisher);
		buyButton = (Button) findViewById(R.id.assessment_buy);
		thumbnailView = (ImageView) findViewById(R.id.bs_assessment_thumbnail);
		buyButton.setOnClickListener(this::addToCart);
		// The launching intent goes through onNewIntent so first launch and later intents share
		// one loading path.
		onNewIntent(getIntent());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
		// The cart item's action view holds the count badge, and the click listener set on that
		// view opens the cart.
		MenuItem item = menu.findItem(R.id.store_cart_item);
		menu.findItem(R.id.store_cart_item).setTitle(appLevel.getLocalizedString(R.string.view_cart, "view_cart"));
		menu.findItem(R.id.share).setTitle(appLevel.getLocalizedString(R.string.share, "share"));
		View notifCount = item.getActionView();
		TextView notifTextView = (TextView) notifCount.findViewById(R.id.txtCount);
		// The badge shows the cart size and is hidden when the cart is empty.
		if (ShoppingCartFragment.getInstance().getCartItems().size() > 0) {
			notifTextView.setVisibility(View.VISIBLE);
			notifTextView.setText(String.valueOf(ShoppingCartFragment.getInstance().getCartItems().size()));
		} else {
			notifTextView.setVisibility(View.GONE);
		}
		notifCount.setOnClickListener(this::openCart);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late result cannot
	 * touch views of a destroyed activity. A still-showing dialog is dismissed before the window
	 * goes away.
	 */
	@Override
	public void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A BookEntity extra is bound immediately without a network call.
		if (intent.hasExtra("BOOK_Entity")) {
			book = (BookEntity) intent.getSerializableExtra("BOOK_Entity");
			if (getSupportActionBar() != null) {
				ActionBar actionBar = getSupportActionBar();
				actionBar.setTitle(book.getTitle() == null ? "" : book.getTitle());
			}
			bindBook();
		} else {
			// Otherwise the id is everything after the last '/' of the data URI: a URI ending in
			// "/description/abc-123" gives "abc-123", and a string with no '/' is used whole. With
			// neither an extra nor data, nothing is loaded.
			String dataString = intent.getDataString();
			if (dataString != null && dataString.length() > 0) {
				int lastIndex = dataString.lastIndexOf("/");
				String assesmentId = dataString.substring(lastIndex + 1);
				loadTask = new AssessmentLoadTask();
				// Runs on the thread pool executor rather than the default serial one, so the
				// fetch does not wait behind other AsyncTasks.
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, assesmentId);
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * Home goes through onBackPressed so the HomeActivity fallback applies there too. Share needs
	 * a loaded book with a non-empty web id, or a generic message is shown. Search and share are
	 * both consumed here, and other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id != android.R.id.home) {
			if (id == R.id.store_search) {
				Intent i = new Intent(StoreAssessmentDetailActivity.this, SearchActivity.class);
				startActivity(i);
				return true;
			} else if (id == R.id.share) {
				if (book != null && !book.getWebUrlId().isEmpty()) {
					String url = "https://" + session.getDomainName() + "/store/assessments/description/" + book.getWebUrlId();
					new ShareHelper().share(this, url);
				} else {
					Toast.makeText(this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
				}
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		onBackPressed();
		return true;
	}
}
