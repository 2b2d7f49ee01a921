package com.belrozo.videobox.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestRunner;
import us.zoom.proguard.MessengerHelper;
import us.zoom.proguard.ResultData;
import us.zoom.videomeetings.R;

/** Turning a group chat into a channel, over the engine's groups. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MMConvertToChannelViewModelTest {
    private static ZoomGroup group(String id, String name, boolean muc) {
        ZoomGroup group = new ZoomGroup(id, IMProtos.GroupProperty.newBuilder().setName(name).setDesc("Weekly revision")
                .setIsMuc(muc).build(), false, "Asha", "Ravi", "Meera", "Kiran");
        MessengerHelper.getZoomMessenger().addGroup(group);
        return group;
    }

    private static ResultData<String> convert(String groupId, String name) {
        MMConvertToChannelViewModel viewModel = new MMConvertToChannelViewModel();
        viewModel.setGroupId(groupId);
        viewModel.convertToChannelWithName(name);
        ShadowLooper.idleMainLooper();
        return viewModel.getResult().getValue().peekContent();
    }

    @Test
    public void aGroupChatBecomesANamedChannel() {
        ZoomGroup group = group("study-group", "", true);
        MMConvertToChannelViewModel viewModel = new MMConvertToChannelViewModel();
        viewModel.setGroupId("study-group");
        ShadowLooper.idleMainLooper();
        assertEquals("Asha, Ravi, Meera", viewModel.getGroupNameLiveData().getValue());

        viewModel.convertToChannelWithName("Physics 101");
        ShadowLooper.idleMainLooper();

        assertTrue(viewModel.getResult().getValue().peekContent() instanceof ResultData.Success);
        assertTrue(group.isRoom());
        assertEquals("Physics 101", group.getGroupName());
        assertEquals("Weekly revision", group.getGroupDesc());
    }

    @Test
    public void aTakenNameOrAGroupThatIsAlreadyAChannelIsRefused() {
        group("chemistry", "Chemistry", false);
        group("lab-group", "", true);
        assertEquals(new ResultData.Error(String.valueOf(R.string.zm_mm_create_same_group_name_error_59554)),
                convert("lab-group", "chemistry"));
        assertEquals(new ResultData.Error("10"), convert("chemistry", "Chemistry 2"));
    }
}
