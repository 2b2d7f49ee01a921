/*
 * Shows a list of assessments in a RecyclerView, one grid cell per entry with publisher, title and
 * a Glide-loaded thumbnail. The caller supplies the list at construction and can swap it later
 * through setAssessments, which redraws every cell. Binding reads the current list by position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentEntity;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class AssessmentGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. It may be null, in which case the grid shows no cells.
     */
    private ArrayList<AssessmentEntity> assessments;
    private Context context;
    private RequestManager glideManager;

    public AssessmentGridAdapter(Context context, ArrayList<AssessmentEntity> assessments) {

        this.assessments = assessments;
        this.context= context;
        // One Glide request manager is made from the constructor's context and reused for every
        // bind, so image loads follow that context's lifecycle.
        this.glideManager = Glide.with(context);
    }


    /**
     * Replaces the whole list and rebinds every visible cell. Passing null empties the grid.
     */
    public void setAssessments(ArrayList<AssessmentEntity> assessments) {

        this.assessments = assessments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero cells, so RecyclerView never asks to bind a position in it.
        if(assessments != null)
        return assessments.size();
        else return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // The cast holds because onCreateViewHolder only ever returns AssessmentViewHolder.
        final AssessmentViewHolder assessmentViewHolder = (AssessmentViewHolder) holder;

        assessmentViewHolder.publisherView.setText(assessments.get(i).getPublisher());

        assessmentViewHolder.titleView.setText(assessments.get(i).getTitle());

        final String imageUrl = assessments.get(i).getThumbnailUrl();

        // Glide replaces any earlier request on the same ImageView, so a recycled cell does not
        // end up showing the previous entry's image.
        glideManager
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(assessmentViewHolder.thumbnailView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The parent is passed so the row's XML layout params are resolved, with attachToRoot
        // false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.bookstore_package_detail_page_gridview_item,
                        viewGroup,false);

        return new AssessmentViewHolder(view);
    }

    private class AssessmentViewHolder extends RecyclerView.ViewHolder {

        TextView publisherView;
        TextView titleView;
        ImageView thumbnailView;

        public AssessmentViewHolder(View view) {
            super(view);

            // These ids come from the shared store grid item layout, which BookGridAdapter
            // inflates too.
            publisherView = view.findViewById(R.id.bs_package_item_publisher);
            titleView = view.findViewById(R.id.bs_package_item_title);
            thumbnailView = view.findViewById(R.id.bs_package_item_thumnail);
        }
    }
}
