/*
 * Feeds a list widget with one row per assessment chapter, showing a 1-based row number, the
 * chapter name and its goal titles joined by commas. Rows are recycled through a ChapterViewHolder
 * kept as the row view's tag. setChapters swaps the backing list and asks the widget to redraw.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.AssessmentChaptersEntity;
import com.galridex.reader.entities.AssessmentGoalsEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class AssessmentChapterAdapter extends BaseAdapter {

    /**
     * Backing list, held by reference; getCount and getView read it directly, so it must not be
     * null.
     */
    private ArrayList<AssessmentChaptersEntity> chapters;
    private Context context;
    private LayoutInflater inflater;

    public AssessmentChapterAdapter(Context context, ArrayList<AssessmentChaptersEntity> chapters) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.chapters = chapters;
    }

    public AssessmentChaptersEntity getItem(int position) {
        return this.chapters.get(position);
    }

    /**
     * Replaces the list reference and notifies observers, so the widget queries getCount and
     * getView again.
     */
    public void setChapters(ArrayList<AssessmentChaptersEntity> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.chapters.size();
    }

    /**
     * Row ids are positions, so an id does not stay with a chapter when the list changes.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Caches the three TextViews of one inflated row, so recycled rows skip findViewById.
     */
    static class ChapterViewHolder {
        TextView chapterCountView;
        TextView chapterTitleView;
        TextView goalsView;

        ChapterViewHolder() {
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String goalTitles;
        ChapterViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder stored as the tag; otherwise the tag set here earlier is read back.
        if (convertView == null) {
            holder = new ChapterViewHolder();
            convertView = this.inflater.inflate(R.layout.assessment_chapters_listview_item, null);
            holder.chapterTitleView = (TextView) convertView.findViewById(R.id.assessment_chapter_title);
            holder.goalsView = (TextView) convertView.findViewById(R.id.assessment_goals_titles);
            holder.chapterCountView = (TextView) convertView.findViewById(R.id.chapter_count);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }
        holder.chapterTitleView.setText(this.chapters.get(position).getChapterName());
        // Each goal title is followed by a comma, e.g. goals A and B give "A,B," before trimming;
        // an empty goal list leaves an empty string.
        goalTitles = "";
        Iterator it = this.chapters.get(position).getGoalList().iterator();
        while (it.hasNext()) {
            goalTitles = goalTitles + ((AssessmentGoalsEntity) it.next()).getGoalTitle() + ",";
        }
        // Drop the trailing comma, if any
        holder.goalsView.setText(goalTitles.isEmpty() ? goalTitles : goalTitles.substring(0, goalTitles.length() - 1));
        // Positions start at zero, so row 0 shows 1.
        holder.chapterCountView.setText("" + (position + 1));
        return convertView;
    }
}
