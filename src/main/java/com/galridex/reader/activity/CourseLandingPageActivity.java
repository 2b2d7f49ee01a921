/*
 * Loads a course's store description, fills the page from it, then loads its modules and, when
 * reviews are allowed, its latest reviews. loadCourse parses the first data entry into course and,
 * for a package, into its included courses. showCourse, loadSections and loadReviews all read
 * course afterwards. A course's modules come from its toc on a plain thread and are posted back to
 * the main thread, while a package lists its own courses. Buying goes through the variant dialog,
 * single-click checkout or the plain purchase helper, depending on the course.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ReviewsEntity;
import com.galridex.reader.home.activities.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.adapters.CourseTocAdapter;
import app.adapters.PricingPlanAdapter;
import app.adapters.ReviewsAdapter;
import app.network.ApiClient;
import app.network.HttpResponse;
import app.network2.ErrorInfo;
import app.torvobex.BookListAdapter2;
import app.ui.binding.CourseLandingPageBinding;
import app.util.BookPurchaseHelper;
import app.util.CourseCheckoutHelper;
import app.util.CourseTocRepository;
import app.util.SessionManager;
import app.util.ShareHelper;
import app.util.StoreApi;
import app.util.Utility;

/**
 * A course's store page: title, price, language, validity and description, its latest reviews
 * with a review box, its modules (a course's sections, whose sample items open in a preview, or a
 * package's courses) and the buy button.
 * A course sold in several variants (plans) asks which one first. Opened with COURSE_WEB_URL, or a
 * store link whose last segment is the course.
 */
public class CourseLandingPageActivity extends BaseActivity implements CourseTocAdapter.CourseTocListener {

    protected CourseLandingPageBinding binding;
    private final ArrayList<ReviewsEntity> reviews = new ArrayList<>();
    private final ArrayList<BookEntity> packageCourses = new ArrayList<>();
    private final ArrayList<CourseTocParent> sections = new ArrayList<>();
    private ReviewsAdapter reviewsAdapter;
    private BookEntity course;
    /**
     * The course slug used in the description request, the share link and the screens opened from
     * here. It stays null when neither the extra nor the link data gives one, and loadCourse then
     * sends an empty string.
     */
    private String courseWebUrl = "";
    /**
     * Sent with store requests only when a default country code is set; otherwise it stays null
     * and is left out of the parameters.
     */
    private String country;
    private String currencySymbol;
    private SessionManager prefs;
    private ApplicationLevel appLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CourseLandingPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        appLevel = ApplicationLevel.getInstance();
        prefs = SessionManager.getInstance(this);
        if (prefs.isDefaultCountryCodeSet()) country = prefs.getCountryCode();
        currencySymbol = prefs.getOrganisationCurrencyCode();
        // Falls back to the app's currency symbol resource when the organisation's currency code
        // is empty.
        if (currencySymbol.isEmpty()) currencySymbol = getString(R.string.currency_symbol);

        courseWebUrl = getIntent().getStringExtra("COURSE_WEB_URL");
        Uri data = getIntent().getData();
        // An explicit COURSE_WEB_URL wins. Otherwise the link's last path segment is the slug, so
        // a path ending in /description/physics-101 gives physics-101.
        if ((courseWebUrl == null || courseWebUrl.isEmpty()) && data != null) {
            courseWebUrl = data.getLastPathSegment();
        }

        binding.rvRatings.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Starts empty and without a course id; loadReviews replaces it once the course is known.
        reviewsAdapter = new ReviewsAdapter(this, reviews, "", false, true);
        binding.rvRatings.setAdapter(reviewsAdapter);
        binding.back.setOnClickListener(v -> onBackPressed());
        // The share link is built from the organisation's domain and the slug, not from the
        // incoming link.
        binding.shareIcon.setOnClickListener(v -> new ShareHelper().share(this,
                "https://" + prefs.getDomainName() + "/s/store/courses/description/" + courseWebUrl));
        binding.buyButton.setOnClickListener(this::onBuyClicked);
        binding.btnPostReview.setOnClickListener(this::onPostReviewClicked);
        binding.btnViewMoreReviews.setOnClickListener(this::onMoreReviewsClicked);
        binding.btnViewMore.setOnClickListener(this::onViewMoreClicked);
        // Pull to refresh reloads everything, starting from the description.
        binding.swipeRefreshLayout.setOnRefreshListener(this::loadCourse);
        loadCourse();
    }

    private void loadCourse() {
        Map<String, String> params = new HashMap<>();
        if (country != null) params.put("country", country);
        StoreApi.INSTANCE.fetchCourseDescription(courseWebUrl == null ? "" : courseWebUrl, params, new StoreApi.CourseDescriptionCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                binding.swipeRefreshLayout.setRefreshing(false);
                // Only the first entry of data is read as the course.
                JSONObject document = new JSONObject(response).getJSONArray("data").getJSONObject(0);
                course = Utility.parsePackageBook(prefs, document, country, prefs.getGstRate());
                packageCourses.clear();
                // A package lists its included courses here. Each one is parsed like the course
                // itself, with the same country and GST rate.
                JSONArray courses = document.optJSONArray("courses");
                for (int i = 0; courses != null && i < courses.length(); i++) {
                    packageCourses.add(Utility.parsePackageBook(prefs, courses.getJSONObject(i), country, prefs.getGstRate()));
                }
                // The page is filled before sections and reviews load, since both read course and
                // only add to the page.
                showCourse();
                loadSections();
                loadReviews();
            }

            @Override
            public void onError(ErrorInfo error) {
                // Failure stops the refresh spinner and keeps whatever the page already showed.
                binding.swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(CourseLandingPageActivity.this,
                        appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCourse() {
        binding.txtTitle.setText(course.getTitle());
        binding.txtTagline.setText(course.getPublisher());
        binding.txtLanguage.setText(course.getDisplayLanguage());
        binding.txtValidity.setText(course.getValidity());
        binding.txtLearnersCount.setText(String.valueOf(course.getUserCount()));
        // A package is recognised by a courseType of "package" in any case, the same test
        // isPackage uses.
        binding.packageChip.setVisibility(course.getCourseType().equalsIgnoreCase("package") ? View.VISIBLE : View.GONE);
        binding.txtRatings.setText(course.isAllowReview() ? course.getRating() + " (" + course.getTotalRatings() + ")" : "");
        binding.ratingsCard.setVisibility(course.isAllowReview() ? View.VISIBLE : View.GONE);
        binding.txtDescription.loadDataWithBaseURL("https://" + prefs.getDomainName() + "/", course.getDescription(),
                "text/html", "UTF-8", null);
        // The course is free when either price or MRP is the string "0". A value such as "0.00"
        // does not match.
        boolean free = course.getPrice().equals("0") || course.getMrp().equals("0");
        if (free) {
            binding.txtPrice.setText(appLevel.getLocalizedString(R.string.free, "free"));
            binding.txtMrp.setText("");
            binding.buyButton.setText(appLevel.getLocalizedString(R.string.add, "add"));
        } else {
            binding.txtPrice.setText(currencySymbol + course.getPrice());
            // The MRP is shown, struck through, only for a positive discount, and a null discount
            // counts as 0. Example: price 499, MRP 999 and discount 50 show 499 beside a struck
            // 999, while discount 0 shows 499 alone.
            double discount = course.getDiscount() == null ? 0 : Double.parseDouble(course.getDiscount());
            binding.txtMrp.setText(discount > 0 ? currencySymbol + course.getMrp() : "");
            binding.txtMrp.setPaintFlags(binding.txtMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            binding.buyButton.setText(appLevel.getLocalizedFormat(R.string.buy_button_lable, "buy_button_lable",
                    currencySymbol, course.getPrice()));
        }
    }

    private void onBuyClicked(View view) {
        if (course == null) return;
        // Variants take precedence over the other paths. Single-click checkout applies only to
        // paid courses, using the same string test as showCourse. Anything else, free courses
        // included, goes to BookPurchaseHelper.purchase.
        if (course.isProductVariant() && course.getProductVariants() != null) {
            showVariants();
        } else if (course.isSingleClickCheckout() && !course.getPrice().equals("0") && !course.getMrp().equals("0")) {
            CourseCheckoutHelper.checkAndAddToLibrary(course, this, true);
        } else {
            BookPurchaseHelper.purchase(course, this, true);
        }
    }

    /** Lists the variants; the chosen one is bought (checkout reads the first variant). */
    private void showVariants() {
        ArrayList<ProductVariantOld> variants = course.getProductVariants();
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new PricingPlanAdapter(this, variants, currencySymbol));
        new AlertDialog.Builder(this)
                .setView(list)
                .setNegativeButton(appLevel.getLocalizedString(R.string.cancel, "cancel"), null)
                .setPositiveButton(appLevel.getLocalizedString(R.string.buy, "buy"), (dialog, which) -> {
                    // The selected variant is moved to index 0: with plans A, B, C and B selected,
                    // the list becomes B, A, C. If none is selected, the order stays as shown.
                    for (int i = 0; i < variants.size(); i++) {
                        if (variants.get(i).isSelected()) {
                            variants.add(0, variants.remove(i));
                            break;
                        }
                    }
                    BookPurchaseHelper.startCheckout(this, course);
                })
                .show();
    }

    private boolean isPackage() {
        return course.getCourseType().equalsIgnoreCase("package");
    }

    /** A course's sections, as the course screen reads a sample's contents (courses/{id}/toc); a package shows its courses. */
    private void loadSections() {
        // A package has no toc to fetch, so it shows its courses at once.
        if (isPackage()) {
            showModules();
            return;
        }
        String courseId = course.getBookId();
        // The request runs on a plain thread, and its results come back through runOnUiThread, so
        // sections is changed only on the main thread.
        new Thread(() -> {
            ArrayList<CourseTocParent> found = new ArrayList<>();
            try {
                HttpResponse response = ApiClient.getAuthenticated("courses/" + courseId + "/toc", new HashMap<>(), false);
                // A status other than 200 or a missing toc leaves found empty, and a parse error
                // keeps the sections parsed before it. Either way the modules card is redrawn from
                // found, and it is hidden when found is empty.
                JSONArray toc = response.getStatusCode() == 200 ? new JSONObject(response.getBody()).optJSONArray("toc") : null;
                for (int i = 0; toc != null && i < toc.length(); i++) {
                    JSONArray children = toc.getJSONObject(i).optJSONArray("items");
                    ArrayList<CourseTocItem> items = new ArrayList<>();
                    for (int j = 0; children != null && j < children.length(); j++) {
                        items.add(tocItem(children.getJSONObject(j)));
                    }
                    // Each top-level toc entry becomes a section whose children are its items. An
                    // entry without items becomes a section with no items.
                    found.add(new CourseTocParent(tocItem(toc.getJSONObject(i)), items));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                sections.clear();
                sections.addAll(found);
                showModules();
            });
        }).start();
    }

    private static CourseTocItem tocItem(JSONObject json) throws JSONException {
        CourseTocItem item = new CourseTocItem();
        item.setId(json.getString("id"));
        item.setTitle(json.getString("title"));
        item.setType(json.getString("type"));
        // Every item gets the same fixed download and completion values; neither is read from the
        // response.
        item.setDownloadStatus("NONE");
        item.setCompleted(true);
        return item;
    }

    /** The modules card: the first three, their count, and view more for them all. */
    private void showModules() {
        boolean isPackage = isPackage();
        // count is the full number of modules, while the list holds at most three. Example: with 7
        // sections, the first 3 are shown and the count reads 7.
        int count = isPackage ? packageCourses.size() : sections.size();
        binding.modulesCard.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        binding.btnViewMore.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        binding.txtModulesLabel.setText(isPackage ? appLevel.getLocalizedString(R.string.courses, "courses")
                : appLevel.getLocalizedString(R.string.modules, "modules"));
        binding.txtModuleCount.setText(String.valueOf(count));
        binding.rvPackageCourses.setVisibility(isPackage ? View.VISIBLE : View.GONE);
        binding.rvCourseToc.setVisibility(isPackage ? View.GONE : View.VISIBLE);
        if (isPackage) {
            binding.rvPackageCourses.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            binding.rvPackageCourses.setAdapter(new BookListAdapter2(this,
                    new ArrayList<>(packageCourses.subList(0, Math.min(3, count))), false, (JSONObject) null));
        } else {
            binding.rvCourseToc.setLayoutManager(new LinearLayoutManager(this));
            binding.rvCourseToc.setAdapter(new CourseTocAdapter(this, course.getBookId(),
                    new ArrayList<>(sections.subList(0, Math.min(3, count))), this, false));
        }
    }

    /** A module's item of the course's sample opens in its preview (on the sections shown here); any other is refused, as the sample's contents refuse it. */
    @Override
    public void openItem(CourseTocItem item, String type) {
        // The sample test searches the JSON text of the sample sections for the quoted id. With
        // ["s1","s2"], item s1 passes and s10 does not, since the closing quote must match too. A
        // course that is not a sample refuses every item.
        if (!course.isSample() || !sampleSections().contains("\"" + item.getId() + "\"")) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.no_preview_msg, "no_preview_msg"), Toast.LENGTH_LONG).show();
            return;
        }
        // The full section list is stored in the shared repository under the course id before the
        // preview opens.
        CourseTocRepository.getInstance(course.getBookId()).setTocParents(sections);
        startActivity(new Intent(this, PreviewIntermediateActivity.class)
                .putExtra("COURSE_ID", course.getBookId()).putExtra("TITLE", course.getTitle())
                .putExtra("COURSE_TYPE", course.getCourseType()).putExtra("SAMPLE_SECTIONS", sampleSections())
                .putExtra("OPEN_ITEM", item.getId()));
    }

    // The modules card shows no download actions, so the list asks nothing else of the page.
    @Override
    public void hideProgressDialog() {
    }

    @Override
    public void showProgressDialog(String text) {
    }

    /**
     * No item opens by itself on this page.
     */
    @Override
    public boolean shouldAutoOpen(String id) {
        return false;
    }

    @Override
    public void requestStoragePermission(String[] strings) {
    }

    @Override
    public boolean isDiscussionAllowed() {
        return false;
    }

    @Override
    public void showQualityPicker(String itemId, String itemTitle, String itemType, String variantsJson) {
    }

    /**
     * A course with no sample sections gives an empty string, in which every id search fails.
     */
    private String sampleSections() {
        return course.getSampleSectionJsonArray() == null ? "" : course.getSampleSectionJsonArray();
    }

    private void onViewMoreClicked(View view) {
        Intent intent = new Intent(this, CourseModulesDetailActivity.class)
                .putExtra("DEEP_LINK", "")
                .putExtra("COURSE_WEB_URL", courseWebUrl)
                .putExtra("IS_PACKAGE_COURSE", isPackage());
        // A package passes its courses. A course passes all its sections together with its sample
        // flag, its sample sections and its id.
        if (isPackage()) {
            intent.putExtra("PACKAGE_ITEMS", packageCourses);
        } else {
            intent.putExtra("COURSE_TOC_ITEMS", sections)
                    .putExtra("IS_SAMPLE", course.isSample())
                    .putExtra("SAMPLE_SECTIONS", sampleSections())
                    .putExtra("COURSE_ID", course.getBookId());
        }
        startActivity(intent);
    }

    private void loadReviews() {
        // Nothing loads when the course disallows reviews, which matches the hidden ratings card.
        if (!course.isAllowReview()) return;
        StoreApi.INSTANCE.fetchCourseReviews("3", "0", course.getBookId(), new StoreApi.CourseReviewsCallback() {
            @Override
            public void onSuccess(String response) throws JSONException {
                // Review dates are UTC timestamps with milliseconds and a literal Z, so the format
                // is pinned to UTC and Locale.US.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                JSONObject json = new JSONObject(response);
                reviews.clear();
                // The learner's own review, when present, comes first and is flagged true; the
                // page's reviews follow it.
                if (json.has("userReview")) {
                    reviews.add(Utility.parseReview(json.getJSONObject("userReview"), format, true));
                }
                JSONArray page = json.getJSONArray("data");
                for (int i = 0; i < page.length(); i++) {
                    reviews.add(Utility.parseReview(page.getJSONObject(i), format, false));
                }
                // A new adapter replaces the first one, this time carrying the course id.
                reviewsAdapter = new ReviewsAdapter(CourseLandingPageActivity.this, reviews, course.getBookId(), false, true);
                binding.rvRatings.setAdapter(reviewsAdapter);
            }

            @Override
            public void onError(ErrorInfo error) {
            }
        });
    }

    /** A review needs a star rating; the text may be empty. */
    private void onPostReviewClicked(View view) {
        if (!prefs.isLoggedIn()) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The rating is truncated to a whole number, so half a star counts as 0 and is refused.
        int rating = (int) binding.addUserRatingBar.getRating();
        // course is checked here too, so posting before the description has loaded shows the
        // rating message.
        if (course == null || rating == 0) {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.rating_required, "rating_required"), Toast.LENGTH_SHORT).show();
            return;
        }
        String text = binding.etWriteAReview.getText() == null ? "" : binding.etWriteAReview.getText().toString();
        StoreApi.INSTANCE.submitCourseReview(String.valueOf(rating), text, course.getBookId(), new StoreApi.CourseReviewsCallback() {
            @Override
            public void onSuccess(String response) {
                // On success the form is reset and the reviews reloaded, so the list shows the
                // server's current reviews.
                binding.etWriteAReview.setText("");
                binding.addUserRatingBar.setRating(0);
                loadReviews();
            }

            @Override
            public void onError(ErrorInfo error) {
                Toast.makeText(CourseLandingPageActivity.this,
                        appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onMoreReviewsClicked(View view) {
        if (course == null) return;
        startActivity(new Intent(this, ReviewDetailActivity.class)
                .putExtra("COURSE_ID", course.getBookId())
                .putExtra("COURSE_WEB_URL", courseWebUrl)
                .putExtra("IS_NEW_UI", true)
                .putExtra("RATING_LABEL", binding.txtRatings.getText().toString()));
    }

    /** Called by the reviews list after the learner's own review was deleted. */
    public void onReviewDeleted() {
        // Reloads the reviews so the deleted one leaves the list.
        loadReviews();
    }
}
