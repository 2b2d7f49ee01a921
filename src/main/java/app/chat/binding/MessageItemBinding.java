/*
 * Binds the item_message layout by mapping its 36 views into an array once. Slots 1 to 35 go to
 * MessageItemBindingBase as typed fields, and slot 0, a LinearLayoutCompat, is kept privately. The
 * static id table decides which slot each view with an id lands in, and the constructor reads
 * fixed slots in the order the base constructor expects. A single dirty flag drives rebinding:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports it. No variables or observable fields are bound, so a rebind only resets the flag.
 */
package app.chat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.community.layouts.ViewIds;

import com.community.utils.FlowLayout;
import com.google.android.material.card.MaterialCardView;

public class MessageItemBinding extends MessageItemBindingBase  {

    /**
     * Maps each view id to its slot in the array that mapBindings returns. The public constructor
     * reads it, and class initialization guarantees the static block has filled it before any
     * instance exists.
     */
    private static final SparseIntArray viewIdToIndex;

    private final LinearLayoutCompat rootLayout;

    /**
     * A nonzero value means a rebind is pending. Every read and write holds the instance lock.
     */
    private long dirtyFlags;

    public MessageItemBinding(DataBindingComponent extraMessages, View root) {

        // Requests 36 slots, one more than the highest index in viewIdToIndex (35), because slot 0
        // is the root. Passing null for the included-layouts argument means no included bindings
        // are mapped.
        this(extraMessages, root, ViewDataBinding.mapBindings(extraMessages, root, 36, null, viewIdToIndex));

    }

    private MessageItemBinding(final DataBindingComponent extraMessages, final View root, final Object[] bindings) {

        // Each slot is cast to the type the base constructor declares. Class.cast passes null
        // through and throws ClassCastException on a type mismatch. For example, ViewIds.rv_files
        // maps to 12, and bindings[12] is the fourteenth view argument, which becomes filesList;
        // card_join_now maps to 24 and becomes cardJoinNow.
        super(extraMessages, root, 0, MaterialCardView.class.cast(bindings[10]), MaterialCardView.class.cast(bindings[24]), MaterialCardView.class.cast(bindings[14]), MaterialCardView.class.cast(bindings[2]), FlowLayout.class.cast(bindings[13]), AppCompatImageView.class.cast(bindings[9]), AppCompatImageView.class.cast(bindings[16]), AppCompatImageView.class.cast(bindings[18]), AppCompatImageView.class.cast(bindings[3]), LinearLayoutCompat.class.cast(bindings[5]), LinearLayoutCompat.class.cast(bindings[32]), LinearLayoutCompat.class.cast(bindings[26]), RelativeLayout.class.cast(bindings[1]), RecyclerView.class.cast(bindings[12]), RecyclerView.class.cast(bindings[11]), RecyclerView.class.cast(bindings[35]), RecyclerView.class.cast(bindings[20]), AppCompatTextView.class.cast(bindings[28]), AppCompatTextView.class.cast(bindings[29]), AppCompatTextView.class.cast(bindings[30]), AppCompatTextView.class.cast(bindings[27]), AppCompatTextView.class.cast(bindings[33]), AppCompatTextView.class.cast(bindings[34]), AppCompatTextView.class.cast(bindings[25]), AppCompatTextView.class.cast(bindings[23]), AppCompatTextView.class.cast(bindings[22]), AppCompatTextView.class.cast(bindings[4]), AppCompatTextView.class.cast(bindings[8]), AppCompatTextView.class.cast(bindings[6]), AppCompatTextView.class.cast(bindings[21]), AppCompatTextView.class.cast(bindings[17]), AppCompatTextView.class.cast(bindings[19]), AppCompatTextView.class.cast(bindings[15]), AppCompatTextView.class.cast(bindings[7]), AppCompatTextView.class.cast(bindings[31]));

        // Starts nonzero so the binding counts as pending until the invalidateAll call below
        // overwrites it with 1.
        this.dirtyFlags = -1L;

        // Slot 0 has no entry in the id table, so mapBindings fills it from the root rather than
        // by id. The cast requires that view to be a LinearLayoutCompat.
        this.rootLayout = (LinearLayoutCompat) bindings[0];

        // Clears the root view's tag once mapping no longer needs it.
        this.rootLayout.setTag((Object) null);

        // Tags the root with this binding so DataBindingUtil.getBinding can find it from the view
        // later.
        this.setRootTag(root);

        // Must come last: it calls requestRebind, which schedules executeBindings, and that should
        // see every field already assigned.
        this.invalidateAll();

    }

    @Override

    protected void executeBindings() {

        // No expressions are evaluated here. The lock only makes the reset visible to
        // hasPendingBindings.
        synchronized (this) {

            this.dirtyFlags = 0L;

        }

    }

    @Override

    public boolean hasPendingBindings() {

        synchronized (this) {

            // Returns true from construction until the first executeBindings, and again after each
            // invalidateAll.
            return this.dirtyFlags != 0L;

        }

    }

    public void invalidateAll() {

        synchronized (this) {

            // There is a single bit and no per-field bits, because the layout binds no variables.
            this.dirtyFlags = 1L;

        }

        // Called after the lock is released, so scheduling the rebind does not hold this binding's
        // monitor.
        this.requestRebind();

    }

    // view id -> index in the mapped bindings array
    static {

        viewIdToIndex = new SparseIntArray();

        // Indices start at 1 because slot 0 is the root. Every index from 1 to 35 is used exactly
        // once, and the constructor reads each one.
        MessageItemBinding.viewIdToIndex.put(ViewIds.rl_message, 1);

        MessageItemBinding.viewIdToIndex.put(ViewIds.card_user, 2);

        MessageItemBinding.viewIdToIndex.put(ViewIds.iv_user, 3);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_initials, 4);

        MessageItemBinding.viewIdToIndex.put(ViewIds.ll_message, 5);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_name, 6);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_time, 7);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_message, 8);

        MessageItemBinding.viewIdToIndex.put(ViewIds.iv_chat_image, 9);

        MessageItemBinding.viewIdToIndex.put(ViewIds.card_image_attachments, 10);

        MessageItemBinding.viewIdToIndex.put(ViewIds.rv_image_attachments, 11);

        MessageItemBinding.viewIdToIndex.put(ViewIds.rv_files, 12);

        MessageItemBinding.viewIdToIndex.put(ViewIds.flow_reactions, 13);

        MessageItemBinding.viewIdToIndex.put(ViewIds.card_link, 14);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_site_title, 15);

        MessageItemBinding.viewIdToIndex.put(ViewIds.iv_link_cover, 16);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_site_description, 17);

        MessageItemBinding.viewIdToIndex.put(ViewIds.iv_site_icon, 18);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_site_name, 19);

        MessageItemBinding.viewIdToIndex.put(ViewIds.rv_replies_small, 20);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_replies, 21);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_disable_replies_dot, 22);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_disable_replies2, 23);

        MessageItemBinding.viewIdToIndex.put(ViewIds.card_join_now, 24);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_disable_replies, 25);

        MessageItemBinding.viewIdToIndex.put(ViewIds.ll_welcome_message, 26);

        MessageItemBinding.viewIdToIndex.put(ViewIds.tv_welcome_title, 27);

        MessageItemBinding.viewIdToIndex.put(ViewIds.tv_welcome_message_1, 28);

        MessageItemBinding.viewIdToIndex.put(ViewIds.tv_welcome_message_2, 29);

        MessageItemBinding.viewIdToIndex.put(ViewIds.tv_welcome_message_3, 30);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_unblock, 31);

        MessageItemBinding.viewIdToIndex.put(ViewIds.ll_welcome, 32);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_channel_emoji, 33);

        MessageItemBinding.viewIdToIndex.put(ViewIds.txt_channel_title, 34);

        MessageItemBinding.viewIdToIndex.put(ViewIds.rv_onboarding, 35);

    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Always reports that the variable id was not accepted, since the layout declares no
        // variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change can mark the binding dirty.
        return false;
    }
}
