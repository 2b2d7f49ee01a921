package com.belrozo.videobox.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrozo.videobox.model.ZmFolder;
import com.belrozo.videobox.viewmodel.MMFileStorageViewModel.Companion.CommonErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testing.AppTestRunner;
import us.zoom.proguard.MessengerHelper;

/** A channel's outside file storage through the threads view model: its root folder, deleting files, and the answers' rules. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class MMThreadsFragmentViewModelTest {
    @Test
    public void findsTheRootFolderOfAStorageChannelAndDeletesItsFiles() {
        MessengerHelper.getEmbeddedFileIntegrationMgr().connectChannel("physics", "root-7", "notes.pdf", "slides.ppt");
        MMThreadsFragmentViewModel viewModel = new MMThreadsFragmentViewModel();
        viewModel.setSessionId("physics");
        viewModel.checkAuthentication();
        ShadowLooper.idleMainLooper();

        ZmFolder root = viewModel.getRootFolderLiveData().getValue();
        assertEquals("root-7", root.nodeId);
        assertFalse(root.withoutRoot);
        assertFalse(viewModel.getLoadingLiveData().getValue());
        assertEquals(CommonErrorType.NO_ERROR, viewModel.getErrorTypeLiveData().getValue());

        viewModel.deleteFile("physics", "notes.pdf");
        ShadowLooper.idleMainLooper();
        assertEquals(CommonErrorType.NO_ERROR, viewModel.getErrorTypeLiveData().getValue());
        viewModel.deleteFile("physics", "notes.pdf");
        ShadowLooper.idleMainLooper();
        assertEquals(CommonErrorType.FILE_INTEGRATION_ERROR_FILE_NOT_FOUND, viewModel.getErrorTypeLiveData().getValue());
    }

    @Test
    public void aChannelWithoutOutsideStorageStartsWithoutARoot() {
        MMThreadsFragmentViewModel viewModel = new MMThreadsFragmentViewModel();
        viewModel.setSessionId("plain-chat");
        viewModel.checkAuthentication();
        ShadowLooper.idleMainLooper();
        assertTrue(viewModel.getRootFolderLiveData().getValue().withoutRoot);
        assertNull(viewModel.getLoadingLiveData().getValue());
    }

    @Test
    public void answersMapToErrorsAndLinks() {
        MMThreadsFragmentViewModel viewModel = new MMThreadsFragmentViewModel();
        viewModel.processFileStorageResponse("r1", 40300, null, "/oauth/sharepoint", null, false);
        ShadowLooper.idleMainLooper();
        assertEquals(CommonErrorType.FILE_INTEGRATION_ERROR_NEED_OAUTH, viewModel.getErrorTypeLiveData().getValue());
        assertEquals("/oauth/sharepoint", viewModel.getResultUrlLiveData().getValue());
        assertFalse("a pending link is not an empty input", viewModel.checkInputEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("/oauth/sharepoint", viewModel.getValidationState().getValue().peekContent());

        viewModel.processFileStorageResponse("r2", 0, null, null, null, false);
        ShadowLooper.idleMainLooper();
        assertEquals("success without a link or a node", CommonErrorType.UNKNOWN_ERROR, viewModel.getErrorTypeLiveData().getValue());
        viewModel.processFileStorageResponse("r3", 123, null, null, null, false);
        ShadowLooper.idleMainLooper();
        assertEquals(CommonErrorType.UNKNOWN_ERROR, viewModel.getErrorTypeLiveData().getValue());
        assertNull(viewModel.getResultUrlLiveData().getValue());
        assertTrue(viewModel.checkInputEmpty());
    }
}
