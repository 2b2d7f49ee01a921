/*
 * Holds typed references to every view in the course landing page layout and builds them from an
 * inflated view tree. The inflate methods create the tree from a layout resource and pass its root
 * to bind. bind looks up each child by resource id, casts it to its widget type, and hands them
 * all to the private constructor. Creation either returns a binding whose fields are all non-null
 * or throws, so callers never see a partly filled binding. Every field is final, so the references
 * stay fixed for the life of the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.tabs.TabLayout;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.reader.customviews.ContentWrappingViewPager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The constructor is
 * private, so instances come only from bind, either directly or through the inflate methods. That
 * is what extends bind's non-null guarantee to every instance.
 */
public final class CourseLandingPageBinding implements ViewBinding {
    /**
     * Reachable only through getRoot. It holds the same object as the public swipeRefreshLayout
     * field, because bind passes the cast root view for both constructor arguments.
     */
    private final SwipeRefreshLayout rootView;
    public final MaterialCardView aboutCreatorCard;
    public final AppCompatTextView aboutCreatorLabel;
    public final RatingStarView addUserRatingBar;
    public final AppCompatImageView back;
    /**
     * Bound from the id back2, so the field name and the layout id differ; searching the layout
     * for this field's name will not find the view.
     */
    public final AppCompatImageView secondBack;
    /**
     * Typed as a plain View because bind does no cast for it, so a widget of any class under this
     * id is accepted and callers needing a subclass must cast. The same holds for emptyView and
     * inactiveTabIndicator.
     */
    public final View backgroundView;
    public final LinearLayoutCompat bottomSection;
    public final MaterialButton btnPostReview;
    public final MaterialButton btnViewMore;
    public final MaterialButton btnViewMoreReviews;
    public final MaterialButton buyButton;
    public final MaterialCardView certificateCard;
    /**
     * This field and testimonialDotsIndicator come from different ids. Nothing in this class
     * connects either indicator to a pager.
     */
    public final DotsIndicator dotsIndicator;
    public final View emptyView;
    public final AppCompatEditText etWriteAReview;
    public final MaterialCardView faqsCard;
    public final FrameLayout flBackShare;
    public final FrameLayout flProfilePics;
    public final AppCompatTextView highlightsLabel;
    public final AppCompatImageView imgAboutCreator;
    public final AppCompatImageView imgCertificate;
    public final View inactiveTabIndicator;
    public final LinearLayoutCompat llBestCoupon;
    public final LinearLayoutCompat llKeyHighlights;
    public final LinearLayoutCompat llLearnerCount;
    public final LinearLayout llMembership;
    public final LinearLayoutCompat llOutcomes;
    public final LinearLayoutCompat llRatingsHeader;
    public final MaterialCardView modulesCard;
    public final AppCompatTextView outcomeLabel;
    public final Chip packageChip;
    public final NestedScrollView parentNestedScrollView;
    public final AppCompatImageView profilePic1;
    public final AppCompatImageView profilePic2;
    public final AppCompatImageView profilePic3;
    public final MaterialCardView ratingsCard;
    public final AppCompatTextView ratingsLabel;
    /**
     * Bound from the child id root_layout. Despite the name, it is a different object from the
     * root returned by getRoot, which is the SwipeRefreshLayout.
     */
    public final RelativeLayout rootLayout;
    public final RecyclerView rvCourseToc;
    public final RecyclerView rvFaqs;
    public final RecyclerView rvPackageCourses;
    public final RecyclerView rvRatings;
    public final AppCompatImageView shareIcon;
    public final AppCompatImageView shareIcon2;
    /**
     * Unlike the other fields, this is a nested binding rather than a view. bind finds the
     * included view and wraps it with ShimmerCardsBinding.bind, so that layout's own children are
     * reached through this object.
     */
    public final ShimmerCardsBinding shimmerLayoutVertical;
    public final TabLayout stickyTabs;
    /**
     * Same instance as rootView. It is public here, whereas rootView is reachable only through
     * getRoot.
     */
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final DotsIndicator testimonialDotsIndicator;
    public final AppCompatTextView testimonialLabel;
    /**
     * Typed as ContentWrappingViewPager, while vpSlider is a plain ViewPager. Code moving logic
     * between the two fields must respect the different declared types.
     */
    public final ContentWrappingViewPager testimonialSlider;
    public final AppCompatTextView txtBestCoupon;
    public final AppCompatTextView txtCertificate;
    public final AppCompatTextView txtCertificateDescription;
    public final AppCompatTextView txtCertificationLabel;
    /**
     * Although prefixed txt, this field and txtDescription are WebViews. Their content is set
     * through WebView loading calls such as loadData, not setText.
     */
    public final WebView txtCreatorLongDescription;
    public final AppCompatTextView txtCreatorName;
    public final AppCompatTextView txtCreatorShortDescription;
    public final WebView txtDescription;
    public final AppCompatTextView txtFaqsLabel;
    public final AppCompatTextView txtFirstReviewer;
    public final AppCompatTextView txtLanguage;
    public final AppCompatTextView txtLearnersCount;
    public final AppCompatTextView txtModuleCount;
    public final AppCompatTextView txtModulesLabel;
    public final AppCompatTextView txtMrp;
    public final AppCompatTextView txtOverviewLabel;
    public final AppCompatTextView txtPrice;
    public final AppCompatTextView txtRatings;
    public final AppCompatTextView txtTagline;
    public final AppCompatTextView txtTitle;
    public final AppCompatTextView txtValidity;
    public final ViewPager vpSlider;
    /**
     * Takes one argument per field, in the same order as the field declarations. bind must pass
     * them in exactly that order. Many neighbouring parameters share a type, such as the long run
     * of AppCompatTextView labels, so a swap would still compile but wire the wrong view to a
     * field.
     */
    private CourseLandingPageBinding(SwipeRefreshLayout rootView, MaterialCardView aboutCreatorCard,
            AppCompatTextView aboutCreatorLabel, RatingStarView addUserRatingBar, AppCompatImageView back,
            AppCompatImageView secondBack, View backgroundView, LinearLayoutCompat bottomSection,
            MaterialButton btnPostReview, MaterialButton btnViewMore, MaterialButton btnViewMoreReviews,
            MaterialButton buyButton, MaterialCardView certificateCard, DotsIndicator dotsIndicator,
            View emptyView, AppCompatEditText etWriteAReview, MaterialCardView faqsCard,
            FrameLayout flBackShare, FrameLayout flProfilePics, AppCompatTextView highlightsLabel,
            AppCompatImageView imgAboutCreator, AppCompatImageView imgCertificate,
            View inactiveTabIndicator, LinearLayoutCompat llBestCoupon, LinearLayoutCompat llKeyHighlights,
            LinearLayoutCompat llLearnerCount, LinearLayout llMembership, LinearLayoutCompat llOutcomes,
            LinearLayoutCompat llRatingsHeader, MaterialCardView modulesCard, AppCompatTextView outcomeLabel,
            Chip packageChip, NestedScrollView parentNestedScrollView, AppCompatImageView profilePic1,
            AppCompatImageView profilePic2, AppCompatImageView profilePic3, MaterialCardView ratingsCard,
            AppCompatTextView ratingsLabel, RelativeLayout rootLayout, RecyclerView rvCourseToc,
            RecyclerView rvFaqs, RecyclerView rvPackageCourses, RecyclerView rvRatings,
            AppCompatImageView shareIcon, AppCompatImageView shareIcon2, ShimmerCardsBinding shimmerLayoutVertical,
            TabLayout stickyTabs, SwipeRefreshLayout swipeRefreshLayout, DotsIndicator testimonialDotsIndicator,
            AppCompatTextView testimonialLabel, ContentWrappingViewPager testimonialSlider,
            AppCompatTextView txtBestCoupon, AppCompatTextView txtCertificate,
            AppCompatTextView txtCertificateDescription, AppCompatTextView txtCertificationLabel,
            WebView txtCreatorLongDescription, AppCompatTextView txtCreatorName,
            AppCompatTextView txtCreatorShortDescription, WebView txtDescription, AppCompatTextView txtFaqsLabel,
            AppCompatTextView txtFirstReviewer, AppCompatTextView txtLanguage, AppCompatTextView txtLearnersCount,
            AppCompatTextView txtModuleCount, AppCompatTextView txtModulesLabel, AppCompatTextView txtMrp,
            AppCompatTextView txtOverviewLabel, AppCompatTextView txtPrice, AppCompatTextView txtRatings,
            AppCompatTextView txtTagline, AppCompatTextView txtTitle, AppCompatTextView txtValidity,
            ViewPager vpSlider) {
        // Only assigns and checks nothing; it relies on bind having already rejected every null
        // lookup before calling.
        this.rootView = rootView;
        this.aboutCreatorCard = aboutCreatorCard;
        this.aboutCreatorLabel = aboutCreatorLabel;
        this.addUserRatingBar = addUserRatingBar;
        this.back = back;
        this.secondBack = secondBack;
        this.backgroundView = backgroundView;
        this.bottomSection = bottomSection;
        this.btnPostReview = btnPostReview;
        this.btnViewMore = btnViewMore;
        this.btnViewMoreReviews = btnViewMoreReviews;
        this.buyButton = buyButton;
        this.certificateCard = certificateCard;
        this.dotsIndicator = dotsIndicator;
        this.emptyView = emptyView;
        this.etWriteAReview = etWriteAReview;
        this.faqsCard = faqsCard;
        this.flBackShare = flBackShare;
        this.flProfilePics = flProfilePics;
        this.highlightsLabel = highlightsLabel;
        this.imgAboutCreator = imgAboutCreator;
        this.imgCertificate = imgCertificate;
        this.inactiveTabIndicator = inactiveTabIndicator;
        this.llBestCoupon = llBestCoupon;
        this.llKeyHighlights = llKeyHighlights;
        this.llLearnerCount = llLearnerCount;
        this.llMembership = llMembership;
        this.llOutcomes = llOutcomes;
        this.llRatingsHeader = llRatingsHeader;
        this.modulesCard = modulesCard;
        this.outcomeLabel = outcomeLabel;
        this.packageChip = packageChip;
        this.parentNestedScrollView = parentNestedScrollView;
        this.profilePic1 = profilePic1;
        this.profilePic2 = profilePic2;
        this.profilePic3 = profilePic3;
        this.ratingsCard = ratingsCard;
        this.ratingsLabel = ratingsLabel;
        this.rootLayout = rootLayout;
        this.rvCourseToc = rvCourseToc;
        this.rvFaqs = rvFaqs;
        this.rvPackageCourses = rvPackageCourses;
        this.rvRatings = rvRatings;
        this.shareIcon = shareIcon;
        this.shareIcon2 = shareIcon2;
        // Receives the nested binding that bind built around the included view, not the raw
        // included view itself.
        this.shimmerLayoutVertical = shimmerLayoutVertical;
        this.stickyTabs = stickyTabs;
        // Receives the same object that the first argument stored in rootView.
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.testimonialDotsIndicator = testimonialDotsIndicator;
        this.testimonialLabel = testimonialLabel;
        this.testimonialSlider = testimonialSlider;
        this.txtBestCoupon = txtBestCoupon;
        this.txtCertificate = txtCertificate;
        this.txtCertificateDescription = txtCertificateDescription;
        this.txtCertificationLabel = txtCertificationLabel;
        this.txtCreatorLongDescription = txtCreatorLongDescription;
        this.txtCreatorName = txtCreatorName;
        this.txtCreatorShortDescription = txtCreatorShortDescription;
        this.txtDescription = txtDescription;
        this.txtFaqsLabel = txtFaqsLabel;
        this.txtFirstReviewer = txtFirstReviewer;
        this.txtLanguage = txtLanguage;
        this.txtLearnersCount = txtLearnersCount;
        this.txtModuleCount = txtModuleCount;
        this.txtModulesLabel = txtModulesLabel;
        this.txtMrp = txtMrp;
        this.txtOverviewLabel = txtOverviewLabel;
        this.txtPrice = txtPrice;
        this.txtRatings = txtRatings;
        this.txtTagline = txtTagline;
        this.txtTitle = txtTitle;
        this.txtValidity = txtValidity;
        this.vpSlider = vpSlider;
    }

    /**
     * Returns the top of the inflated tree, the same object as swipeRefreshLayout. The covariant
     * return type narrows ViewBinding's View to SwipeRefreshLayout, so callers need no cast.
     */
    @Override
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    /**
     * Builds a standalone tree. With a null parent, LayoutInflater does not turn the root's
     * layout_ attributes into layout params. The root therefore carries no params from the XML
     * when it is later added to a container.
     */
    public static CourseLandingPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent so the root gets layout params generated by that parent, but
     * attachment, if requested, is a separate step. parent must be non-null whenever
     * attachToParent is true: addView is called on it directly, so a null parent throws
     * NullPointerException. When attachToParent is false, parent may be null, which is how the
     * one-argument overload calls this.
     */
    public static CourseLandingPageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The attach flag passed to the inflater is always false. With true, LayoutInflater
        // returns the parent instead of the inflated root, and bind needs the root itself so it
        // can cast it to SwipeRefreshLayout.
        View root = inflater.inflate(com.galridex.kautilya.reader.R.layout.activity_course_landing_page, parent, false);
        if (attachToParent) {
            // Adding the root manually after inflation places it in parent while keeping the
            // handle to the root. This happens before bind, so if bind then throws for a missing
            // view, the root is still left inside parent.
            parent.addView(root);
        }
        // Both the attached and the detached paths end here, so the same checks apply to every
        // inflated tree.
        return bind(root);
    }

    /**
     * Builds a binding from an already inflated tree. rootView must be a SwipeRefreshLayout, or
     * the root cast part-way through the lookups throws ClassCastException, but only after all
     * earlier lookups have passed. Each lookup also casts, so a view present under a matching id
     * but of another class throws ClassCastException rather than the NullPointerException used for
     * absent views.
     */
    public static CourseLandingPageBinding bind(View rootView) {
        // Declared outside the labelled block so its last value survives the break and names the
        // missing view in the message at the end. Java's definite-assignment rules accept that
        // later read because every break follows an assignment to it.
        int id;
        // Any missing required view breaks out of this block with its id set
        missingId: {
            // Each step assigns id before the lookup, which is what lets a break report the exact
            // view. Lookups run in this fixed order, so when several views are absent only the
            // first one reached is reported. For example, a tree missing both about_creator_card
            // and vp_slider yields a message naming about_creator_card.
            id = com.galridex.kautilya.reader.R.id.about_creator_card;
            // ViewBindings.findChildViewById searches the children of rootView and their
            // descendants, not rootView itself, so an id carried by the root would not be found
            // here. A root that is not a ViewGroup yields null, so this first lookup already
            // breaks out.
            MaterialCardView aboutCreatorCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            // A null result means no view below the root carries this id. The break skips every
            // remaining lookup and the return, landing on the exception at the end of the method.
            if (aboutCreatorCard == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.about_creator_label;
            AppCompatTextView aboutCreatorLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (aboutCreatorLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.add_user_rating_bar;
            RatingStarView addUserRatingBar = (RatingStarView) ViewBindings.findChildViewById(rootView, id);
            if (addUserRatingBar == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.back;
            AppCompatImageView back = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.back2;
            AppCompatImageView secondBack = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (secondBack == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.background_view;
            // No cast is applied, so only the presence of background_view is enforced, not its
            // class.
            View backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.bottom_section;
            LinearLayoutCompat bottomSection = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (bottomSection == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.btn_post_review;
            MaterialButton btnPostReview = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnPostReview == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.btn_view_more;
            MaterialButton btnViewMore = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnViewMore == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.btn_view_more_reviews;
            MaterialButton btnViewMoreReviews = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (btnViewMoreReviews == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.buy_button;
            MaterialButton buyButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buyButton == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.certificate_card;
            MaterialCardView certificateCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (certificateCard == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.dots_indicator;
            DotsIndicator dotsIndicator = (DotsIndicator) ViewBindings.findChildViewById(rootView, id);
            if (dotsIndicator == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.empty_view;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.et_write_a_review;
            AppCompatEditText etWriteAReview = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
            if (etWriteAReview == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.faqs_card;
            MaterialCardView faqsCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (faqsCard == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.fl_back_share;
            FrameLayout flBackShare = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (flBackShare == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.fl_profile_pics;
            FrameLayout flProfilePics = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (flProfilePics == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.highlights_label;
            AppCompatTextView highlightsLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (highlightsLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.img_about_creator;
            AppCompatImageView imgAboutCreator = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgAboutCreator == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.img_certificate;
            AppCompatImageView imgCertificate = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (imgCertificate == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.inactive_tab_indicator;
            View inactiveTabIndicator = ViewBindings.findChildViewById(rootView, id);
            if (inactiveTabIndicator == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ll_best_coupon;
            LinearLayoutCompat llBestCoupon = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (llBestCoupon == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ll_key_highlights;
            LinearLayoutCompat llKeyHighlights = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (llKeyHighlights == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ll_learner_count;
            LinearLayoutCompat llLearnerCount = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (llLearnerCount == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ll_membership;
            LinearLayout llMembership = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llMembership == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ll_outcomes;
            LinearLayoutCompat llOutcomes = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (llOutcomes == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ll_ratings_header;
            LinearLayoutCompat llRatingsHeader = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
            if (llRatingsHeader == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.modules_card;
            MaterialCardView modulesCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (modulesCard == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.outcome_label;
            AppCompatTextView outcomeLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (outcomeLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.package_chip;
            Chip packageChip = (Chip) ViewBindings.findChildViewById(rootView, id);
            if (packageChip == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.parent_nested_scroll_view;
            NestedScrollView parentNestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
            if (parentNestedScrollView == null) {
                break missingId;
            }

            // profile_pic_1, profile_pic_2 and profile_pic_3 are three separately required ids.
            // Removing any one of them from the layout makes every bind fail.
            id = com.galridex.kautilya.reader.R.id.profile_pic_1;
            AppCompatImageView profilePic1 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (profilePic1 == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.profile_pic_2;
            AppCompatImageView profilePic2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (profilePic2 == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.profile_pic_3;
            AppCompatImageView profilePic3 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (profilePic3 == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ratings_card;
            MaterialCardView ratingsCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
            if (ratingsCard == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.ratings_label;
            AppCompatTextView ratingsLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (ratingsLabel == null) {
                break missingId;
            }

            // Looked up like any other child, so root_layout must sit below the SwipeRefreshLayout
            // root. If the id sat on the root itself, findChildViewById would not see it.
            id = com.galridex.kautilya.reader.R.id.root_layout;
            RelativeLayout rootLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (rootLayout == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.rv_course_toc;
            RecyclerView rvCourseToc = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvCourseToc == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.rv_faqs;
            RecyclerView rvFaqs = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvFaqs == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.rv_package_courses;
            RecyclerView rvPackageCourses = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvPackageCourses == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.rv_ratings;
            RecyclerView rvRatings = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (rvRatings == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.share_icon;
            AppCompatImageView shareIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.share_icon2;
            AppCompatImageView shareIcon2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
            if (shareIcon2 == null) {
                break missingId;
            }

            // The included layout is first found as a plain View, so a missing include breaks out
            // with its own id, just like any other absent view.
            id = com.galridex.kautilya.reader.R.id.shimmer_layout_vertical;
            View shimmerLayoutVertical = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayoutVertical == null) {
                break missingId;
            }
            // Delegates the included layout's children to ShimmerCardsBinding.bind. This runs
            // before sticky_tabs and later ids are checked, so anything that call throws surfaces
            // ahead of a missing-view error for those later ids.
            ShimmerCardsBinding binding_shimmerLayoutVertical = ShimmerCardsBinding.bind(shimmerLayoutVertical);

            id = com.galridex.kautilya.reader.R.id.sticky_tabs;
            TabLayout stickyTabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
            if (stickyTabs == null) {
                break missingId;
            }

            // The root is cast directly instead of looked up by id, because findChildViewById
            // never matches the view it starts from. A root of another class throws
            // ClassCastException here, and id is not updated for this step.
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

            id = com.galridex.kautilya.reader.R.id.testimonial_dots_indicator;
            DotsIndicator testimonialDotsIndicator = (DotsIndicator) ViewBindings.findChildViewById(rootView, id);
            if (testimonialDotsIndicator == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.testimonial_label;
            AppCompatTextView testimonialLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (testimonialLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.testimonial_slider;
            // The cast requires ContentWrappingViewPager or a subclass, so a plain ViewPager under
            // testimonial_slider fails. The vp_slider lookup below accepts any ViewPager.
            ContentWrappingViewPager testimonialSlider = (ContentWrappingViewPager) ViewBindings.findChildViewById(rootView, id);
            if (testimonialSlider == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_best_coupon;
            AppCompatTextView txtBestCoupon = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtBestCoupon == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_certificate;
            AppCompatTextView txtCertificate = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtCertificate == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_certificate_description;
            AppCompatTextView txtCertificateDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtCertificateDescription == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_certification_label;
            AppCompatTextView txtCertificationLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtCertificationLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_creator_long_description;
            WebView txtCreatorLongDescription = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (txtCreatorLongDescription == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_creator_name;
            AppCompatTextView txtCreatorName = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtCreatorName == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_creator_short_description;
            AppCompatTextView txtCreatorShortDescription = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtCreatorShortDescription == null) {
                break missingId;
            }

            // Like the creator long description, this id must be backed by a WebView. A text view
            // placed under it in the layout fails the cast even though the field name begins with
            // txt.
            id = com.galridex.kautilya.reader.R.id.txt_description;
            WebView txtDescription = (WebView) ViewBindings.findChildViewById(rootView, id);
            if (txtDescription == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_faqs_label;
            AppCompatTextView txtFaqsLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtFaqsLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_first_reviewer;
            AppCompatTextView txtFirstReviewer = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtFirstReviewer == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_language;
            AppCompatTextView txtLanguage = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLanguage == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_learners_count;
            AppCompatTextView txtLearnersCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtLearnersCount == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_module_count;
            AppCompatTextView txtModuleCount = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtModuleCount == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_modules_label;
            AppCompatTextView txtModulesLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtModulesLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_mrp;
            AppCompatTextView txtMrp = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtMrp == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_overview_label;
            AppCompatTextView txtOverviewLabel = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtOverviewLabel == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_price;
            AppCompatTextView txtPrice = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtPrice == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_ratings;
            AppCompatTextView txtRatings = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtRatings == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_tagline;
            AppCompatTextView txtTagline = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtTagline == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_title;
            AppCompatTextView txtTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            id = com.galridex.kautilya.reader.R.id.txt_validity;
            AppCompatTextView txtValidity = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (txtValidity == null) {
                break missingId;
            }

            // This is the last lookup, so reaching the return below means every required view and
            // the nested binding were obtained.
            id = com.galridex.kautilya.reader.R.id.vp_slider;
            ViewPager vpSlider = (ViewPager) ViewBindings.findChildViewById(rootView, id);
            if (vpSlider == null) {
                break missingId;
            }

            // Passes swipeRefreshLayout twice, once as the root and once for its own field, and
            // passes the nested shimmer binding instead of the raw included view. The argument
            // order must match the constructor's parameter list exactly.
            return new CourseLandingPageBinding(swipeRefreshLayout, aboutCreatorCard, aboutCreatorLabel,
                    addUserRatingBar, back, secondBack, backgroundView, bottomSection, btnPostReview, btnViewMore,
                    btnViewMoreReviews, buyButton, certificateCard, dotsIndicator, emptyView, etWriteAReview,
                    faqsCard, flBackShare, flProfilePics, highlightsLabel, imgAboutCreator, imgCertificate,
                    inactiveTabIndicator, llBestCoupon, llKeyHighlights, llLearnerCount, llMembership, llOutcomes,
                    llRatingsHeader, modulesCard, outcomeLabel, packageChip, parentNestedScrollView, profilePic1,
                    profilePic2, profilePic3, ratingsCard, ratingsLabel, rootLayout, rvCourseToc, rvFaqs,
                    rvPackageCourses, rvRatings, shareIcon, shareIcon2, binding_shimmerLayoutVertical, stickyTabs,
                    swipeRefreshLayout, testimonialDotsIndicator, testimonialLabel, testimonialSlider, txtBestCoupon,
                    txtCertificate, txtCertificateDescription, txtCertificationLabel, txtCreatorLongDescription,
                    txtCreatorName, txtCreatorShortDescription, txtDescription, txtFaqsLabel, txtFirstReviewer,
                    txtLanguage, txtLearnersCount, txtModuleCount, txtModulesLabel, txtMrp, txtOverviewLabel,
                    txtPrice, txtRatings, txtTagline, txtTitle, txtValidity, vpSlider);
        }
        // Reached only through a break, so id holds the id of the first missing view.
        // getResourceName turns that number into the package:type/entry form, so the message names
        // the view rather than showing a bare integer.
        String resourceName = rootView.getResources().getResourceName(id);
        // Absent views are reported as NullPointerException with the resource name appended. For
        // example, a layout lacking txt_price yields a message ending in id/txt_price, which
        // points a maintainer straight at the layout entry to restore.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
