/*
 * Draws the session's questions as a five-column grid of numbered cells and passes taps back to
 * the host AssessmentPlayerActivity2. The list and adapter are static, so the player can call
 * refreshQuestionList without a reference to the fragment; that call re-reads the session's list
 * and redraws the grid only while a view exists. onCreate loads the list first, onCreateView then
 * builds the adapter, and onDestroyView clears the static adapter, so a refresh after that only
 * stores the list.
 */
package com.galridex.reader.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.entities.QuestionEntity;

import java.util.ArrayList;

import app.util.AssessmentSession;

/**
 * The player's drawer: every question by number, coloured by its status (answered, skipped, not
 * visited) or, in review, by its result. A tap jumps to that question.
 */
public class AssessmentLeftFragment2 extends Fragment {

    /** The attempt's questions, whose status the player updates as it moves between them. */
    public static ArrayList<QuestionEntity> questionStatusList = new ArrayList<>();

    /**
     * Static so refreshQuestionList can reach it. It is set in onCreateView and cleared in
     * onDestroyView.
     */
    private static RecyclerView.Adapter<?> listAdapter;

    public static void refreshQuestionList() {
        // Replaces the reference with whatever list the session returns now, so a new list object
        // is picked up, not only changes made inside the old one.
        questionStatusList = AssessmentSession.getInstance().getQuestions();
        // When no view exists the redraw is skipped. The stored list is still read by the next
        // adapter that is built.
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here so the list exists before onCreateView builds the adapter, which reads its
        // size.
        questionStatusList = AssessmentSession.getInstance().getQuestions();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.assessment_question_list, container, false);
        // Five cells per row, so position 11, shown as question 12, lands in row 3, column 2.
        list.setLayoutManager(new GridLayoutManager(getContext(), 5));
        listAdapter = new QuestionNumberAdapter();
        list.setAdapter(listAdapter);
        return list;
    }

    @Override
    public void onDestroyView() {
        // Clearing the static reference stops refreshQuestionList from notifying an adapter whose
        // RecyclerView is gone, and drops the hold on the old view.
        listAdapter = null;
        super.onDestroyView();
    }

    private class QuestionNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return questionStatusList.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assessment_question_number_item, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. Binding
            // reads holder.itemView directly.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            QuestionEntity question = questionStatusList.get(position);
            // Casts the root view, so the item layout's root must be a TextView.
            TextView number = (TextView) holder.itemView;
            // Positions are 0-based, so position 0 shows 1.
            number.setText(String.valueOf(position + 1));
            int color;
            // In review mode a non-zero result colour wins. A colour of 0 counts as "none" and
            // falls through to the status colours, so a question without a result colour still
            // shows its status.
            if (AssessmentSession.getInstance().isReviewMode() && question.getReviseListColor() != 0) {
                color = question.getReviseListColor();
            } else if (question.getQuestionStatus().equals("answered")) {
                color = Color.rgb(76, 175, 121);
            } else if (question.getQuestionStatus().equals("skipped")) {
                color = Color.rgb(242, 153, 74);
            } else {
                // Any status other than exactly "answered" or "skipped" (the match is
                // case-sensitive) is drawn light grey.
                color = Color.LTGRAY;
            }
            number.setBackgroundColor(color);
            number.setOnClickListener(v -> {
                // Casts the host activity, so this fragment works only inside
                // AssessmentPlayerActivity2.
                AssessmentPlayerActivity2 player = (AssessmentPlayerActivity2) requireActivity();
                // Uses the position captured at bind time. notifyDataSetChanged in
                // refreshQuestionList rebinds every cell, which renews that position.
                player.goToQuestion(position);
                // Called after goToQuestion, so the jump is requested before the drawer is
                // toggled.
                player.toggleDrawer();
            });
        }
    }
}
