/*
 * Fills the draggable panel with the effects content, shows the settings area only in full screen,
 * and uses the top-right button to toggle VB interception in VideoEffectsMgr. The button reads
 * Cancel while interception is on and Edit otherwise.
 */
package us.zoom.feature.videoeffects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.zoom.videomeetings.R;

public class ZmVideoEffectBottomView extends ZmBaseBottomDraggableView {

    private static final String TAG2 = "ZmVideoEffectBottomView";

    /**
     * Off by default, so the right button stays hidden until setEditBtnEnabled(true); the base
     * constructor's call to getTopbarRightBtnText also sees false.
     */
    private boolean editBtnEnabled = false;
    private View settingContainer;

    public ZmVideoEffectBottomView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ZmVideoEffectBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZmVideoEffectBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ZmVideoEffectBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(@NonNull Context context) {
        // Inflated without a parent, then placed into the base class's content container through
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.zm_video_effect_content_view, null);
        if (view != null) {
            settingContainer = view.findViewById(R.id.settingContainer);
            setContentView(view);
        }

        updateSettingContainer();
    }

    /**
     * Kept in step with full screen through onFullScreenChanged, and also run at construction,
     * when a locked panel already starts in full screen.
     */
    private void updateSettingContainer() {
        if (settingContainer != null) {
            settingContainer.setVisibility(isFullScreen() ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onFullScreenChanged(boolean newFitX) {
        super.onFullScreenChanged(newFitX);
        updateSettingContainer();
    }

    @Override
    protected void onTopbarCloseClicked() {
        // Closing also ends interception, and the label is refreshed to match.
        VideoEffectsMgr.getInstance().setInterceptVB(false);
        updateTopbarRightBtn();
    }

    @Override
    protected void onTopbarRightClicked() {
        // VideoEffectsMgr redraws the resumed fragment's list, and the label flips between Edit
        // and Cancel.
        VideoEffectsMgr.getInstance().setInterceptVB(!VideoEffectsMgr.getInstance().isInterceptVB());
        updateTopbarRightBtn();
    }

    @Override
    protected String getLogTag() {
        return TAG2;
    }

    @Override
    protected String getTopbarRightBtnText() {
        if (!editBtnEnabled) {
            return "";
        }

        int resId = VideoEffectsMgr.getInstance().isInterceptVB() ? R.string.zm_btn_cancel : R.string.zm_btn_edit;
        return getContext().getString(resId);
    }

    public void setEditBtnEnabled(boolean enabled) {
        this.editBtnEnabled = enabled;
        updateTopbarRightBtn();
    }
}
