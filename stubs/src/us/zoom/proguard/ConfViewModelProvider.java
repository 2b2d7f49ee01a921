// Stand-in for the meeting module's conference view models (not available): the conference view
// model of an activity, and its models.
package us.zoom.proguard;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.belrozo.videobox.conference.viewmodel.ZmBaseConfViewModel;

public class ConfViewModelProvider {
    private static final ConfViewModelProvider INSTANCE = new ConfViewModelProvider();
    private boolean backstageSwitched;

    public static ConfViewModelProvider getInstance() { return INSTANCE; }

    public ZmBaseConfViewModel getMainViewModel(FragmentActivity activity) {
        return new ViewModelProvider(activity).get(ZmBaseConfViewModel.class);
    }

    /** The model named className of activity's conference view model; null for an activity that has none. */
    public ConfModel getConfModel(Activity activity, String className) {
        if (!(activity instanceof FragmentActivity)) return null;
        return getMainViewModel((FragmentActivity) activity).getConfModel(className);
    }

    public void setBackstageSwitched(boolean switched) { backstageSwitched = switched; }
    public boolean isBackstageSwitched() { return backstageSwitched; }
}
