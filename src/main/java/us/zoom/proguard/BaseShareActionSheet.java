/*
 * Bottom action sheet that lists the ways to share in a meeting and turns a tapped entry into a
 * share type for subclasses. setData builds the entries, each with an integer action code, based
 * on feature checks. onActionClick maps the code back through getShareType, records a usage scene
 * for codes with a nonzero scene, and hands the type to onClickShareByType. onCreateView keeps the
 * root as mContainer, and onViewCreated then uses it to append an optional configured
 * custom-screen entry. Permission results are re-posted as an event and delivered to
 * handleRequestPermissionResult with the elapsed request time.
 */
package us.zoom.proguard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrozo.nydus.camera.ZMCameraMgr;
import com.belrozo.videobox.VideoBoxApplication;
import com.belrozo.videobox.confapp.ConfAppProtos;
import com.belrozo.videobox.confapp.meeting.actionsheet.ZmBaseMenuActionSheetAdapter;
import com.belrozo.videobox.conference.jni.confinst.IDefaultConfContext;
import com.belrozo.videobox.conference.model.data.ShareOptionType;
import com.belrozo.videobox.util.IShareCustomScreenHandler;

import java.util.ArrayList;

import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;
import us.zoom.core.helper.ZMLog;
import us.zoom.videomeetings.R;

public abstract class BaseShareActionSheet extends BaseActionSheetFragment {
    /**
     * Public request codes for image and native file picking; nothing in this class reads them.
     */
    public static final int REQUEST_CODE_IMAGE = 3001;
    public static final int REQUEST_CODE_NATIVE_FILE = 3002;
    /**
     * Start time of a permission request in milliseconds. This class only reads it and resets it
     * to 0 in onRequestPermissionsResult, so the elapsed time is meaningful only if a subclass
     * sets it before requesting.
     */
    protected long mRequestPermissionTime;
    /**
     * Root view captured in onCreateView; it is null until then, and initShareCustomScreen appends
     * to it.
     */
    private ViewGroup mContainer;

    /**
     * Maps an action code from setData to its share type and a usage scene; a scene of 0 skips
     * tracking. For example, action 4 gives SHARE_IMAGE and tracks scene 107, action 5 gives
     * SHARE_NATIVE_FILE with no tracking, and an unmapped code such as 62233 returns null.
     */
    private ShareOptionType getShareType(int action) {
        ShareOptionType shareType = null;
        ConfAppProtos.MeetingInteractInfo.newBuilder();
        ZMLog.d(getClass().getName(), "getShareType: ");
        int shareScene;
        switch (action) {
            case 0:
                shareType = ShareOptionType.SHARE_DROPBOX;
                shareScene = 84;
                break;
            case 1:
                shareType = ShareOptionType.SHARE_ONE_DRIVE;
                shareScene = 85;
                break;
            case 2:
                shareType = ShareOptionType.SHARE_GOOGLE_DRIVE;
                shareScene = 86;
                break;
            case 3:
                shareType = ShareOptionType.SHARE_BOX;
                shareScene = 87;
                break;
            case 4:
                shareType = ShareOptionType.SHARE_IMAGE;
                shareScene = 107;
                break;
            case 5:
                shareType = ShareOptionType.SHARE_NATIVE_FILE;
                shareScene = 0;
                break;
            case 6:
                shareType = ShareOptionType.SHARE_URL;
                shareScene = 109;
                break;
            case 7:
                shareType = ShareOptionType.SHARE_BOOKMARK;
                shareScene = 110;
                break;
            case 8:
                shareType = ShareOptionType.SHARE_SCREEN;
                shareScene = 106;
                break;
            case 10:
                shareType = ShareOptionType.SHARE_WHITEBOARD;
                shareScene = 0;
                break;
            case 9:
                shareType = ShareOptionType.SHARE_CAMERA;
                shareScene = 0;
                break;
            case 98:
                shareType = ShareOptionType.SHARE_MS_SHAREPOINT;
                shareScene = 88;
                break;
            default:
                shareScene = 0;
        }
        if (shareScene != 0) {
            ShareUsageTracker.track(shareScene);
        }
        return shareType;
    }

    /**
     * Adds a custom entry only when the config string names a handler class. That class is loaded
     * by reflection and asked for the entry title. If any exception is thrown there, the title
     * keeps its initial value and the entry is still added. Clicks on the inflated item go to this
     * fragment.
     */
    private void initShareCustomScreen() {
        Context context = getContext();
        if (context == null && mContainer == null) {
            return;
        }
        ZMLog.d(getClass().getName(), "initShareCustomScreen: ");
        String clsName = ResourceUtil.getString(context, R.string.zm_config_share_custom_screen_handler);
        if (StringUtils.isEmpty(clsName)) {
            return;
        }
        String title = "";
        try {
            Class<?> cls = Class.forName(clsName);
            IShareCustomScreenHandler handler = (IShareCustomScreenHandler) cls.newInstance();
            title = handler.getShareCustomScreenName(VideoBoxApplication.getNonNullInstance());
        } catch (Exception ignored) {}

        View divideView = View.inflate(context, R.layout.zm_share_custom_tip_item, null);
        TextView tvCustomScreen = divideView.findViewById(R.id.share_custom);
        tvCustomScreen.setText(title);
        tvCustomScreen.setOnClickListener(this);
        mContainer.addView(divideView);
    }

    /**
     * Camera sharing is offered whenever at least one camera is reported.
     */
    private boolean isShareCameraSupported() {
        int n = ZMCameraMgr.getNumberOfCameras();
        return n > 0;
    }

    private boolean isShareScreenSupported(Context context) {
        return FeatureUtils.isScreenShareSupported(context);
    }


    /**
     * The config flag turns webview sharing off; when the flag is absent, the default false keeps
     * it on.
     */
    private boolean isShareWebviewSupported(Context context) {
        return !ResourceUtil.getBoolean(context, R.bool.zm_config_no_share_webview, false);
    }

    /**
     * With no conference context, whiteboard sharing is treated as unsupported.
     */
    private boolean isWBSupported() {
        IDefaultConfContext context = ConfController.getInstance().getConfContext();
        if (context == null) {
            return false;
        }
        return !context.isWBFeatureOFF();
    }

    /**
     * requestTimeval is the number of milliseconds between mRequestPermissionTime and the arrival
     * of the result.
     */
    protected abstract void handleRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults, long requestTimeval);

    @Override
    protected void initDataSet() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The adapter must exist before setData runs, because setData returns early when
        // mMenuAdapter is null.
        mMenuAdapter = new ZmBaseMenuActionSheetAdapter<>(context);
        setData(context);
    }

    @Override
    public boolean onActionClick(Object item) {
        if (!(item instanceof ShareActionItem)) {
            return false;
        }
        ShareActionItem actionItem = (ShareActionItem) item;
        ShareOptionType type = getShareType(actionItem.getAction());
        if (type != null) {
            onClickShareByType(type);
        }
        // Customized share entries carry their own click action.
        if (actionItem.getAction() == 62233) {
            // The cast assumes entries with this code carry ShareExtraData; any other extra data
            // throws ClassCastException.
            ShareExtraData data = (ShareExtraData) actionItem.getExtraData();
            data.getAction().onClick(getContext(), data);
            return true;
        }
        return false;
    }

    protected abstract void onClickShareByType(@NonNull ShareOptionType type);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to ViewGroup so entries can be appended later; a layout root that is
        // not a ViewGroup throws ClassCastException.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mContainer = (ViewGroup) root;
        return root;
    }

    @Override
    protected int onGetlayout() {
        return R.layout.zm_action_sheet;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Elapsed time is taken before the reset. A request stamped at 1000 ms and answered at
        // 3500 ms gives 2500.
        final long requestTimeval = System.currentTimeMillis() - mRequestPermissionTime;
        mRequestPermissionTime = 0;
        // The result is posted as a named event instead of being handled inline. The listener that
        // runs it receives the result only if it is a BaseShareActionSheet; any other listener
        // just logs an error.
        getNonNullEventTaskManagerOrThrowException().post("sinkShareBottomSheetPermissionResult", new EventAction("sinkShareBottomSheetPermissionResult") {
            @Override
            public void run(@NonNull IUIElement listener) {
                if (listener instanceof BaseShareActionSheet) {
                    BaseShareActionSheet shareActionSheet = (BaseShareActionSheet) listener;
                    shareActionSheet.handleRequestPermissionResult(requestCode, permissions, grantResults, requestTimeval);
                }else {
                    ZmLogUtils.logError("onRequestPermissionsResult");
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after super, so mContainer, set in onCreateView, is ready for
        // initShareCustomScreen.
        super.onViewCreated(view, savedInstanceState);
        initShareCustomScreen();
    }

    @Override
    protected void setData(Context context) {
        if (mMenuAdapter == null) {
            return;
        }
        int textColor = context.getResources().getColor(R.color.zm_v2_txt_primary);
        ArrayList<ShareActionItem> list = new ArrayList<>();
        if (FeatureUtils.isShareOptionSupported(ShareOptionType.SHARE_ONE_DRIVE)) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_one_drive), 1, textColor));
        }
        if (FeatureUtils.isShareOptionSupported(ShareOptionType.SHARE_MS_SHAREPOINT)) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_share_point_139850), 98, textColor));
        }
        if (FeatureUtils.isShareOptionSupported(ShareOptionType.SHARE_GOOGLE_DRIVE)) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_google_drive), 2, textColor));
        }
        if (FeatureUtils.isShareOptionSupported(ShareOptionType.SHARE_BOX)) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_box), 3, textColor));
        }
        if (ImageShareSupport.isSupported(context)) {
            //image sharing is supported
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_image), 4, textColor));
        }
        list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_local_file), 5, textColor));
        if (isShareWebviewSupported(context)) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_url), 6, textColor));
            if (PermissionUtils.isBookmarkSupported()) {
                list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_from_bookmark), 7, textColor));
            }
        }
        if (isShareScreenSupported(context)) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_screen), 8, textColor));
        }
        if (isShareCameraSupported()) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_camera_179638), 9, textColor));
        }
        if (isWBSupported()) {
            list.add(new ShareActionItem(context.getString(R.string.zm_btn_share_whiteboard), 10, textColor));
        }

        list = MenuItemProcessor.getInstance().process(list, textColor);
        mMenuAdapter.setData(list);
    }

}
