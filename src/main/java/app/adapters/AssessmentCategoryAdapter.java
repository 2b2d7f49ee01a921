/*
 * Shows each assessment category as a colored grid card whose front face lists counts and whose
 * back face stays hidden until flipped. onCreateViewHolder inflates the card layout.
 * onBindViewHolder passes the category, its position and the listener to the holder's bind, which
 * fills the text, picks a palette color by position, resets the card to its face and wires the
 * clicks. A tap on the card reports the category to the listener, while a tap on either flip
 * control runs flipCard on that same item view. The list changes only through setCategories, which
 * redraws every row.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentCategoryEntity;

import app.animation.FlipAnimation;

import java.util.ArrayList;

public class AssessmentCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AssessmentCategoryEntity> categories;
    private Context context;
    private final OnCategoryClickListener listener;

    /**
     * Colors cycle by position as index % 8, so position 9 gets the second color; a card's face
     * and back always share one color.
     */
    int[] palette = new int[]{
            Color.parseColor("#547980"),
            Color.parseColor("#45ADA8"),
            Color.parseColor("#9DE0AD"),
            Color.parseColor("#DA825F"),
            Color.parseColor("#A8AB7B"),
            Color.parseColor("#8CBF99"),
            Color.parseColor("#2F7D82"),
            Color.parseColor("#45822F")
    };

    /**
     * Called for a tap on the whole card; the two flip controls never reach this callback.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(AssessmentCategoryEntity category);
    }


    public AssessmentCategoryAdapter(Context context, ArrayList<AssessmentCategoryEntity> categories, OnCategoryClickListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list reference instead of copying it; notifyDataSetChanged rebinds all rows,
     * which also turns every flipped card back to its face.
     */
    public void setCategories(ArrayList<AssessmentCategoryEntity> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes when the list is replaced.
        return position;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // This cast holds because onCreateViewHolder only ever creates CategoryViewHolder
        // instances.
        CategoryViewHolder viewholder = (CategoryViewHolder) viewHolder;
        AssessmentCategoryEntity category = categories.get(i);
        viewholder.bind(category, i, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.library_assessment_category_gridview_item, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView subjectTitle;
        TextView chapterCount;
        TextView assessmentCount;
        TextView completedCount;
        TextView goalsCount;
        View cardFace;
        View cardBack;
        ImageButton flipIcon;
        ImageButton flipImageButton;
        TextView goalsCompletedText;
        TextView totalTimeText;
        TextView accuracyText;
        TextView avgTimePerQuestionText;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            subjectTitle = itemView.findViewById(R.id.assessment_subject_title);
            flipIcon = itemView.findViewById(R.id.assessment_flipview_icon);
            flipImageButton = itemView.findViewById(R.id.assessment_flip_imageview);
            chapterCount = itemView.findViewById(R.id.chapter_count);
            assessmentCount = itemView.findViewById(R.id.assessment_count);
            completedCount = itemView.findViewById(R.id.assessment_completed_count);
            goalsCount = itemView.findViewById(R.id.goals_count);
            cardFace = itemView.findViewById(R.id.assessment_gridview_card_face);
            cardBack = itemView.findViewById(R.id.assessment_gridview_card_back);
            goalsCompletedText = itemView.findViewById(R.id.asmt_goals_completed_textview);
            totalTimeText = itemView.findViewById(R.id.asmt_total_time_textview);
            accuracyText = itemView.findViewById(R.id.asmt_accuracy_textview);
            avgTimePerQuestionText = itemView.findViewById(R.id.asmt_avg_time_per_question_textview);
        }

        public void bind(final AssessmentCategoryEntity category, final int index, final OnCategoryClickListener clickListener) {
            subjectTitle.setText(category.getSubjectName());
            goalsCount.setText(category.getGoalsCount() + " Goal(s)");
            chapterCount.setText(category.getChapterCount() + " Chapter(s)");
            completedCount.setText(category.getCompletedCount() + " %");
            assessmentCount.setText(category.getAssessmentCount() + " Test(s)");
            cardFace.setBackgroundColor(palette[index % palette.length]);
            cardBack.setBackgroundColor(palette[index % palette.length]);
            // Recycled holders may have been left flipped, so each bind starts on the face;
            // flipCard relies on face visibility to pick its direction.
            cardFace.setVisibility(View.VISIBLE);
            cardBack.setVisibility(View.GONE);

            // Bind click listeners
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onCategoryClick(category);
                }
            });

            flipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole item view is passed so flipCard can find the root, face and back
                    // views inside it.
                    AssessmentCategoryAdapter.this.flipCard(itemView);
                }
            });

            flipImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AssessmentCategoryAdapter.this.flipCard(itemView);
                }
            });
        }
    }

    /**
     * Animates the card root with FlipAnimation from face to back over 500 ms; when the face is
     * already gone the card is showing its back, so the animation is reversed to return to the
     * face.
     */
    private void flipCard(View view) {

        View cardRoot = view.findViewById(R.id.assessment_gridview_card_root);
        View cardFace = view.findViewById(R.id.assessment_gridview_card_face);
        View cardBack = view.findViewById(R.id.assessment_gridview_card_back);

        FlipAnimation flipAnimation = new FlipAnimation(cardFace, cardBack);

        if (cardFace.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }

        flipAnimation.setDuration(500);
        cardRoot.startAnimation(flipAnimation);
    }
}
