/*
 * Binds a layout of 38 mapped slots onto ChatComposerBinding. Its constructor receives 36 cast
 * views plus one nested ShimmerBinding, built from the view at slot 2. Slots 2 to 37 come from the
 * id table below. Slots 0 and 1 are absent from that table: slot 0 goes to the superclass as a
 * RelativeLayout, and slot 1, a LinearLayoutCompat, is kept privately. The dirty flag is set by
 * invalidateAll, cleared by executeBindings and reported by hasPendingBindings, and no variables
 * or fields are bound.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.community.utils.FlowLayout;
import com.google.android.material.card.MaterialCardView;
import com.vanniktech.emoji.EmojiEditText;

public class RepliesBinding extends ChatComposerBinding  {

    private static final SparseIntArray viewIdToIndex;

    private final LinearLayoutCompat rootLayout;

    private long dirtyFlags;

    public RepliesBinding(DataBindingComponent extraMessages, View root) {

        // 38 slots cover indices 0 to 37, the highest being flow_files at 37.
        this(extraMessages, root, ViewDataBinding.mapBindings(extraMessages, root, 38, null, viewIdToIndex));

    }

    private RepliesBinding(final DataBindingComponent extraMessages, final View root, final Object[] bindings) {

        // Unlike the other slots, slot 2 is not cast. It is wrapped by ShimmerBinding.bind when
        // present, and null is passed when the layout has no such view. Every other slot goes
        // through Class.cast, which passes null through and throws on a wrong type. For example,
        // txt_replies_count maps to 7, and bindings[7] is the fourth AppCompatTextView argument.
        super(extraMessages, root, 0, MaterialCardView.class.cast(bindings[27]), MaterialCardView.class.cast(bindings[14]), MaterialCardView.class.cast(bindings[23]), EmojiEditText.class.cast(bindings[29]), FlowLayout.class.cast(bindings[37]), FrameLayout.class.cast(bindings[12]), LinearLayoutCompat.class.cast(bindings[13]), FrameLayout.class.cast(bindings[6]), AppCompatImageButton.class.cast(bindings[30]), AppCompatImageView.class.cast(bindings[31]), AppCompatImageButton.class.cast(bindings[36]), AppCompatImageView.class.cast(bindings[16]), AppCompatImageView.class.cast(bindings[18]), LinearLayoutCompat.class.cast(bindings[20]), LinearLayoutCompat.class.cast(bindings[10]), LinearLayoutCompat.class.cast(bindings[4]), RelativeLayout.class.cast(bindings[0]), LinearLayoutCompat.class.cast(bindings[28]), LinearLayoutCompat.class.cast(bindings[26]), LottieAnimationView.class.cast(bindings[34]), ProgressBar.class.cast(bindings[11]), RelativeLayout.class.cast(bindings[33]), RelativeLayout.class.cast(bindings[24]), RecyclerView.class.cast(bindings[32]), RecyclerView.class.cast(bindings[9]), RecyclerView.class.cast(bindings[8]), HorizontalScrollView.class.cast(bindings[21]), NestedScrollView.class.cast(bindings[3]), (bindings[2] != null) ? ShimmerBinding.bind((View) bindings[2]) : null, AppCompatTextView.class.cast(bindings[35]), AppCompatTextView.class.cast(bindings[22]), AppCompatTextView.class.cast(bindings[25]), AppCompatTextView.class.cast(bindings[7]), AppCompatTextView.class.cast(bindings[17]), AppCompatTextView.class.cast(bindings[19]), AppCompatTextView.class.cast(bindings[15]), AppCompatTextView.class.cast(bindings[5]));

        // Nonzero, so the binding counts as pending until invalidateAll below overwrites it with
        // 1.
        this.dirtyFlags = -1L;

        // relativeTop is a ChatComposerBinding field assigned by the super call above. Its tag is
        // cleared the same way as the private LinearLayoutCompat's below.
        this.relativeTop.setTag((Object) null);

        // Slot 1 has no id entry, and the cast requires a LinearLayoutCompat there.
        this.rootLayout = (LinearLayoutCompat) bindings[1];

        this.rootLayout.setTag((Object) null);

        // Lets DataBindingUtil.getBinding recover this binding from the root view.
        this.setRootTag(root);

        // Runs last so the rebind it requests sees every field assigned.
        this.invalidateAll();

    }

    @Override

    protected void executeBindings() {

        synchronized (this) {

            this.dirtyFlags = 0L;

        }

    }

    @Override

    public boolean hasPendingBindings() {

        synchronized (this) {

            return this.dirtyFlags != 0L;

        }

    }

    public void invalidateAll() {

        synchronized (this) {

            this.dirtyFlags = 1L;

        }

        this.requestRebind();

    }

    // view id -> index in the mapped bindings array
    static {

        viewIdToIndex = new SparseIntArray();

        // Starts at 2 because slots 0 and 1 are filled without ids. Every index from 2 to 37
        // appears once.
        RepliesBinding.viewIdToIndex.put(ViewIds.shimmer_layout, 2);

        RepliesBinding.viewIdToIndex.put(ViewIds.scroll_replies, 3);

        RepliesBinding.viewIdToIndex.put(ViewIds.ll_parent_message, 4);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_title_parent_message, 5);

        RepliesBinding.viewIdToIndex.put(ViewIds.frame_parent_message, 6);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_replies_count, 7);

        RepliesBinding.viewIdToIndex.put(ViewIds.rv_replies, 8);

        RepliesBinding.viewIdToIndex.put(ViewIds.rv_messages, 9);

        // ll_empty_state maps to 10 here but to 2 in RecentFilesBinding, because each table
        // indexes only its own layout's array.
        RepliesBinding.viewIdToIndex.put(ViewIds.ll_empty_state, 10);

        RepliesBinding.viewIdToIndex.put(ViewIds.progress_bar, 11);

        RepliesBinding.viewIdToIndex.put(ViewIds.frame_channels_onboarding, 12);

        RepliesBinding.viewIdToIndex.put(ViewIds.frame_mentions, 13);

        RepliesBinding.viewIdToIndex.put(ViewIds.card_link, 14);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_site_title, 15);

        RepliesBinding.viewIdToIndex.put(ViewIds.iv_link_cover, 16);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_site_description, 17);

        RepliesBinding.viewIdToIndex.put(ViewIds.iv_site_icon, 18);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_site_name, 19);

        RepliesBinding.viewIdToIndex.put(ViewIds.ll_bottom, 20);

        RepliesBinding.viewIdToIndex.put(ViewIds.scroll_message_suggestions, 21);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_message_suggestion, 22);

        RepliesBinding.viewIdToIndex.put(ViewIds.card_more_suggestions, 23);

        RepliesBinding.viewIdToIndex.put(ViewIds.rl_no_permission, 24);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_no_reply_permission, 25);

        RepliesBinding.viewIdToIndex.put(ViewIds.ll_send_message, 26);

        RepliesBinding.viewIdToIndex.put(ViewIds.card_edt, 27);

        RepliesBinding.viewIdToIndex.put(ViewIds.ll_send_inner, 28);

        RepliesBinding.viewIdToIndex.put(ViewIds.edt_chat, 29);

        RepliesBinding.viewIdToIndex.put(ViewIds.ib_attach, 30);

        RepliesBinding.viewIdToIndex.put(ViewIds.ib_record, 31);

        RepliesBinding.viewIdToIndex.put(ViewIds.rv_attachments, 32);

        RepliesBinding.viewIdToIndex.put(ViewIds.rl_audio_recording, 33);

        RepliesBinding.viewIdToIndex.put(ViewIds.lottie_recording, 34);

        RepliesBinding.viewIdToIndex.put(ViewIds.txt_audio_duration, 35);

        RepliesBinding.viewIdToIndex.put(ViewIds.ib_send, 36);

        // flow_files at 37 is the highest index, which is why mapBindings is asked for 38 slots.
        RepliesBinding.viewIdToIndex.put(ViewIds.flow_files, 37);

    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist for this layout, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes never mark the binding dirty.
        return false;
    }
}
