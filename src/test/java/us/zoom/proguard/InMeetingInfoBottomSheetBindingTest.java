package us.zoom.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.AppTestRunner;

/** The in-meeting info sheet binds its views, and names the first one a layout lacks. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class InMeetingInfoBottomSheetBindingTest {
    @Test
    public void bindsTheSheetAndNamesAMissingView() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        InMeetingInfoBottomSheetBinding sheet = InMeetingInfoBottomSheetBinding.inflate(inflater);
        sheet.txtMeetingIdContent.setText("812 345 678");
        assertSame(sheet.txtMeetingIdContent, sheet.getRoot().findViewById(us.zoom.videomeetings.R.id.txtMeetingIdContent));

        try {
            InMeetingInfoBottomSheetBinding.bind(new NestedScrollView(RuntimeEnvironment.getApplication()));
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceName(us.zoom.videomeetings.R.id.e2eContainer), e.getMessage());
        }
    }
}
