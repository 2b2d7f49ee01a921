/*
 * Supplies one page per assessment report to a fragment pager. Each page is a new report fragment
 * that receives its report entity plus the shared assessment id and title through an argument
 * bundle. The page count and the tab titles both come straight from the reports list, so a
 * position means the same entry in getItem, getCount and getPageTitle.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.AssessmentReportFragment;

import com.galridex.reader.entities.AssessmentReportEntity;

import java.util.ArrayList;

public class AssessmentReportPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<AssessmentReportEntity> reports;
    private final String assessmentId;
    private final String assessmentTitle;

    public AssessmentReportPagerAdapter(FragmentManager fm, ArrayList<AssessmentReportEntity> reports, String assessmentId, String assessmentTitle) {
        super(fm);
        this.reports = reports;
        this.assessmentId = assessmentId;
        this.assessmentTitle = assessmentTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new AssessmentReportFragment();
        Bundle args = new Bundle();
        args.putSerializable("REPORT_ENTITY", reports.get(position));
        args.putString("ASSESSMENT_ID", assessmentId);
        args.putString("ASSESSMENT_TITLE", assessmentTitle);
        // True only when the pager holds zero or one report: a single report sets it, and two
        // reports clear it.
        args.putBoolean("SHOW_MESSAGE_FLAG", reports.size() <= 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return reports.get(position).getReportTitle();
    }
}
