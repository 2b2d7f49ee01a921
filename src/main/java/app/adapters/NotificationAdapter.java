/*
 * Shows notifications in a RecyclerView and turns a tap into an Activity launch chosen by the
 * notification's category. Each row shows a custom image (the launcher icon on error), the title,
 * the message and the date; rows of category NOTIFICATION are disabled and drawn in a muted color.
 * Binding the last row may tell the PaginationListener to load more, guarded by the static
 * loadMoreRequested flag. On tap, handleNotificationClick parses the link and sub-link into Intent
 * extras for that category. Any branch that leaves the intent null falls back to the splash
 * screen, and only the custom-tab branch returns without starting an intent.
 */
package app.adapters;

import app.util.ParamKeys;
import app.util.SessionManager;
import app.util.Utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.activity.NotificationActivity;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.SplashScreenActivity;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.WalletTransactionsActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.entities.NotificationEntity;
import com.galridex.reader.home.activities.HomeActivity;

import app.home.HomeTab;
import androidx.browser.customtabs.CustomTabsIntent;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.net.URLEncoder;
import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final PaginationListener pagination;
    /**
     * Held by reference; the count and every bind read it directly.
     */
    private final ArrayList<NotificationEntity> notifications;
    private final RequestManager imageLoader;

    /**
     * Static, so every instance shares it; while it is true, binding the last row makes no new
     * load-more request.
     */
    public static boolean loadMoreRequested = false;


    public NotificationAdapter(Context context, PaginationListener pagination, ArrayList<NotificationEntity> entities) {
        this.context = context;
        this.pagination = pagination;
        this.notifications = entities;
        // Glide ties these image requests to the lifecycle of the given context.
        imageLoader = Glide.with(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new NotificationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.notification_item, viewGroup, false
        ));
    }

    /**
     * Asks for more only when the list holds at least the listener's loaded count plus 12. With a
     * loaded count of 20, a list of 31 does nothing, while 32 sets the flag and calls
     * setLoadingMore(true); the adapter itself fetches nothing.
     */
    private void checkLoadMore() {
        if (notifications.size() < pagination.getLoadedItemCount() + 12)
            return;
        loadMoreRequested = true;
        pagination.setLoadingMore(true);
    }

    private boolean isLastItem(int position) {
        return notifications.size() - 1 == position;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {

        if (isLastItem(i) && !loadMoreRequested) checkLoadMore();

        final NotificationViewHolder holder = (NotificationViewHolder) viewHolder;

        final NotificationEntity notification = notifications.get(i);

        imageLoader
                .load(notification.getCustomImage())
                .error(R.drawable.ic_launcher)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.profileImage);

        holder.titleView.setText(notification.getTitle());
        holder.subTitleView.setText(notification.getMessage());
        holder.timeView.setText(notification.getDate());

        int colorRes;
        // Plain NOTIFICATION items are disabled, so a tap performs no click, and they are drawn in
        // the disabled color; both branches set state and color because rows are recycled.
        if (notification.getCategory().equals("NOTIFICATION")) {
            holder.itemView.setEnabled(false);
            colorRes = R.color.notification_item_disabled;
        } else {
            holder.itemView.setEnabled(true);
            colorRes = R.color.textColorPrimary;
        }
        holder.titleView.setTextColor(ContextCompat.getColor(context, colorRes));
        holder.subTitleView.setTextColor(ContextCompat.getColor(context, colorRes));

        holder.itemView.setOnClickListener(view -> onItemClicked(notification, view));

    }

    private void onItemClicked(NotificationEntity notification, View view) {
        handleNotificationClick(notification);
    }

    /**
     * Builds one intent from the category, link and sub-link. A category not listed here takes the
     * default branch to the splash screen.
     */
    private void handleNotificationClick(NotificationEntity notification) {

        Intent intent;

        String link = notification.getLink();
        String subLink = notification.getSubLink();

        ApplicationLevel appLevel = ApplicationLevel.getInstance();

        SessionManager session = SessionManager.getInstance(context);

        String category = notification.getCategory();

        switch (category) {

            case "BLOG_PAGE": {

                // Without a sub-link, the last path segment of the link is used, e.g.
                // ".../blog/my-post" gives "my-post".
                if (subLink == null || subLink.length() <= 0) {
                    subLink =  link.substring(link.lastIndexOf('/') + 1);
                }
                String newsUrl = subLink;
                // Logged-in users with membership enabled get the session, user and organisation
                // ids appended as URL-encoded query parameters, followed by mobile=mobile.
                if (session.isMembershipEnabled() && session.isLoggedIn()) {
                    newsUrl = subLink
                            + "?authToken=" + URLEncoder.encode(appLevel.getSessionId())
                            + "&userId=" + URLEncoder.encode(appLevel.getUserId())
                            + "&orgId=" + URLEncoder.encode(appLevel.getOrganisationId())
                            + "&mobile=mobile";
                }

                intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("blog_id", newsUrl);

            }
            break;

            case "COURSE": {

                    intent = Utility.getCourseDetailIntent(context);

                    // A sub-link, when present, is used instead of the link's last path segment.
                    if (subLink != null && subLink.length() > 0) {
                        intent.putExtra("COURSE_WEB_URL", subLink);
                    } else {
                        intent.putExtra("COURSE_WEB_URL", link.substring(link.lastIndexOf('/') + 1));
                    }

                    // Any course type other than "normal" (case ignored) opens as a package
                    // course.
                    if (!notification.getCourseType().equalsIgnoreCase("normal")) {
                        intent.putExtra("IS_PACKAGE_COURSE", true);
                    }

            }
            break;

            case "COURSE_PLAYER": {

                // With no link or no login there is nothing to open, so the splash-screen fallback
                // below applies.
                if (link == null || !session.isLoggedIn()) {
                    intent = null;
                    break;
                }

                    intent = new Intent(context, CourseTocActivity2.class);

                    String itemId, courseId = "";
                    String extraKey = "";
                    String postId = "";

                    // The order of these tests matters: the exact endings are checked before the
                    // broader contains tests, and the generic "/take#" test comes last, so
                    // highlight and discussion links are not read as plain item ids. E.g.
                    // ".../courses/abc/take" gives course id "abc" with no extra, and
                    // ".../courses/abc/take#high=42" gives "abc" with ITEMS_ADDED "42".
                    if(link.endsWith("/take")) {
                        String tempLink = link.replace("/take", "");
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                    } else if (link.endsWith("/take#high=")) {
                        String tempLink = link.replace("/take#high=", "");
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                    } else if (link.contains("/take#high=")) {
                        itemId = link.split("=")[1];
                        String tempLink = link.substring(0, link.indexOf("/take#high="));
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                        extraKey = "ITEMS_ADDED";
                        intent.putExtra(extraKey, itemId);
                    } else if (link.endsWith("/take#discussions")) {
                        String tempLink = link.replace("/take#discussions", "");
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                        intent.putExtra("OPEN_DISCUSSION", true);
                    } else if (link.contains("/take#discussions-")) {
                        // The post id is the text after the last hyphen, e.g.
                        // ".../abc/take#discussions-77" gives post "77" and course "abc".
                        postId = link.substring(link.lastIndexOf('-')+1);
                        String tempLink = link.replace("/take#discussions-" + postId, "");
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                        intent.putExtra("OPEN_DISCUSSION", true);
                        intent.putExtra("POST_ID", postId);
                    } else if (link.contains("/take#")) {
                        // Everything after "#" is the item id, e.g. ".../abc/take#item9" opens
                        // "item9" in course "abc".
                        itemId = link.split("#")[1];
                        String tempLink = link.substring(0, link.indexOf("/take#"));
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                        extraKey = "OPEN_ITEM";
                        intent.putExtra(extraKey, itemId);
                    }

                    // If no pattern matched, courseId stays empty and the activity still opens
                    // with these defaults.
                    intent.putExtra("IS_DOWNLOADED", false);
                    intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                    intent.putExtra("TITLE", "");
                    intent.putExtra("COURSE_ID", courseId);
                    intent.putExtra("COURSE_TYPE", "normal");
                    intent.putExtra("IS_SAMPLE", false);

            }
            break;

            case "COURSE_DISCUSSION": {

                // Only links containing "/take#discussions" are accepted here; all others use the
                // splash fallback.
                if (link == null || !session.isLoggedIn() || !link.contains("/take#discussions")) {
                    intent = null;
                    break;
                }

                    intent = new Intent(context, CourseTocActivity2.class);

                    String postId = "";
                    String courseId = "";
                    intent.putExtra("IS_DOWNLOADED", false);
                    intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
                    intent.putExtra("TITLE", "");
                    intent.putExtra("COURSE_TYPE", "normal");
                    intent.putExtra("IS_SAMPLE", false);

                    // Uses the same discussion patterns as COURSE_PLAYER; a link that contains
                    // "/take#discussions" but fits neither pattern leaves the course id empty.
                    if(link.endsWith("/take#discussions")) {
                        String tempLink = link.replace("/take#discussions", "");
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                        intent.putExtra("OPEN_DISCUSSION", true);
                    } else if (link.contains("/take#discussions-")) {
                        postId = link.substring(link.lastIndexOf('-')+1);
                        String tempLink = link.replace("/take#discussions-" + postId, "");
                        courseId = tempLink.substring(tempLink.lastIndexOf('/')+1);
                        intent.putExtra("OPEN_DISCUSSION", true);
                        intent.putExtra("POST_ID", postId);
                    }

                    intent.putExtra("COURSE_ID", courseId);
            }
            break;

            // The last path segment of the link becomes the category title; the breadcrumb starts
            // empty at level 1.
            case "CATEGORY": {
                intent = new Intent(context, StoreCategoryActivity.class);
                intent.putExtra("ITEM_TYPE", "courses");
                intent.putExtra("ITEM_LEVEL", "1");
                String categoryName = notification.getLink();
                intent.putExtra("ITEM_TITLE", categoryName.substring(categoryName.lastIndexOf('/') + 1));
                intent.putExtra("QUERY_DATA", "");
                intent.putStringArrayListExtra("BREAD_CRUM", new ArrayList<>());
            }
            break;

            case "WALLET": {
                // Logged-out users are sent to the splash screen instead of the wallet.
                if (session.isLoggedIn()) {
                    intent = new Intent(context, WalletTransactionsActivity.class);
                } else {
                    intent = new Intent(context, SplashScreenActivity.class);
                }
            }
            break;

            case "LINK":
            case "CUSTOM_PAGE":
            case "CUSTOM": {


                    if (link.contains("play.google.com") && link.contains("?id=")) {

                        String[] split = link.split("id=");
                        String appId = split[1];
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));

                    } else if (link.contains("/s/pages/")) {

                        // Site pages open in the in-app WebView with mobile=true appended, joined
                        // with "&" if a query string already exists and "?" otherwise.
                        link = link.contains("?") ? link + "&mobile=true" : link + "?mobile=true";
                        intent = new Intent(context, WebviewActivity.class);
                        intent.putExtra("TITLE", notification.getTitle());
                        intent.putExtra("URL", link);

                    } else {

                        CustomTabsIntent helper = Utility.getCustomTabsHelper(context);
                        if (helper != null) {
                            if (!link.startsWith("http")) {
                                link = "https://" + link;
                            }
                            helper.launchUrl(context, Uri.parse(link));
                            return;
                        }

                            intent = new Intent(context, WebviewActivity.class);
                            intent.putExtra("TITLE", notification.getTitle());
                            intent.putExtra("URL", link);

                    }

            }
            break;

            case "HOMEPAGE": {
                intent = new Intent(context, SplashScreenActivity.class);
            }
            break;

            case "MEMBERSHIP": {
                intent = new Intent(context, HomeActivity.class);
                // The key comes from ParamKeys, so HomeActivity must read the same key to detect a
                // membership notification.
                intent.putExtra(ParamKeys.instance.getIsMembershipNotification(), true);
            }
            break;

            case "NOTIFICATION": {
                intent = new Intent(context, NotificationActivity.class);
            }
            break;

            case "DISCUSSION": {

                if (link == null) {
                    intent = null;
                    break;
                }

                // The bare discussions page opens the community tab through the splash screen. A
                // link with "#" opens that post, e.g. ".../s/discussions#p1" gives post id "p1".
                // Any other shape falls back to the splash screen.
                if (link.endsWith("/s/discussions")) {

                    intent = new Intent(context, SplashScreenActivity.class);
                    intent.putExtra("GO_TO_TAB", HomeTab.COMMUNITY.name());

                } else if (link.contains("/s/discussions#")) {

                    String id = link.split("#")[1];
                    intent = new Intent(context, CommentDetailActivity.class);
                    intent.putExtra("post_id", id);
                    intent.putExtra("item_type", "");
                    intent.putExtra("comment_id", "");

                } else {
                    intent = null;
                }

            }
            break;

            default: {
                intent = new Intent(context, SplashScreenActivity.class);
            }
            break;
        }

        // Fall back to the splash screen when no target could be resolved
        if (intent == null) {
            intent = new Intent(context, SplashScreenActivity.class);
        }

        context.startActivity(intent);
    }

    /**
     * Implemented by the host: getLoadedItemCount supplies the baseline for the load-more check,
     * and setLoadingMore(true) receives the request.
     */
    public interface PaginationListener {
        void setLoadingMore(boolean state);

        int getLoadedItemCount();
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Finds the row's image and text views once at inflation, so binds only set their content.
     */
    private class NotificationViewHolder extends RecyclerView.ViewHolder {

        private final ImageView profileImage;
        private final TextView titleView;
        private final TextView subTitleView;
        private final TextView timeView;

        private NotificationViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_pic);
            titleView = itemView.findViewById(R.id.notification_text_view);
            timeView = itemView.findViewById(R.id.notification_time);
            subTitleView = itemView.findViewById(R.id.notification_sub_title);
        }

    }

}
