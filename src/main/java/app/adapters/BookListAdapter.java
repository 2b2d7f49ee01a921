/*
 * Binds a list of BookEntity items into RecyclerView rows that show the title, the publisher or a
 * package's course count, price labels, ratings and user counts. Taps are routed two ways: a row
 * tap goes to BookListCallback.onBookSelected, and the buy button chooses among preview, course
 * detail, single-click checkout, recurring checkout or purchase. onCreateViewHolder creates each
 * row with a layout chosen by a string resource, and BookViewHolder.bind fills it. Binding the
 * last row may ask the callback for more items, guarded by the static pageRequested flag. addBooks
 * appends the next page and rebinds everything.
 */
package app.adapters;

import app.util.BookPurchaseHelper;
import app.util.CourseCheckoutHelper;
import app.util.SessionManager;
import app.util.Utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ValidityVariantOld;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Objects;

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one flag covers every adapter instance. bind only calls loadMoreIfNeeded while
     * the flag is false, and loadMoreIfNeeded sets it true, so further requests stay off until it
     * is set false again.
     */
    public static boolean pageRequested;
    private ArrayList<BookEntity> books;

    /**
     * When true, rows show only a preview button for sample books, and no price labels are set.
     */
    private final boolean sampleMode;

    /**
     * Prefixed directly to the MRP and passed to the buy-button format, e.g. "$" and "499" give
     * "$499".
     */
    private final String currencySymbol;

    /**
     * Default-locale parser, used only to read the discount string into a number.
     */
    private final NumberFormat priceFormat;
    /**
     * Loaded once and shared by every package row as the left icon of the publisher line.
     */
    private final Drawable packageIcon;
    private final RequestManager imageLoader;
    private final Context context;
    /**
     * Read once at construction from the "courseRatings" organisation feature, so later changes to
     * that setting don't reach an existing adapter.
     */
    private final boolean showRatings;
    private final BookListCallback callback;
    private final ApplicationLevel appLevel;

    public BookListAdapter(Context context, ArrayList<BookEntity> books, String currencySymbol, boolean
            sampleMode, BookListCallback callback) {
        this.context = context;
        this.books = books;
        this.callback = callback;
        this.currencySymbol = currencySymbol;
        this.sampleMode = sampleMode;
        this.appLevel = ApplicationLevel.getInstance();
        showRatings = SessionManager.getInstance(context).isOrgFeatureEnabled("courseRatings");
        packageIcon = context.getResources().getDrawable(R.drawable.ic_package_gray);
        imageLoader = Glide.with(context);
        priceFormat = NumberFormat.getInstance();
    }

    /**
     * Requests the next page only when the list holds at least getLoadedCount() + 12 items. With a
     * loaded count of 20, a list of 31 items returns early, while 32 items set pageRequested and
     * call setLoadingMore(true).
     */
    private void loadMoreIfNeeded() {
        if (books.size() < this.callback.getLoadedCount() + 12) {
            return;
        }
        pageRequested = true;
        this.callback.setLoadingMore(true);
    }

    private boolean isLastItem(int pos) {
        return books.size() - 1 == pos;
    }

    /**
     * Creates the backing list on first use, appends the page and rebinds every row through
     * notifyDataSetChanged; passing null throws from addAll.
     */
    public void addBooks(ArrayList<BookEntity> books) {
        if (this.books == null) {
            this.books = new ArrayList<>();
        }

        this.books.addAll(books);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books != null ? books.size() : 0;
    }

    @Override
    public long getItemId(int pos) {
        // Uses the position as the id, so an id follows the slot rather than the book.
        return pos;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((BookViewHolder) viewHolder).bind(books.get(i), i, callback);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // The resource string is compared case-insensitively with "true" to pick the e-book card
        // layout. Both layouts need every view id looked up in BookViewHolder, since bind calls
        // methods on each view without null checks.
        if (context.getString(R.string.show_ebooks_card_in_course_platform).equalsIgnoreCase("true")) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_course_list_item_ebookview, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_course_list_item, parent, false);
        }
        return new BookViewHolder(v);

    }

    private class BookViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView publisherView;
        private final TextView mrpView;
        private final TextView discountView;
        private final Button buyButton;
        private final TextView packageLabel;
        private final TextView userCountView;
        private final TextView discussionCountView;
        private final LinearLayout userCountContainer;
        private final LinearLayout ratingsContainer;
        private final ImageView thumbnailView;
        private final RatingBar ratingBar;
        private final TextView ratingLabel;

        public BookViewHolder(View v) {
            super(v);

            mrpView = v.findViewById(R.id.item_mrp);
            publisherView = v.findViewById(R.id.course_item_publisher);
            discountView = v.findViewById(R.id.item_discount);
            buyButton = v.findViewById(R.id.buy_course_button);
            titleView = v.findViewById(R.id.course_item_title);
            packageLabel = v.findViewById(R.id.package_label);
            userCountView = v.findViewById(R.id.user_count);
            discussionCountView = v.findViewById(R.id.discussion_count);
            userCountContainer = v.findViewById(R.id.user_count_container);
            ratingsContainer = v.findViewById(R.id.ratings_container);
            thumbnailView = v.findViewById(R.id.course_item_thumnail);
            ratingBar = v.findViewById(R.id.avg_rating_bar);
            ratingLabel = v.findViewById(R.id.rating_label);

        }

        /**
         * Buy-button handler. Branches are tried in order, and only the sample-preview and
         * product-variant branches launch an Activity; the others hand off to a checkout or
         * purchase helper and return.
         */
        private void openBook(BookEntity book, View v) {

            Intent intent;

            if (sampleMode && book.isSample()) {
                intent = new Intent(context, CourseTocActivity2.class);
                intent.putExtra("IS_DOWNLOADED", false);
                intent.putExtra("TITLE", book.getTitle());
                intent.putExtra("COURSE_ID", book.getBookId());
                intent.putExtra("COURSE_TYPE", book.getCourseType());
                intent.putExtra("IS_SAMPLE", true);
                intent.putExtra("SAMPLE_SECTIONS", book.getSampleSectionJsonArray());
                intent.putExtra("COURSE_TOC_ITEMS", book.getCourseTocItemsJsonArray());
            } else if (book.isProductVariant()) {
                intent = Utility.getCourseDetailIntent(context);
                intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
                intent.putExtra("SHOW_PRODUCT_VARIANT_MESSAGE", true);
            } else if (book.isSingleClickCheckout()) {
                // A book counts as free when its price or MRP string is exactly "0"; free books go
                // straight to purchase, others to checkAndAddToLibrary.
                if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
                    BookPurchaseHelper.purchase(book, context, true);
                    return;
                } else {
                    CourseCheckoutHelper.checkAndAddToLibrary(book, context, true);
                    return;
                }
            } else if (book.isAllowSubscription() &&
                    ((ValidityVariantOld) ((ProductVariantOld) book.getProductVariants().get(0))
                            .getValidityVariants().get(0)).getPricingPlanType().equals("RECURRING")) {
                // Reached when subscriptions are allowed and the first validity variant of the
                // first product variant has the pricing plan type "RECURRING". That test needs
                // both lists to be non-empty and their items to be the Old variant types, or the
                // get and casts throw.
                BookPurchaseHelper.startCheckout(context, book);
                return;
            } else {
                BookPurchaseHelper.purchase(book, context, true);
                return;
            }

            // Only the sample-preview and product-variant branches fall through to here.
            context.startActivity(intent);

        }

        /**
         * Forwards a row tap to the callback.
         */
        private static void bindClickListener(BookListCallback callback, BookEntity book, View v) {
            callback.onBookSelected(book);
        }


        public void bind(BookEntity book, int pos, BookListCallback callback) {

            // Only the last row can trigger paging, and only while no request is outstanding.
            if (isLastItem(pos) && !pageRequested) {
                loadMoreIfNeeded();
            }

            titleView.setText(book.getTitle());

            // Each branch sets the ribbon, text, icon and padding both ways because holders are
            // recycled and would otherwise keep a previous book's package styling.
            if (book.getCourseType().equalsIgnoreCase("package")) {

                if (book.isHidePackageRibbon()) {
                    packageLabel.setVisibility(View.GONE);
                } else {
                    packageLabel.setVisibility(View.VISIBLE);
                }

                publisherView.setText(appLevel.getLocalizedFormat(R.string.course_count, "course_count", book.getCoursesCountPackage()));
                publisherView.setCompoundDrawablesWithIntrinsicBounds(packageIcon, null, null, null);
                publisherView.setCompoundDrawablePadding(5);
            } else {
                packageLabel.setVisibility(View.GONE);
                publisherView.setText(book.getPublisher());
                publisherView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                publisherView.setCompoundDrawablePadding(0);
            }

            // dis stays 0 when the discount is null or can't be parsed, which sends the price code
            // below to its no-discount branches. NumberFormat.parse reads the leading number, so
            // "25.4" yields 25.4.
            double dis = 0;
            try {
                if (book.getDiscount() != null) {
                    Number number = priceFormat.parse(book.getDiscount());
                    Objects.requireNonNull(number);
                    dis = number.doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // In sample mode the price views are left as they were.
            if (sampleMode) {

                if (book.isSample()) {
                    buyButton.setText(appLevel.getLocalizedString(R.string.preview, "preview"));
                    buyButton.setVisibility(View.VISIBLE);
                } else {
                    buyButton.setVisibility(View.GONE);
                }

            } else {

                // A non-null pre-tax price selects labels that put that price on the button and
                // show no percent text. Otherwise the tax-inclusive price is used and the discount
                // percentage is shown.
                if (book.getPriceWithoutTax() != null) {
                    if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
                        mrpView.setText("");
                        // The strike-through flag is cleared explicitly because a recycled view
                        // may still carry it from a discounted book.
                        mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        discountView.setText("");
                        buyButton.setText(appLevel.getLocalizedString(R.string.add, "add"));
                    } else if (dis > 0) {
                        mrpView.setText(currencySymbol + book.getMrp());
                        mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        discountView.setText("");
                        buyButton.setText(appLevel.getLocalizedFormat(R.string.buy_button_lable,
                                "buy_button_lable", currencySymbol, book.getPriceWithoutTax()));
                    } else {
                        mrpView.setText("");
                        discountView.setText("");
                        buyButton.setText(appLevel.getLocalizedFormat(R.string.buy_button_lable,
                                "buy_button_lable", currencySymbol, book.getPriceWithoutTax()));
                    }
                } else {
                    if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
                        mrpView.setText("");
                        mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        discountView.setText("");
                        buyButton.setText(appLevel.getLocalizedString(R.string.free, "free"));
                    } else if (dis > 0) {
                        mrpView.setText(currencySymbol + book.getMrp());
                        mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        // The discount is rounded to a whole percent, e.g. 24.6 becomes "(25%
                        // off)".
                        discountView.setText("(" + Math.round(dis) + "% off)");
                        buyButton.setText(appLevel.getLocalizedFormat(R.string.buy_button_lable,
                                "buy_button_lable", currencySymbol, book.getPrice()));
                    } else {
                        // Without a discount the MRP is shown plain and is also used as the button
                        // price.
                        mrpView.setText(currencySymbol + book.getMrp());
                        mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        discountView.setText("");
                        buyButton.setText(appLevel.getLocalizedFormat(R.string.buy_button_lable,
                                "buy_button_lable", currencySymbol, book.getMrp()));

                    }
                }

            }

            // The rating string must parse as a float, since Float.parseFloat throws
            // NumberFormatException otherwise.
            if (showRatings && book.isAllowReview() && book.getTotalRatings() > 0) {
                ratingLabel.setText(appLevel.getLocalizedFormat(R.string.rating_lable,
                        "rating_lable", book.getRating(), book.getTotalRatings()));
                ratingBar.setRating(Float.parseFloat(book.getRating()));
                ratingsContainer.setVisibility(View.VISIBLE);
            } else {
                ratingsContainer.setVisibility(View.GONE);
            }

            // The discussion count is shown only alongside a positive user count.
            if (book.getUserCount() > 0) {
                userCountView.setText(String.valueOf(book.getUserCount()));
                discussionCountView.setText(String.valueOf(book.getDiscussionCount()));
                userCountContainer.setVisibility(View.VISIBLE);
            } else {
                userCountContainer.setVisibility(View.GONE);
            }

            // Listeners are replaced on each bind so the lambdas capture the book now in this row
            // rather than one bound before recycling.
            buyButton.setOnClickListener(b -> {
                openBook(book, b);
            });

            itemView.setOnClickListener(v -> {
                bindClickListener(callback, book, v);
            });
        }
    }

    /**
     * Implemented by the host: it supplies the count compared in loadMoreIfNeeded, receives the
     * loading flag when a page is requested, and receives row taps.
     */
    public interface BookListCallback {
        void setLoadingMore(boolean loadingMore);

        int getLoadedCount();

        void onBookSelected(BookEntity book);
    }
}
