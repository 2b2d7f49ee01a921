/*
 * Binds each BookEntity's title and thumbnail into item_video_grid cells and passes a tapped one
 * to VideoItemListener. setVideos swaps the list reference and redraws all cells. Thumbnails load
 * through Glide bound to the activity, so the requests follow that activity's lifecycle.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

/**
 * A grid of videos (cover and title); a tap hands the video to the listener.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    public interface VideoItemListener {
        void onItemSelected(BookEntity item);
    }

    private final Activity activity;
    private ArrayList<BookEntity> videos;
    private final VideoItemListener listener;

    public VideoListAdapter(Activity activity, ArrayList<BookEntity> videos, VideoItemListener listener) {
        this.activity = activity;
        this.videos = videos;
        this.listener = listener;
    }

    public void setVideos(ArrayList<BookEntity> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        BookEntity video = videos.get(position);
        holder.title.setText(video.getTitle());
        // Glide clears any earlier request on a recycled ImageView before starting this one, so a
        // cell does not end up showing another video's cover. bg_course_cover shows until the
        // image arrives.
        Glide.with(activity).load(video.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover).into(holder.cover);
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(video));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        VideoViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.video_cover);
            title = view.findViewById(R.id.video_title);
        }
    }
}
