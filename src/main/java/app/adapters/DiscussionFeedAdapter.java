/*
 * Shows a discussion feed in a RecyclerView: one header row on top, then one row per post. The
 * header holds a horizontal strip of group tabs, the user's avatar and an entry that opens the
 * start-discussion screen. Each post row shows author, text with tappable links, an optional
 * image, a comment count and pin and admin marks; posts by blocked users collapse into an unblock
 * prompt. Binding the last post asks the host fragment for the next page, guarded by the static
 * loadRequested flag. Tapping a tab clears the list and reloads through the host, and the overflow
 * menu deletes a post through a background task or opens the report and block flows.
 */
package app.adapters;

import app.util.LinkMovementHandler;
import app.util.SessionManager;
import app.util.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.entities.GroupEntity;
import com.galridex.reader.models.BlockedUser;
import com.galridex.reader.models.BlockedUsersList;

import app.fragments.DiscussionFragment;
import app.fragments.ReportBlockDialog;

import app.network.ApiClient;
import app.network.HttpResponse;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import androidx.browser.customtabs.CustomTabsIntent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter position 0 is always the header; the post at list index i sits at adapter position i +
 * 1.
 */
public class DiscussionFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Supplies the course-platform flag behind isInstructor, the login check for reporting, and
     * the organisation alias used to route tapped links.
     */
    private final SessionManager session;
    /**
     * Hosting fragment; it provides the activity for intents, dialogs and toasts, plus the paging
     * offset, the feed loader, the footer spinner and the empty state.
     */
    private final DiscussionFragment host;

    /**
     * A single instance is reused for every row. Each bind clones the row's current constraints
     * into it before changing the image ratio, so nothing leaks from one row to the next.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();

    /**
     * Loaded posts in display order. A post's list index is its adapter position minus one.
     */
    private final ArrayList<DiscussionEntity> discussions = new ArrayList<>();
    /**
     * Tab entries for the header. The tab adapter, resetGroupSelection and the start-discussion
     * intent all share this list, and the entry whose isActive is true is drawn highlighted.
     */
    private final ArrayList<GroupEntity> groups = new ArrayList<>();
    private final String circleId ;
    private final String feedFilter ;
    private final String courseId ;
    private final String itemId;

    /**
     * Stays null if the host had neither a context nor an activity at construction. Every image
     * load checks for null and skips the load in that case.
     */
    private RequestManager imageLoader;
    /**
     * Holds the latest delete request; deletePost cancels it before starting a new one.
     */
    private DeletePostTask deleteTask;
    /**
     * Created lazily by DeletePostTask.onPreExecute and dismissed and cleared again in its
     * onPostExecute.
     */
    private ProgressDialog progressDialog;

    /**
     * Null until setBlockedUsers is called; after that it is reapplied to every page that
     * addDiscussions appends.
     */
    private ArrayList<BlockedUser> blockedUsers;

    // Set while the next page of the feed is being requested
    public static boolean loadRequested;
    /**
     * Set in the constructor from the session's course-platform flag. It decides whether the
     * header tabs are hidden and which extras the start-discussion intent gets.
     */
    private boolean isInstructor = false;
    private final boolean isCourse;
    private final boolean isCourseDownloaded;
    private final boolean isSample;

    /**
     * Read once at construction and compared case-insensitively with a post's owner id to choose
     * the overflow menu entries.
     */
    private final String userId;

    private final ApplicationLevel appLevel;

    /**
     * Clears only the posts. The tabs and the host's paging offset stay as they are, which is why
     * onGroupClicked resets the offset itself.
     */
    public void clearDiscussions(){
        discussions.clear();
        notifyDataSetChanged();
    }

    public ArrayList<GroupEntity> getGroups() {
        return groups;
    }

    /**
     * Makes the first tab the only active one. No adapter is notified here, so the tabs repaint
     * the next time they are bound.
     */
    public void resetGroupSelection(){
        if(groups != null && groups.size() > 0){
            for (GroupEntity group : groups){
                group.setIsActive(false);
            }
            groups.get(0).setIsActive(true);
        }
    }

    /**
     * Marks posts that are already loaded but does not notify; affected rows change when they are
     * next bound.
     */
    public void setBlockedUsers(BlockedUsersList blockedUsers){
        this.blockedUsers = blockedUsers;

        markBlockedDiscussions();
    }

    /**
     * Only ever sets the blocked flag to true and never clears it. Each blocked user is compared
     * with every post owner, so the cost is users × posts; for example, 3 blocked users and 40
     * posts give 120 comparisons.
     */
    void markBlockedDiscussions(){
        if(blockedUsers == null) return;
        for(BlockedUser u : blockedUsers){
            for (int i=0 ; i<discussions.size();i++){
                DiscussionEntity d = discussions.get(i);
                if(u.getUserId().equals(d.getOwnerId())){
                    discussions.get(i).setBlockedUser(true);
                }
            }
        }
    }

    /**
     * Initialize the adapter
     */
    public DiscussionFeedAdapter(DiscussionFragment host,String feedFilter,boolean isCourse,String circleId ,String courseId,String itemId,boolean isCourseDownloaded,boolean isSample) {
        this.circleId = circleId;
        this.feedFilter = feedFilter;
        this.courseId = courseId;
        this.itemId = itemId;
        this.host = host;
        this.isCourse = isCourse;
        this.isCourseDownloaded = isCourseDownloaded;

        this.isSample=isSample;

        // Application-wide singleton that supplies localized strings and the current user id.
        appLevel = ApplicationLevel.getInstance();
        session =  SessionManager.getInstance(host.getActivity());

        userId = appLevel.getUserId();

        // The fragment's context is preferred over its activity for scoping image requests.
        if(host.getContext() !=null){
            imageLoader = Glide.with(host.getContext());
        }else if(host.getActivity() != null){
            imageLoader = Glide.with(host.getActivity());
        }

        if (session.isCoursePlatform()){
            isInstructor = true;
        }
    }

    /**
     * Appends a page, applies the blocked list to the whole list again, then refreshes every row
     * including the header.
     */
    public void addDiscussions(ArrayList<DiscussionEntity> newDiscussions){
        discussions.addAll(newDiscussions);

        markBlockedDiscussions();

        notifyDataSetChanged();
    }

    /**
     * Rebinds only the header, which rebuilds the tabs if they are still empty and reloads the
     * avatar.
     */
    public void refreshHeader() {
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty feed still shows one row.
        return discussions.size() +1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so a post's id changes when rows above it are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is a post; onCreateViewHolder relies on these two values.
        if (isHeaderPosition(position)){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HeaderViewHolder){

            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // The tab strip is hidden only for an instructor outside a course on the "All" filter.
            // In every other case the default tabs are built, or fetched, and shown.
            if (isCourse || !isInstructor || !feedFilter.equalsIgnoreCase("All")){
                headerHolder.groupsAdapter.buildDefaultGroups();
                headerHolder.groupsRecycler.setVisibility(View.VISIBLE);
            }else {
                headerHolder.groupsRecycler.setVisibility(View.GONE);
            }

            if (isCourse) {
                headerHolder.nameText.setText(appLevel.getLocalizedString(R.string.enter_chat_hint,"enter_chat_hint"));
            }else {
                headerHolder.nameText.setText(appLevel.getLocalizedString(R.string.start_discussion_label,"start_discussion_label"));
            }

            // The avatar URL is built from the current user id, and disk caching keeps it from
            // being downloaded on every header bind.
            if (imageLoader != null) {
                String myProfileUrl = "https://content.example/readerapi/profile/" + appLevel.getUserId() + "/thumb";
                imageLoader.load(myProfileUrl)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .placeholder(R.drawable.avatar)
                        .transition(DrawableTransitionOptions.withCrossFade()).into(headerHolder.avatar);
            }

            headerHolder.questionContainer.setOnClickListener(this::onPostQuestionClicked);

            // On any filter other than "All" the post-question entry and both dividers are hidden.
            if (!feedFilter.equalsIgnoreCase("All")){
                headerHolder.questionContainer.setVisibility(View.GONE);
                headerHolder.dividerTop.setVisibility(View.GONE);
                headerHolder.dividerBottom.setVisibility(View.GONE);
            }

        }else if(holder instanceof FeedItemViewHolder){

            // Converts the adapter position to a list index by skipping the header.
            int pos = position -1 ;

            // Reaching the last post starts the next page request unless one is already pending.
            // maybeLoadMore decides whether another page can exist.
            if(isLastItem(pos) && !loadRequested)
                maybeLoadMore();

            FeedItemViewHolder feedItemViewHolder = (FeedItemViewHolder) holder;
            DiscussionEntity discussion = discussions.get(pos);

            // A blocked author's post is replaced by the unblock prompt. Rows are recycled, so
            // both branches must set both visibilities.
            if (discussion.isBlockedUser()){

                feedItemViewHolder.itemLayout.setVisibility(View.GONE);

                feedItemViewHolder.unblockText.setVisibility(View.VISIBLE);
                // The adapter position is passed on, because onUnblockConfirmed uses it to refresh
                // this row.
                feedItemViewHolder.unblockText.setOnClickListener(v -> showUnblockDialog(discussion,position,v)) ;

            }

            else {

                feedItemViewHolder.itemLayout.setVisibility(View.VISIBLE);

                feedItemViewHolder.unblockText.setVisibility(View.GONE);
            }

            // The prompt is rebuilt on every bind: a grey hidden-post message followed by the
            // unblock label.
            Spannable sb = new SpannableString( appLevel.getLocalizedString(R.string.post_hidden_msg,"post_hidden_msg"));

            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#49454F")), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            feedItemViewHolder.unblockText.setText(sb);

            String temp = appLevel.getLocalizedString(R.string.unblock_them,"unblock_them");
            StyleSpan bold = new StyleSpan(Typeface.BOLD); // Span to make text bold

            // The leading space separates the label from the message when the two are joined.
            Spannable sb2 = new SpannableString(" " +appLevel.getLocalizedString(R.string.unblock_them,"unblock_them") ); // <space><string>

            sb2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(host.getActivity(), us.zoom.videomeetings.R.color.colorPrimary)), 0, sb2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The bold span runs from 0 to the label length plus one to cover the added space. For
            // example, a 7-character label gives an 8-character span covering 0 to 8.
            sb2.setSpan(bold,0,temp.length() + 1 , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            feedItemViewHolder.unblockText.append(sb2);

            // Both indexes are captured: pos to delete from the list and position to refresh the
            // row after a block.
            feedItemViewHolder.dropDownIcon.setOnClickListener(v ->showOverflowMenu(discussion,pos,position,v));

            if(discussion.isPinned()){

                feedItemViewHolder.pinIcon.setVisibility(View.VISIBLE);

            }else{
                feedItemViewHolder.pinIcon.setVisibility(View.GONE);
            }

            // The course item tag and the dot beside it appear only when the post carries a course
            // item title.
            if(!discussion.getCourseItemTitle().isEmpty()) {
                feedItemViewHolder.courseItemTag.setText(discussion.getCourseItemTitle());
                feedItemViewHolder.dotIndicator.setVisibility(View.VISIBLE);
                feedItemViewHolder.courseItemTag.setVisibility(View.VISIBLE);
            } else {
                feedItemViewHolder.dotIndicator.setVisibility(View.GONE);
                feedItemViewHolder.courseItemTag.setVisibility(View.GONE);
            }

            if (imageLoader != null) {
                imageLoader.load(discussion.getProfileImageUrl()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).placeholder(R.drawable.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(feedItemViewHolder.profileImage);
            }

            // The image's aspect ratio is set before loading so the row reserves the right height.
            // For example, 1080 × 720 becomes the ratio "1080:720".
            if (discussion.getImgUrl() != null) {
                constraintSet.clone(feedItemViewHolder.itemLayout);
                constraintSet.setDimensionRatio(feedItemViewHolder.feedImage.getId(), String.format("%d:%d", discussion.getImgWidth() , discussion.getImgHeight()) );
                constraintSet.applyTo(feedItemViewHolder.itemLayout);

                if (imageLoader != null) {
                    // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the image is decoded
                    // at its original size rather than scaled to the view.
                    imageLoader.load(discussion.getImgUrl()).transition(DrawableTransitionOptions.withCrossFade()).override(Integer.MIN_VALUE).into(feedItemViewHolder.feedImage);
                }

                feedItemViewHolder.feedImage.setVisibility(View.VISIBLE);
            }else {
                feedItemViewHolder.feedImage.setVisibility(View.GONE);
            }

            feedItemViewHolder.profileName.setText(discussion.getName());
            if (discussion.isAdmin()){
                feedItemViewHolder.profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified_account, 0);
            }else {
                feedItemViewHolder.profileName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // A new movement handler is set on every bind so that tapped links are routed by their
            // prefix.
            feedItemViewHolder.questionText.setMovementMethod(new LinkMovementHandler() {
                @Override
                public void onLinkClick(String url) {
                    try {
                        Intent i;
                        // Links starting with the organisation alias go to a plain ACTION_VIEW
                        // intent.
                        if (url.startsWith(session.getOrganisationAlias())) {
                            i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            feedItemViewHolder.questionText.getContext().startActivity(i);
                        } else if (url.startsWith("/s/")) {
                            // A relative "/s/" path is joined to the content base address with its
                            // API segment removed, then passed to the app-link handler.
                            String s = "https://content.example/readerapi/".replace("/readerapi/", "") + url;
                            Utility.handleAppLink(feedItemViewHolder.questionText.getContext(),s,false);
                        } else {
                            // Other links open in a custom tab when the helper returns one, and in
                            // a plain view intent otherwise.
                            CustomTabsIntent cct = Utility.getCustomTabsHelper(feedItemViewHolder.questionText.getContext());
                            if (cct != null) {
                                cct.launchUrl(feedItemViewHolder.questionText.getContext(), Uri.parse(url));
                            } else {
                                i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                feedItemViewHolder.questionText.getContext().startActivity(i);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The post body is stored as HTML and rendered to styled text here.
            feedItemViewHolder.questionText.setText(Html.fromHtml(discussion.getPostHtml()));

            feedItemViewHolder.answerButton.setText(appLevel.getLocalizedString(R.string.comment,"comment"));

            feedItemViewHolder.timestamp.setText(discussion.getCreatedDate());

            // INVISIBLE rather than GONE keeps the row height the same whether or not the post has
            // comments.
            if(discussion.getComments() != null && discussion.getComments().size() > 0){
                feedItemViewHolder.commentsCount.setText(appLevel.getLocalizedFormat(R.string.view_comment,"view_comment", discussion.getComments().size()));
                feedItemViewHolder.commentsCount.setVisibility(View.VISIBLE);
            }else{
                feedItemViewHolder.commentsCount.setVisibility(View.INVISIBLE);
            }

            // The comment count, the comment button and the post image all open the same detail
            // screen.
            feedItemViewHolder.commentsCount.setOnClickListener(v->onCommentsClicked(discussion,v));
            feedItemViewHolder.answerButton.setOnClickListener(v->onCommentButtonClicked(discussion,v));

            feedItemViewHolder.feedImage.setOnClickListener(v->openPostDetail(discussion,v));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view;
        Context context = parent.getContext();
        if (position == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discussion_feed_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else if(position == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.discussion_feed_item, parent, false);
            return new FeedItemViewHolder(view);
        }
        return null;
    }

    /**
     * Static, so it holds no reference to the adapter. All child views are looked up once per
     * created row.
     */
    private static class FeedItemViewHolder extends RecyclerView.ViewHolder{
        private final TextView profileName;
        private final TextView timestamp;
        private final TextView questionText;
        private final TextView answerButton;
        private final TextView commentsCount;
        private final ImageView profileImage;
        private final ImageView feedImage;
        private final ImageView dropDownIcon;
        private final TextView courseItemTag;
        private final ImageView pinIcon;
        private final ConstraintLayout itemLayout;

        private final AppCompatTextView unblockText;

        private final View dotIndicator;

        public FeedItemViewHolder(View view) {
            super(view);
            itemLayout = (ConstraintLayout)view.findViewById(us.zoom.videomeetings.R.id.linearLayout);
            profileImage = (ImageView) view.findViewById(R.id.profile_pic);
            feedImage = (ImageView) view.findViewById(R.id.feed_image);
            dropDownIcon = (ImageView) view.findViewById(R.id.drop_down_icon);
            pinIcon = (ImageView) view.findViewById(R.id.pin_icon);
            profileName = (TextView) view.findViewById(R.id.profile_name);
            courseItemTag = (TextView) view.findViewById(R.id.course_item_tag);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            questionText = (TextView) view.findViewById(R.id.txt_question);
            answerButton = (TextView) view.findViewById(R.id.btn_answer);
            commentsCount = (TextView) view.findViewById(R.id.txt_comments_count);
            unblockText =  view.findViewById(R.id.txt_unblock);
            dotIndicator = view.findViewById(R.id.dot);
        }
    }

    /**
     * Non-static because its tab adapter is an inner class that reads the outer groups list.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder{

        private final RecyclerView groupsRecycler;
        private final ImageView avatar;
        private final TextView nameText;
        private final LinearLayout questionContainer;
        private final View dividerTop;
        private final View dividerBottom;
        private final GroupTabsAdapter groupsAdapter;

        public HeaderViewHolder(View view) {
            super(view);
            final Context context = view.getContext();
            groupsRecycler = view.findViewById(R.id.discussion_groups_recycler_view);
            avatar = view.findViewById(R.id.profile_pic);
            nameText = view.findViewById(R.id.profile_name);
            questionContainer = view.findViewById(R.id.post_question_container);
            dividerTop = view.findViewById(R.id.devider1);
            dividerBottom = view.findViewById(R.id.devider2);
            // The tabs scroll horizontally, and nested scrolling is turned off so the strip does
            // not scroll together with the feed.
            groupsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            groupsRecycler.setNestedScrollingEnabled(false);
            // Each header holder gets its own tab adapter, but every one of them reads and writes
            // the same outer groups list.
            groupsAdapter = new GroupTabsAdapter();
            groupsRecycler.setAdapter(groupsAdapter);
        }
    }

    /**
     * Takes a list index, not an adapter position.
     */
    private boolean isLastItem(int pos){
        return (discussions.size() - 1 == pos) ;
    }

    private boolean isHeaderPosition(int position) {
        return (position == 0);
    }

    /**
     * Pages hold 12 posts. Fewer than 12 loaded means there is only one page. If the list is
     * shorter than the host's offset plus 12, the last page came back short, so the footer is
     * hidden; for example, a size of 20 with offset 12 stops, while 24 with offset 12 requests
     * more.
     */
    private void maybeLoadMore(){

        if(discussions.size() < 12)
            return;

        if(discussions.size() < host.getSkip() + 12){
            host.hideFooterProgress();
            return;
        }

        // Set before calling the host so that rows bound in the meantime do not request the same
        // page again.
        loadRequested = true;

        host.loadFeed(feedFilter);
    }

    /**
     * The position is a list index that the task keeps and removes once the server confirms the
     * delete.
     */
    private void deletePost(int position, String postId){
        if(this.deleteTask!=null)
            this.deleteTask.cancel(true);
        this.deleteTask = new DeletePostTask(position);
        this.deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId);
    }

    /**
     * Builds the per-post menu with localized titles and shows only the entries that apply to this
     * post and user.
     */
    private void showOverflowMenu(DiscussionEntity discussion, int pos, int adapterPosition, View anchor) {
        PopupMenu popupMenu = new PopupMenu(host.getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.discussion_overflow_menu, popupMenu.getMenu());

        MenuItem report = popupMenu.getMenu().findItem(R.id.report_post);
        MenuItem delete = popupMenu.getMenu().findItem(R.id.delete_post);
        MenuItem reportUser = popupMenu.getMenu().findItem(R.id.report_user);
        MenuItem blockUser = popupMenu.getMenu().findItem(R.id.block_user);

        report.setTitle(appLevel.getLocalizedString(R.string.reportabuse,"reportabuse"));
        delete.setTitle(appLevel.getLocalizedString(R.string.delete_post,"delete_post"));
        reportUser.setTitle(appLevel.getLocalizedString(R.string.reportuser,"reportuser"));
        blockUser.setTitle(appLevel.getLocalizedString(R.string.block_user,"block_user"));


        // Report, report-user and block appear only on the "All" feed, and only for posts by other
        // users who are not admins.
        if (feedFilter.equalsIgnoreCase("All") && !discussion.getOwnerId().equalsIgnoreCase(userId) && !discussion.isAdmin()) {
            reportUser.setVisible(true);
            report.setVisible(true);
            blockUser.setVisible(true);
        } else {
            report.setVisible(false);
            reportUser.setVisible(false);
            blockUser.setVisible(false);
        }

        // Delete appears only on the user's own posts.
        delete.setVisible(discussion.getOwnerId().equalsIgnoreCase(userId));

        popupMenu.setOnMenuItemClickListener(menuItem -> onOverflowItemSelected(pos, discussion, adapterPosition, menuItem));

        // Force the popup to show the menu item icons
        try {
            // Reads a private PopupMenu field by name and calls setForceShowIcon on it. If any
            // step throws, the menu still shows, just without forced icons.
            Field mPopup = PopupMenu.class.getDeclaredField("d");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popupMenu);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception ignored) {

        }

        popupMenu.show();
    }

    /**
     * Returns false in every branch, including the login refusal.
     */
    private boolean onOverflowItemSelected(int pos, DiscussionEntity discussion, int adapterPosition, MenuItem item) {
        if (item.getItemId() == R.id.delete_post) {
            deletePost(pos,discussion.getFeedId());
        } else if (item.getItemId() == R.id.report_user) {
            // Admin posts are skipped here as well as in the menu's visibility rules.
            if (!discussion.isAdmin())
                host.getActivity().startActivity(new Intent(host.getActivity(), ReportBlockActivity.class)
                        .putExtra("IS_REPORT_USER", true)
                        .putExtra("FEED_ID",discussion.getFeedId())
                        .putExtra("COURSE_ID",discussion.getCourseId())
                        .putExtra("userID",discussion.getOwnerId()));
        } else if (item.getItemId() == R.id.report_post) {
            // A logged-out user gets a toast and the report screen does not open.
            if (!session.isLoggedIn()){
                Toast.makeText(host.getActivity(), appLevel.getLocalizedString(R.string.default_login_alert,"default_login_alert"),Toast.LENGTH_SHORT).show();
                return false;
            }
            host.getActivity().startActivity(new Intent(host.getActivity(), ReportBlockActivity.class)
                    .putExtra("IS_REPORT_POST", true)
                    .putExtra("FEED_ID",discussion.getFeedId())
                    .putExtra("COURSE_ID",discussion.getCourseId()));
        } else if (item.getItemId() == R.id.block_user) {

            // The dialog's callback sets the block state on this post and refreshes its row
            // through onBlockConfirmed.
            ReportBlockDialog replyDialog = ReportBlockDialog.ReportBlockDialogFactory.newInstance((targetUserId, isBlockUser) -> {
                onBlockConfirmed(discussion, adapterPosition, targetUserId, isBlockUser);
            });

            replyDialog.setCancelable(false);

            Bundle b= new Bundle() ;
            b.putString("userID",discussion.getOwnerId());
            b.putString("NAME",discussion.getName());
            b.putBoolean("IS_BLOCK_USER" ,true);

            replyDialog.setArguments(b);

            // Shown through the activity's fragment manager, so the host must be attached to an
            // activity.
            replyDialog.show(host.getActivity().getSupportFragmentManager(), "");
        }
        return false;
    }

    /**
     * The comment count and the comment button lead to the same screen.
     */
    private void onCommentsClicked(DiscussionEntity discussion,View v){
        openCommentDetail(discussion);
    }

    private void onCommentButtonClicked(DiscussionEntity discussion,View v){
        openCommentDetail(discussion);
    }

    /**
     * The same intent as openCommentDetail: the post travels as an extra, and course extras are
     * added only inside a course.
     */
    private void openPostDetail(DiscussionEntity discussion,View v){

        Intent intent = new Intent(host.getActivity(), CommentDetailActivity.class);

        intent.putExtra("comments_data", discussion);
        if(isCourse){
            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_SAMPLE", isSample);
        }
        host.getActivity().startActivity(intent);

    }

    private void openCommentDetail(DiscussionEntity discussion){
        Intent intent = new Intent(host.getActivity(), CommentDetailActivity.class);
        intent.putExtra("comments_data", discussion);
        if(isCourse){
            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_SAMPLE", isSample);
        }
        host.getActivity().startActivity(intent);
    }

    /**
     * Lets GroupsLoadTask hand its result back to the tab adapter on the main thread.
     */
    private interface GroupsCallback{
        void onGroupsLoaded(ArrayList<GroupEntity> newGroups);
    }

    /**
     * Draws the tabs from the outer groups list and turns a tap into a filtered feed reload
     * through the host.
     */
    private class GroupTabsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupsCallback {

        private GroupsLoadTask groupsTask;

        private class GroupTabViewHolder extends RecyclerView.ViewHolder{

            private final TextView tagText;

            public GroupTabViewHolder(View itemView) {
                super(itemView);
                tagText = itemView.findViewById(R.id.tag_textview);
            }
        }

        /**
         * Only one fetch runs at a time; a new call cancels the previous task first.
         */
        private void loadGroups(){
            if(groupsTask!=null)
                groupsTask.cancel(true);
            groupsTask = new GroupsLoadTask();
            groupsTask.setListener(this);
            groupsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }

        /**
         * Tapping the tab that is already active does nothing. Otherwise the tap makes it the only
         * active tab, empties the feed and resets the paging offset to 0 before loading.
         */
        private void onGroupClicked(GroupEntity entity,int adapterPosition ,View v) {
            if (!entity.isActive()) {
                for (GroupEntity group : groups) {
                    group.setIsActive(false);
                }
                groups.get(adapterPosition).setIsActive(true);
                clearDiscussions();
                host.setSkip(0);
                // Course feeds and non-"All" filters load by tab name; the non-course "All" feed
                // loads by the id from the server. The "All" tab always reloads the original
                // filter, and trimming matches the padded "  All  " name.
                if (isCourse){
                    if (entity.getGroupName().trim().equalsIgnoreCase("All")) {
                        host.loadFeed(feedFilter);
                    } else {
                        host.loadFeed(entity.getGroupName());
                    }
                }else {
                    if (feedFilter.equalsIgnoreCase("All")) {
                        if (entity.getGroupName().trim().equalsIgnoreCase("All")) {
                            host.loadFeed(feedFilter);
                        } else
                            host.loadFeed(entity.getGroupId());
                    } else {
                        if (entity.getGroupName().trim().equalsIgnoreCase("All")) {
                            host.loadFeed(feedFilter);
                        } else
                            host.loadFeed(entity.getGroupName());
                    }
                }
            }
        }

        /**
         * Fills the tabs only while the list is empty, so repeated header binds add no duplicates.
         * A course gets All, Started, Commented and Tagged, with All active. Other non-"All"
         * filters get the last three, with Started active.
         */
        public void buildDefaultGroups(){
            if(groups.size() == 0 ){
                if (isCourse){
                    GroupEntity allGroup = new GroupEntity();
                    allGroup.setGroupName("All");
                    allGroup.setGroupId("");
                    allGroup.setIsActive(true);
                    groups.add(allGroup);
                    GroupEntity startedGroup = new GroupEntity();
                    startedGroup.setGroupName("Started");
                    startedGroup.setGroupId("");
                    startedGroup.setIsActive(false);
                    groups.add(startedGroup);
                    GroupEntity commentedGroup = new GroupEntity();
                    commentedGroup.setGroupName("Commented");
                    commentedGroup.setGroupId("");
                    commentedGroup.setIsActive(false);
                    groups.add(commentedGroup);
                    GroupEntity taggedGroup = new GroupEntity();
                    taggedGroup.setGroupName("Tagged");
                    taggedGroup.setGroupId("");
                    taggedGroup.setIsActive(false);
                    groups.add(taggedGroup);
                }else {
                    // The non-course "All" feed fetches its tabs from the server. Returning early
                    // skips the notify, which addGroups does once the tabs arrive, and each header
                    // bind made while the list is still empty restarts the fetch.
                    if (feedFilter.equalsIgnoreCase("All")){
                        loadGroups();
                        return;
                    }else {
                        GroupEntity startedGroup = new GroupEntity();
                        startedGroup.setGroupName("Started");
                        startedGroup.setGroupId("");
                        startedGroup.setIsActive(true);
                        groups.add(startedGroup);
                        GroupEntity commentedGroup = new GroupEntity();
                        commentedGroup.setGroupName("Commented");
                        commentedGroup.setGroupId("");
                        commentedGroup.setIsActive(false);
                        groups.add(commentedGroup);
                        GroupEntity taggedGroup = new GroupEntity();
                        taggedGroup.setGroupName("Tagged");
                        taggedGroup.setGroupId("");
                        taggedGroup.setIsActive(false);
                        groups.add(taggedGroup);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onGroupsLoaded(ArrayList<GroupEntity> newGroups) {
            addGroups(newGroups);
        }

        /**
         * A null result adds nothing but still refreshes the strip.
         */
        public void addGroups(ArrayList<GroupEntity> newGroups){
            if(newGroups != null){
                groups.addAll(newGroups);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * The captured position is used as the tab's index in groups when it is tapped.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            GroupTabViewHolder groupTabViewHolder = (GroupTabViewHolder) holder;
            GroupEntity group = groups.get(position);
            groupTabViewHolder.tagText.setText(group.getGroupName());

            if(!group.isActive()){
                groupTabViewHolder.tagText.setBackgroundResource(R.drawable.bg_rounded_end_gray);
            }else{
                groupTabViewHolder.tagText.setBackgroundResource(R.drawable.bg_rounded_left_right);
            }
            groupTabViewHolder.tagText.setOnClickListener(v-> onGroupClicked(group ,position , v));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.textview_with_rounded_end_gray, parent, false);
            return new GroupTabViewHolder(view);
        }
    }

    /**
     * Fetches the enabled discussion groups and returns them with a leading "All" tab.
     */
    private class GroupsLoadTask extends AsyncTask<String, String, ArrayList<GroupEntity>> {

        GroupsCallback listener;

        private void setListener(GroupsCallback listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<GroupEntity> doInBackground(String... params) {

            String methodPath = "/circles/discussions/enabled/get";
            // If the request throws, res keeps this initial object and the status check below
            // decides the outcome.
            HttpResponse res = new HttpResponse("", Utility.retryCount);
            HashMap<String, String> hashMap = new HashMap<>();
            try {
                res = ApiClient.get(methodPath, hashMap);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            ArrayList<GroupEntity> groups = new ArrayList<>();
            // Any status other than 200 returns an empty list, so no tabs are added.
            if (res.getStatusCode() == 200) {
                try {
                    JSONObject jObject = new JSONObject(res.getBody());
                    final JSONArray jArray = jObject.getJSONArray("data");

                    // The "All" entry is added first and made active. Its padded name is trimmed
                    // wherever tabs are compared.
                    GroupEntity entity = new GroupEntity();
                    entity.setGroupId("All");
                    entity.setGroupName("  All  ");
                    entity.setIsActive(true);
                    groups.add(entity);

                    for (int i = 0; i < jArray.length(); i++) {
                        GroupEntity group = new GroupEntity();
                        JSONObject entry = jArray.getJSONObject(i);
                        group.setGroupId(entry.getString("_id"));
                        group.setGroupName(entry.getString("name"));
                        group.setIsActive(false);
                        groups.add(group);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return groups;
        }

        @Override
        protected void onPostExecute(ArrayList<GroupEntity> s) {
            if (listener != null)
                listener.onGroupsLoaded(s);
        }
    }

    /**
     * Deletes one post on the server, then removes it from the list at the index captured when the
     * task was created.
     */
    public class DeletePostTask extends AsyncTask<String, Void, String> {

        int position;

        DeletePostTask(int position){
            this.position = position;
        }

        @Override
        protected String doInBackground(String... params) {
            // With no connection, no request is sent and "no_internet" is returned.
            if (Utility.isNetworkConnected(host.getActivity())) {
                String methodpath = "/activities/" + params[0] + "/delete";
                HttpResponse res;
                HashMap<String, String> hashMap = new HashMap<>();
                try {
                    res = ApiClient.post(methodpath, hashMap);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    return "false";
                }
                // The body is checked before the status code, so a token-mismatch body wins even
                // when the status is 200.
                if (res.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                } else if (res.getStatusCode() == 200) {
                    return "true";
                }
                return "false";
            } else {
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The spinner is dismissed before any outcome is handled, including failures.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // An auth mismatch shows the re-login message and closes the activity. A missing
            // connection and unknown failures each show a toast.
            switch (result) {
                case "Auth token do not match" -> {
                    cancel(true);
                    Utility.showSecondLoginMessage(host.getActivity());
                    host.getActivity().finish();
                }
                case "no_internet" ->
                        Toast.makeText(host.getActivity(), appLevel.getLocalizedString(R.string.no_internet_connection2,"no_internet_connection2"), Toast.LENGTH_SHORT).show();
                case "true" -> {

                    // Deleting from the "All" feed marks the other feeds stale, and deleting from
                    // any other feed marks "All" stale.
                    if (feedFilter.equalsIgnoreCase("All"))
                        DiscussionFragment.otherFeedsStale = true;
                    else
                        DiscussionFragment.allFeedsStale = true;

                    discussions.remove(position);
                    notifyDataSetChanged();
                    // When the last post is removed, the host shows its empty state.
                    if(discussions.size()==0){
                        host.showEmptyState();
                    }
                }
                default ->
                        Toast.makeText(host.getActivity(), appLevel.getLocalizedString(R.string.somethingwentwrong,"somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created once and reused while it is not null; it cannot be dismissed
            // by the user.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(host.getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(R.string.deleting_post,"deleting_post"));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Checks eligibility, then opens the start-discussion screen with the extras that fit a
     * course, an instructor or group member.
     */
    private void onPostQuestionClicked(View v) {

        // Outside a course, a non-instructor needs at least one real group. A list holding only
        // the "All" entry, for example, counts as no group.
        if(!isCourse && !isInstructor && (groups == null || groups.size()<=1)){
            Toast.makeText(host.getActivity(), appLevel.getLocalizedString(R.string.user_not_part_of_any_group_alert,"user_not_part_of_any_group_alert"), Toast.LENGTH_LONG).show();
            return;
        }
        
        // Sample courses cannot start discussions; the user is told to enroll instead.
        if(isSample){
            Toast.makeText(host.getActivity(),appLevel.getLocalizedString(R.string.enroll_in_course_alert,"enroll_in_course_alert"), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent =  new Intent(host.getActivity(), StartDiscussionActivity.class);
        intent.putExtra("profile_url", "https://content.example/readerapi/profile/"+appLevel.getUserId()+"/thumb");
        if (isCourse) {
            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            intent.putExtra("IS_FROM_COURSE",true);
            intent.putExtra("CIRCLE_ID",circleId);
            intent.putExtra("COURSE_ID",courseId);
            intent.putExtra("ITEM_ID",itemId);
        }
        // Instructors get a course flag; everyone else gets the current tab list so a group can be
        // chosen.
        if (isInstructor)
            intent.putExtra("IS_COURSE" ,true);
        else
            intent.putExtra("groups_data" ,groups);
        host.getActivity().startActivity(intent);
    }

    /**
     * Opens the dialog in unblock mode for this post's author. The position passed in is the
     * adapter position of the row.
     */
    private void showUnblockDialog(DiscussionEntity entity, int position, View v){

        ReportBlockDialog replyDialog = ReportBlockDialog.ReportBlockDialogFactory.newInstance((targetUserId, isBlockUser) -> {
            onUnblockConfirmed(entity, position, targetUserId, isBlockUser);
        });

        replyDialog.setCancelable(false);

        Bundle b= new Bundle() ;
        b.putString("userID",entity.getOwnerId());
        b.putString("NAME",entity.getName());
        b.putBoolean("IS_UNBLOCK_USER" ,true);

        replyDialog.setArguments(b);

        replyDialog.show(host.getActivity().getSupportFragmentManager(), "");
    }


    /**
     * Saves the dialog's chosen state on this post and rebinds the row. Other posts by the same
     * author keep their flag until they are marked again.
     */
    private void onUnblockConfirmed(DiscussionEntity entity, int position, String userId, boolean isBlockUser){
        entity.setBlockedUser(isBlockUser);
        notifyItemChanged(position);
    }

    /**
     * Same as onUnblockConfirmed. The position is the adapter position, so the correct row is
     * refreshed.
     */
    private void onBlockConfirmed(DiscussionEntity entity, int position, String userId, boolean isBlockUser){
        entity.setBlockedUser(isBlockUser);
        notifyItemChanged(position);
    }

}
