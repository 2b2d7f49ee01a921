/*
 * A popup menu bar for rich-text formatting that adds a font-size button to the shared text menu
 * behaviour. The chosen size is held in the NoteConfigSaver's text-size LiveData. An observer on
 * that LiveData updates the label, the size popup selection and the controller's font size.
 * initObserver must run before the bar is shown, and removeAllObserver detaches the observer
 * again. The "more" controls can be hidden through a constructor flag.
 */
package com.belrozo.annotate.popup.menubar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import com.belrozo.annotate.AnnoUIControllerMgr;
import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.NoteConfigSaver;
import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.popup.PopupShowUtils;
import com.belrozo.annotate.popup.menupopup.CommonPopupModel;
import com.belrozo.annotate.popup.menupopup.MenuTextSizePopup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import us.zoom.libtools.ZmBaseApplication;
import us.zoom.videomeetings.R;

public class TextMenuBar extends CommonTextMenuBar {

    /**
     * Size used when nothing is stored yet and after erase; it is also written back to the
     * LiveData.
     */
    public static final int DEFAULT_TEXT_SIZE_SHOW = 36;
    public static final int DEFAULT_COLOR = 0xFF252A30;

    /**
     * size popup window
     */
    private Observer<Integer> mSizeObserver;
    private MenuTextSizePopup mTextSizePopop;
    private TextView mTvSize;
    /**
     * True only while initObserver registers the size observer, so the value delivered during
     * registration updates only the label.
     */
    private boolean mIsInitAttribute;

    /**
     * Each row becomes one SizePopupModel, with its two values passed in order.
     */
    private static final int[][] mTextSizes = {
            {22, 0}, {33, 12}, {44, 16},
            {66, 24}, {99, 36}, {132, 48},
            {165, 60}, {198, 72}
    };

    public static List<MenuTextSizePopup.SizePopupModel> getSizeList() {
        List<MenuTextSizePopup.SizePopupModel> list = new ArrayList<>();
        for (int[] item : mTextSizes) {
            list.add(new MenuTextSizePopup.SizePopupModel(item[0], item[1]));
        }

        return list;
    }

    /**
     * Hides the separator and the "more" button.
     */
    private void hideMore() {
        View moreSeperater = getContentView().findViewById(R.id.moreSeperater);
        View ivSizeBackground = getContentView().findViewById(R.id.ivMore);
        if (moreSeperater != null) {
            moreSeperater.setVisibility(View.GONE);
        }
        if (ivSizeBackground != null) {
            ivSizeBackground.setVisibility(View.GONE);
        }
    }

    /**
     * get layout id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.zm_whiteboard_text_menu;
    }

    /**
     * get color list for color selected
     */
    @Override
    protected List<CommonPopupModel> getColorLists() {
        List<CommonPopupModel> list = new ArrayList<>();
        // Each row of the shared color table gives the three constructor arguments of one
        // CommonPopupModel, in order.
        for (int[] item : CommonSimpleMenuBar.sColorList) {
            list.add(new CommonPopupModel(item[0], item[1], item[2]));
        }

        return list;
    }

    @Override
    protected MutableLiveData<Integer> getColorLiveData() {
        return configSaver.mTextColorLiveData;
    }

    @Override
    protected int getDefaultColor() {
        return DEFAULT_COLOR;
    }

    public TextMenuBar(Context context, NoteConfigSaver configSaver) {
        super(context, configSaver);
        init(context);
    }

    public TextMenuBar(Context context, NoteConfigSaver configSaver, boolean noMore) {
        super(context, configSaver);
        init(context);
        if (noMore) {
            hideMore();
        }
    }

    /**
     * init menu bar
     */
    private void init(Context context) {

        mTvSize = getContentView().findViewById(R.id.tvSize);

        if (mTvSize != null) {
            mTvSize.setOnClickListener(this);
        }
    }


    @Override
    public void initObserver() {
        super.initObserver();

        mIsInitAttribute = true;

        // The observer is created once and reused, so removeAllObserver can unregister the same
        // instance before the next registration.
        if (mSizeObserver == null) {
            mSizeObserver = size -> {
                if (mIsInitAttribute) {
                    setTextMenuShowSize(size);
                } else {
                    setTextSize(size);
                }
            };
        }

        configSaver.mTextSizeLiveData.observeForever(mSizeObserver);
        mIsInitAttribute = false;
    }

    @Override
    public void removeAllObserver() {
        super.removeAllObserver();
        if (mSizeObserver != null) {
            configSaver.mTextSizeLiveData.removeObserver(mSizeObserver);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == null) {
            return;
        }
        Context context = v.getContext();
        if (context == null) {

            return;
        }
        if (v == mTvSize) {
            showTextSizePopup(context, mTvSize);
        }
    }

    @Override
    protected void onEraseSelected() {
        super.onEraseSelected();
        setTextMenuShowSize(DEFAULT_TEXT_SIZE_SHOW);
        configSaver.mTextSizeLiveData.setValue(DEFAULT_TEXT_SIZE_SHOW);
    }

    /**
     * -1 shows the mixed-size drawable with no text, 0 shows the localized "auto" label at 10sp,
     * and any other value shows its number at 12sp. In the last two cases the background is
     * cleared.
     */
    private void setTextMenuShowSize(int size) {
        if (mTvSize != null) {
            if (size == -1) {
                if (ZmBaseApplication.getAppContext() != null) {
                    mTvSize.setBackground(ContextCompat.getDrawable(ZmBaseApplication.getAppContext(), MenuTextSizePopup.SIZE_MIX_DRAWABLE));
                }
                mTvSize.setText("");
            } else {
                // 0 means auto size
                if (size == 0) {
                    if (ZmBaseApplication.getAppContext() != null) {
                        String text = ZmBaseApplication.getAppContext().getString(R.string.zm_whiteboard_text_menu_auto);
                        mTvSize.setText(text);
                        mTvSize.setTextSize(10);
                    }
                } else {
                    mTvSize.setText(String.valueOf(size));
                    mTvSize.setTextSize(12);
                }

                mTvSize.setBackgroundResource(0);
            }
        }
    }

    /**
     * Updates the label, then the popup's highlighted size if it is open, then the controller's
     * font size.
     */
    private void setTextSize(int size) {
        setTextMenuShowSize(size);
        if (mTextSizePopop != null && mTextSizePopop.isShowing()) {
            mTextSizePopop.setSelectedValue(size);
        }
        AnnoUIControllerMgr mgr = getAnnoUIControllerMgr();
        if (mgr != null) {
            mgr.setTextFontSize(size);
        }
    }


    /**
     * Built once. Each show highlights the stored size, or 36 if none is stored yet.
     */
    private void showTextSizePopup(Context context, View anchor) {
        if (mTextSizePopop == null) {
            mTextSizePopop = new MenuTextSizePopup(context);
            mTextSizePopop.setData(getSizeList());

            mTextSizePopop.setListener(new MenuTextSizePopup.OnPopupFuncSelectedListener() {
                @Override
                public void onPopupFuncSelect(int type, int size) {
                    // Writing the LiveData lets the observer update the label and controller. When
                    // isCDCRichText is set, the font size is also sent through the global
                    // annotation instance and the popup closes; otherwise it stays open.
                    configSaver.mTextSizeLiveData.setValue(size);
                    if (AnnoUtil.isCDCRichText) {
                        ZmAnnotationInstance mgr = ZmAnnotationMgr.getInstance();
                        if (mgr != null) {
                            mgr.getAnnoUIControllerMgr().setTextFontSize(size);
                        }
                        if (mTextSizePopop != null) {
                            mTextSizePopop.dismiss();
                        }
                    }
                }
            });
        }
        Integer showSize = configSaver.mTextSizeLiveData.getValue();
        if (null == showSize) {
            showSize = DEFAULT_TEXT_SIZE_SHOW;
        }
        mTextSizePopop.setSelectedValue(showSize);

        int top = anchor.getTop();
        PopupShowUtils.showBottomPopup(mTextSizePopop, context, anchor, top, showLocX, showLocY);
    }

}
