/*
 * Lists blocked users, each row showing a name, an avatar and an unblock control. Each bind builds
 * the avatar URL from the user id and a version value kept in the session, then loads it with
 * Glide. It also wires the unblock control to a non-cancelable dialog that gets the user's id and
 * name in its arguments. The context passed in must be an Activity for the image load and an
 * AppCompatActivity for the dialog, because both casts run on every bind or tap.
 */
package app.adapters;

import app.fragments.ReportBlockDialog;
import app.util.SessionManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.models.BlockedUser;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class BlockedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<BlockedUser> blockedUsers;

    public BlockedUsersAdapter(Context context, ArrayList<BlockedUser> blockedUsers) {

        this.blockedUsers = blockedUsers;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return blockedUsers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        final BlockedUserViewHolder blockedUserViewHolder = (BlockedUserViewHolder) holder;

        final BlockedUser blockedUser = blockedUsers.get(i);
        blockedUserViewHolder.nameView.setText(blockedUser.getName());

        // The query value is the session's profilePicVersion. When it changes, the URL changes and
        // Glide treats the avatar as a new image instead of reusing the cached one.
        String imageUrl = "https://content-server.example/readerapi/profile/" + blockedUser.getUserId()
                + "/thumb?" + "&v=" + SessionManager.getInstance(ApplicationLevel.getInstance()).getUserField("profilePicVersion");

        // Glide is tied to the activity, so requests stop with that activity's lifecycle. A
        // context that is not an Activity fails this cast.
        RequestBuilder builder = Glide.with((Activity) context).load(imageUrl);

        ((RequestBuilder) builder.apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .transition(DrawableTransitionOptions.withCrossFade()).error(R.drawable.avatar))
                .into(blockedUserViewHolder.avatarView);

        // The listener is set again on every bind, so a recycled row acts on the user it now
        // shows.
        blockedUserViewHolder.unblockView.setOnClickListener(view -> showUnblockDialog(blockedUser, view));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_blocked_user,
                viewGroup,false);

        return new BlockedUserViewHolder(view);
    }


    private class BlockedUserViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameView, unblockView;
        private AppCompatImageView avatarView;


        public BlockedUserViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.txt_name);
            unblockView = view.findViewById(R.id.txt_unblock);
            avatarView = view.findViewById(R.id.iv_user);
        }
    }

    /**
     * Passes the user's id and name plus an IS_UNBLOCK_USER flag set to true. How these are used
     * is up to ReportBlockDialog.
     */
    private void showUnblockDialog(final BlockedUser blockedUser,View view){

        ReportBlockDialog unblockDialog = new ReportBlockDialog();

        // With cancelable false, the back key and outside taps do not dismiss the dialog.
        unblockDialog.setCancelable(false);

        final Bundle bundle = new Bundle();
        bundle.putString("userID",blockedUser.getUserId());
        bundle.putString("NAME",blockedUser.getName());
        bundle.putBoolean("IS_UNBLOCK_USER",true);

        unblockDialog.setArguments(bundle);
        // The dialog is shown with an empty tag through the activity's support fragment manager.
        unblockDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
    }
}
