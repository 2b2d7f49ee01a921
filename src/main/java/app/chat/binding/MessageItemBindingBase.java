/*
 * Declares the public view fields for the LayoutIds.item_message layout and the static inflate
 * entry points that produce its binding. The constructor hands its first three arguments to
 * ViewDataBinding, then copies its 35 view arguments into final fields. MessageItemBinding
 * supplies those views from its mapped array. Both inflate overloads end in
 * ViewDataBinding.inflateInternal, and the three-argument form adds the default component.
 */
package app.chat.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.LayoutIds;

import com.community.utils.FlowLayout;
import com.google.android.material.card.MaterialCardView;

public abstract class MessageItemBindingBase extends ViewDataBinding  {

    /**
     * Fields are grouped by widget type rather than by slot, so their order does not follow the
     * view id indices. The constructor call in MessageItemBinding holds the actual mapping.
     */
    public final MaterialCardView cardImageAttachments;

    public final MaterialCardView cardJoinNow;

    public final MaterialCardView cardLink;

    public final MaterialCardView cardUser;

    public final FlowLayout flowReactions;

    public final AppCompatImageView chatImage;

    public final AppCompatImageView linkCover;

    public final AppCompatImageView siteIcon;

    public final AppCompatImageView userIcon;

    public final LinearLayoutCompat messageLayout;

    public final LinearLayoutCompat welcomeLayout;

    public final LinearLayoutCompat welcomeMessageLayout;

    public final RelativeLayout rootRelative;

    /**
     * Nothing in the binding sets adapters or layout managers on these four RecyclerViews, so
     * callers must do so before they show any items.
     */
    public final RecyclerView filesList;

    public final RecyclerView imageAttachmentsList;

    public final RecyclerView onboardingList;

    public final RecyclerView repliesList;

    public final AppCompatTextView welcomeMessage1;

    public final AppCompatTextView welcomeMessage2;

    public final AppCompatTextView welcomeMessage3;

    public final AppCompatTextView welcomeTitle;

    public final AppCompatTextView channelEmoji;

    public final AppCompatTextView channelTitle;

    public final AppCompatTextView disableRepliesText;

    public final AppCompatTextView disableRepliesText2;

    public final AppCompatTextView disableRepliesDot;

    public final AppCompatTextView initials;

    public final AppCompatTextView messageText;

    public final AppCompatTextView nameText;

    public final AppCompatTextView repliesText;

    public final AppCompatTextView siteDescription;

    public final AppCompatTextView siteName;

    public final AppCompatTextView siteTitle;

    public final AppCompatTextView timeText;

    public final AppCompatTextView unblockText;

    /**
     * The argument order is the contract with MessageItemBinding. Swapping two arguments of the
     * same type, such as two AppCompatTextViews, still compiles but attaches the wrong view to
     * each field.
     */
    protected MessageItemBindingBase(final Object extraMessages, final View root, final int rotateId, final MaterialCardView cardImageAttachments, final MaterialCardView cardJoinNow, final MaterialCardView cardLink, final MaterialCardView cardUser, final FlowLayout flowReactions, final AppCompatImageView chatImage, final AppCompatImageView linkCover, final AppCompatImageView siteIcon, final AppCompatImageView userIcon, final LinearLayoutCompat messageLayout, final LinearLayoutCompat welcomeLayout, final LinearLayoutCompat welcomeMessageLayout, final RelativeLayout rootRelative, final RecyclerView filesList, final RecyclerView imageAttachmentsList, final RecyclerView onboardingList, final RecyclerView repliesList, final AppCompatTextView welcomeMessage1, final AppCompatTextView welcomeMessage2, final AppCompatTextView welcomeMessage3, final AppCompatTextView welcomeTitle, final AppCompatTextView channelEmoji, final AppCompatTextView channelTitle, final AppCompatTextView disableRepliesText, final AppCompatTextView disableRepliesText2, final AppCompatTextView disableRepliesDot, final AppCompatTextView initials, final AppCompatTextView messageText, final AppCompatTextView nameText, final AppCompatTextView repliesText, final AppCompatTextView siteDescription, final AppCompatTextView siteName, final AppCompatTextView siteTitle, final AppCompatTextView timeText, final AppCompatTextView unblockText) {

        // extraMessages is forwarded as the binding component and rotateId as the third
        // ViewDataBinding constructor argument; MessageItemBinding passes 0 for it.
        super(extraMessages, root, rotateId);

        this.cardImageAttachments = cardImageAttachments;

        this.cardJoinNow = cardJoinNow;

        this.cardLink = cardLink;

        this.cardUser = cardUser;

        this.flowReactions = flowReactions;

        this.chatImage = chatImage;

        this.linkCover = linkCover;

        this.siteIcon = siteIcon;

        this.userIcon = userIcon;

        this.messageLayout = messageLayout;

        this.welcomeLayout = welcomeLayout;

        this.welcomeMessageLayout = welcomeMessageLayout;

        this.rootRelative = rootRelative;

        this.filesList = filesList;

        this.imageAttachmentsList = imageAttachmentsList;

        this.onboardingList = onboardingList;

        this.repliesList = repliesList;

        this.welcomeMessage1 = welcomeMessage1;

        this.welcomeMessage2 = welcomeMessage2;

        this.welcomeMessage3 = welcomeMessage3;

        this.welcomeTitle = welcomeTitle;

        this.channelEmoji = channelEmoji;

        this.channelTitle = channelTitle;

        this.disableRepliesText = disableRepliesText;

        this.disableRepliesText2 = disableRepliesText2;

        this.disableRepliesDot = disableRepliesDot;

        this.initials = initials;

        this.messageText = messageText;

        this.nameText = nameText;

        this.repliesText = repliesText;

        this.siteDescription = siteDescription;

        this.siteName = siteName;

        this.siteTitle = siteTitle;

        this.timeText = timeText;

        this.unblockText = unblockText;

    }

    /**
     * With attachToRoot false, root only supplies layout parameters, as LayoutInflater does.
     */
    public static MessageItemBindingBase inflate(LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {

        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());

    }

    @Deprecated

    public static MessageItemBindingBase inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final Object extraMessages) {

        // inflateInternal inflates item_message and returns the binding registered for that
        // layout. The cast throws ClassCastException if that binding does not extend this class.
        return (MessageItemBindingBase) ViewDataBinding.inflateInternal(inflater, LayoutIds.item_message, root, attachToRoot, extraMessages);

    }

}
