/*
 * A floating menu bar for editing a selected whiteboard shape, with buttons for fill color and
 * opacity, outline color, shape type and text formatting. Each button opens its own popup, which
 * is created on first use and kept for reuse. Choices made in a popup go to the shared
 * AnnoUIControllerMgr and are also stored here, so the next popup opens with them already
 * selected. The value 0xFF000000 is treated as a special color throughout: it shows shadow
 * drawables instead of a tinted icon, sends a fill alpha of 0, and disables the opacity seek bar.
 */
package com.belrozo.annotate.popup.menubar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;

import com.belrozo.annotate.AnnoToolType;
import com.belrozo.annotate.AnnoUIControllerMgr;
import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.NoteConfigSaver;
import com.belrozo.annotate.popup.PopupShowUtils;
import com.belrozo.annotate.popup.icon.ShapeIconView;
import com.belrozo.annotate.popup.menupopup.ColorShadowAdapter;
import com.belrozo.annotate.popup.menupopup.CommonPopupModel;
import com.belrozo.annotate.popup.menupopup.MenuListPopup;
import com.belrozo.annotate.popup.menupopup.ShapeColorFillPopup;
import com.belrozo.annotate.popup.toolbarpopup.ShapePopup;
import com.belrozo.annotate.protos.AnnotationProtos;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import us.zoom.proguard.ClickUtils;
import us.zoom.videomeetings.R;

public class ShapeMenuBar extends CommonSimpleMenuBar {

    /**
     * save attribute
     */
    protected int outlineFillColor = 0xFF252A30;
    /**
     * Current fill opacity, 0 to 0xFF. The fill popup's seek bar reads it when shown and writes it
     * when dragged.
     */
    protected int colorFillAlpha = 0xFF;

    /**
     * Fallback opacity used by initShapeMenuData when a shape arrives with alpha 0, so the seek
     * bar starts at 30 rather than at 0.
     */
    public static final int SHAPE_COLOR_MIN_ALPHA = 30;

    public static final int COLOR_OUTLONE_DRAWABLE = R.drawable.zm_ic_whiteboard_shape_color_outline;
    public static final int COLOR_OUTLINE_SHADOW = R.drawable.zm_ic_whiteboard_shape_color_outline_shadow;
    public static final int COLOR_OUTLINE_SHADOW_DEFAULT =
            R.drawable.zm_ic_whiteboard_shape_color_outline_default;
    public static final int COLOR_FILL_DRAWABLE = R.drawable.zm_ic_whiteboard_shape_color_fill;
    public static final int COLOR_FILL_SHADOW = R.drawable.zm_ic_whiteboard_shape_color_fill_shadow;

    /**
     * text menu bar
     */
    protected TextMenuBar mTextMenuBar;

    /**
     * icon view
     */
    protected ShapeIconView mIvTextFormat;
    protected ShapeIconView mIvChageShape;
    protected ShapeIconView mIvShapeOutline;
    protected ShapeIconView mIvLock;

    /**
     * color fill color popup window
     */
    protected ShapeColorFillPopup mColorPopup;

    /**
     * color outline color popup window
     */
    protected MenuListPopup mShapeOutlineColorPopup;

    /**
     * shape menu popup window
     */
    protected ShapePopup mShapePopWindow = null;
    public NoteConfigSaver mNoteConfigSaver = new NoteConfigSaver();

    public static final int OUTLINE = 0;
    public static final int SEMI_FILLED = 1;
    public static final int FILLED = 2;

    /**
     * Maps each fill mode constant to the drawable for that mode, one {mode, drawableRes} pair per
     * row.
     */
    protected static final int[][] sCircleFillModeMap = {
            {OUTLINE, R.drawable.zm_ic_whiteboard_circle_outline_normal},
            {SEMI_FILLED, R.drawable.zm_ic_whiteboard_circle_semi_filled_normal},
            {FILLED, R.drawable.zm_ic_whiteboard_circle_filled_normal}
    };

    public interface OnShapeChangeListener {
        void onShapeColorChange(int color);

        void onShapeFillModeChange(int fillMode);
    }


    public ShapeMenuBar(Context context) {
        super(context);
        init(context);
    }

    /**
     * Enables or disables the fill popup's opacity seek bar and swaps its thumb drawable to match.
     * It does nothing until the fill popup has been built.
     */
    private void isSeekbarEnable(boolean isable) {
        if (mColorPopup == null) {
            return;
        }
        SeekBar sb = mColorPopup.getSeekBar();
        if (sb == null) {
            return;
        }
        Drawable drawable;
        if (!isable) {
            sb.setEnabled(false);
            drawable = ContextCompat.getDrawable(sb.getContext(), ShapeColorFillPopup.SEEKBAR_DISENABLE);
        } else {
            sb.setEnabled(true);
            drawable = ContextCompat.getDrawable(sb.getContext(), ShapeColorFillPopup.SEEKBAR_ENABLE);
        }
        if (drawable != null) {
            sb.setThumb(drawable);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zm_whiteboard_shape_menu;
    }

    /**
     * Reapplies the color currently shown in the fill popup so that a new opacity value takes
     * effect.
     */
    protected void onColorFillSeekbarSelected() {
        setShapeColor(getColorPopupShowColor());
    }

    @Override
    protected void onColorPopupSelected(int value) {
        setShapeColor(value);
    }

    /**
     * For 0xFF000000 the shadow drawable is set directly, which skips the color-list lookup in
     * setShapeOutlineShowColor. The popup is dismissed before the value is stored and sent to the
     * controller.
     */
    private void onOutlinePopupSelected(int value) {
        if (value == 0xFF000000) {
            if (mIvShapeOutline != null) {
                mIvShapeOutline.setShowDrawable(COLOR_OUTLINE_SHADOW);
            }
        } else {
            setShapeOutlineShowColor(value);
        }
        if (mShapeOutlineColorPopup != null) {
            mShapeOutlineColorPopup.dismiss();
        }
        outlineFillColor = value;
        AnnoUIControllerMgr mgr = getAnnoUIControllerMgr();
        if (mgr != null) {
            mgr.setShapeOutlineColor(value);
        }
    }

    /**
     * A second click on the text button closes the text bar instead of reopening it. If the
     * controller returns no text styles for the selection, nothing is shown.
     */
    protected void onTextMenuBarClick(Context context, View anchor) {
        AnnoUIControllerMgr annoUIControllerMgr = getAnnoUIControllerMgr();
        if (annoUIControllerMgr == null) {
            return;
        }
        if (mTextMenuBar == null) {
            // Created once with the "more" controls hidden. The override keeps it open when the
            // user touches outside it.
            mTextMenuBar = new TextMenuBar(context, mNoteConfigSaver, true) {
                @Override
                protected boolean shouldDismissWhenTouchOutSide() {
                    return false;
                }
            };
        }

        if (mTextMenuBar.isShowing()) {
            mTextMenuBar.dismiss();
            return;
        }

        AnnotationProtos.CDCTextSelStyles textSelStyle = annoUIControllerMgr.getObjectAttributeForMenu(0);
        if (textSelStyle == null) {
            return;
        }

        // Observers are registered, then the styles loaded into them, on every show;
        // removeAllObserver undoes the registration.
        mTextMenuBar.initObserver();
        mTextMenuBar.initMenuBarData(textSelStyle);

        mTextMenuBar.setOutsideTouchable(false);//no dismiss
        mTextMenuBar.setFocusable(false);
        mTextMenuBar.setTouchable(true);
        mTextMenuBar.showMenubarPopup(anchor, showLocX, showLocY);
    }

    /**
     * Hook called when a tool is picked in the shape popup; empty here.
     */
    protected void onToolSelected(int type) {

    }

    @Override
    protected boolean shouldDismissWhenTouchOutSide() {
        return false;
    }

    public void notifyRichEditSelectChange() {
        if (mTextMenuBar != null) {
            mTextMenuBar.notifyRichEditSelectChange();
        }
    }

    /**
     * Detaches the text bar's LiveData observers and closes it, undoing what onTextMenuBarClick
     * registered.
     */
    public void removeAllObserver() {
        if (mTextMenuBar != null) {
            mTextMenuBar.removeAllObserver();
            if (mTextMenuBar.isShowing()) {
                mTextMenuBar.dismiss();
            }
        }
    }

    /**
     * init menu bar data
     *
     * @param color            color
     * @param outlineFillColor outline color
     * @param alpha            alpha of shape
     */
    public void initShapeMenuData(int drawID, int color, int outlineFillColor, int alpha, boolean fill) {
        setShowColor(color);
        setShapeOutlineShowColor(outlineFillColor);
        setColorFillAlpha(alpha);

        if (alpha == 0x00) {
            setShowColor(0xFF000000);
            colorFillAlpha = SHAPE_COLOR_MIN_ALPHA;
        } else {
            setShowColor(color);
        }
    }

    /**
     * Button views may be missing from the layout, so each one is wired only if found. The outline
     * and color icons start with the 0xFF000000 appearance.
     */
    protected void init(Context context) {
        View content = getContentView();
        mIvTextFormat = content.findViewById(R.id.ivTextFormat);
        mIvChageShape = content.findViewById(R.id.ivChangeShape);
        mIvShapeOutline = content.findViewById(R.id.ivShapeOutline);
        mIvLock = content.findViewById(R.id.ivLock);

        if (mIvTextFormat != null) {
            mIvTextFormat.setOnClickListener(this);
        }
        if (mIvChageShape != null) {
            mIvChageShape.setOnClickListener(this);
        }
        if (mIvShapeOutline != null) {
            mIvShapeOutline.setOnClickListener(this);
            setShapeOutlineShowColor(0xFF000000);
        }
        if (mIvLock != null) {
            mIvLock.setOnClickListener(this);
        }

        if (mIvColor != null) {
            setShowColor(0xFF000000);
        }
    }


    /**
     * Click handling here goes no further unless AnnoUtil.isCDCRichText is set. The superclass
     * handler has already run by then.
     */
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

        if (!AnnoUtil.isCDCRichText) {
            return;
        }

        if (mIvTextFormat != null && mIvTextFormat.equals(v)) {
            onTextMenuBarClick(context, mIvTextFormat);
            return;
        }

        if (mIvChageShape != null && mIvChageShape.equals(v)) {
            onChangeShapeClick(context);
            return;
        }

        if (mIvShapeOutline != null && mIvShapeOutline.equals(v)) {
            showShapeOutlineColorPopup(context, mIvShapeOutline, getColorPopupShowColor());
            return;
        }

        if (mIvLock != null && mIvLock.equals(v)) {
            return;
        }
    }

    /**
     * change shape click
     */
    protected void onChangeShapeClick(Context context) {
        if (mIvChageShape != null || mShapePopWindow != null) {
            if (mIvChageShape != null) {
                if (mIvChageShape.isSelected()) {
                    mIvChageShape.setSelected(false);
                    if (mShapePopWindow != null) {
                        mShapePopWindow.dismiss();
                    }
                } else {
                    mIvChageShape.setSelected(true);
                    showShapeMenu(context, mIvChageShape);
                }
            }
        }
    }

    @Override
    protected void showColorPopup(Context context, View anchor, int color) {
        if (mColorPopup == null) {

            mColorPopup = new ShapeColorFillPopup(context, getColorPopupSpanCount(), new ColorShadowAdapter(new ArrayList<CommonPopupModel>(), true, 0), new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (seekBar != null) {
                        colorFillAlpha = seekBar.getProgress();
                        onColorFillSeekbarSelected();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            }) {
                @Override
                protected boolean isColorItem() {
                    return true;
                }
            };
            mColorPopup.setData(getShadowColorLists());

            // Tapping a swatch updates the icon, sends the color to the controller, then closes
            // the popup.
            mColorPopup.setListener((type, extra) -> {
                setShowColor(type);
                setShapeColor(type);
                if (mColorPopup != null) {
                    mColorPopup.dismiss();
                }
            });

            isSeekbarEnable(false);
        }
        // These run on every show, so the popup always reflects the current opacity and the passed
        // color.
        mColorPopup.setSeekBarProgress(getColorFillAlpha());
        mColorPopup.setSelectedValue(color);
        mColorPopup.showMenubarPopup(anchor, showLocX, showLocY);
    }

    @Override
    public void setShowColor(int color) {
        mColor = color;
        if (mIvColor != null && color == 0xFF000000) {
            mIvColor.setShowDrawable(COLOR_FILL_SHADOW);
        } else {
            super.setShowColor(color);
        }
    }

    /**
     * When the color is 0xFF000000, alpha 0 is sent instead of colorFillAlpha, and the seek bar is
     * disabled to match.
     */
    protected void setShapeColor(int color) {
        AnnoUIControllerMgr mgr = getAnnoUIControllerMgr();
        if (mgr != null) {
            mgr.setShapeColor(color, 0xFF000000 == color ? 0x00 : colorFillAlpha);
        }
        mColor = color;

        if (color == 0xFF000000) {
            isSeekbarEnable(false);
        } else {
            isSeekbarEnable(true);
        }
    }

    public void setColorFillAlpha(int colorAlpha) {
        colorFillAlpha = colorAlpha;
    }

    /**
     * The color is stored even when it does not appear in getColorLists. In that case srcID stays
     * -1 and the outline icon is left unchanged.
     */
    public void setShapeOutlineShowColor(int color) {
        outlineFillColor = color;
        int srcID = -1;
        List<CommonPopupModel> list = getColorLists();
        for (CommonPopupModel item : list) {
            if (item.getValue() == color) {
                srcID = item.getSrcResId();
                break;
            }
        }
        //for outline icon
        if (srcID != -1) {
            if (mIvShapeOutline != null) {
                if (color == 0xFF000000) {
                    mIvShapeOutline.setShowDrawable(COLOR_OUTLINE_SHADOW);
                } else {
                    mIvShapeOutline.setShowColorForSpecialDrawable(srcID, COLOR_OUTLONE_DRAWABLE);
                }
            }
        }
        //for outline color popup window
        if (mShapeOutlineColorPopup != null && mShapeOutlineColorPopup.isShowing()) {
            mShapeOutlineColorPopup.setSelectedValue(color);
        }
    }

    public int getOutlineFillColor() {
        return outlineFillColor;
    }

    public int getColorFillAlpha() {
        return colorFillAlpha;
    }

    /**
     * The listener is set again on every show. A callback with ANNO_TOOL_TYPE_NONE is ignored and
     * leaves the popup open.
     */
    protected void showShapeMenu(Context context, View anchor) {
        if (mShapePopWindow == null) {
            mShapePopWindow = new ShapePopup(context);
        }

        mShapePopWindow.setListener(new MenuListPopup.OnPopupFuncSelectedListener() {
            @Override
            public void onPopupFuncSelect(int type, int extra) {
                if (type != AnnoToolType.ANNO_TOOL_TYPE_NONE.ordinal()) {
                    onToolSelected(type);
                    if (mShapePopWindow != null) {
                        mShapePopWindow.dismiss();
                    }
                }
            }
        });
        // The popup is placed relative to the activity's root content view. If the content view,
        // the activity or that root view cannot be found, it is not shown.
        View view = getContentView();
        if (view == null) {
            return;
        }
        Activity activity = ClickUtils.getActivity(view);
        if (activity == null) {
            return;
        }
        View mContentView = activity.findViewById(android.R.id.content);
        if (mContentView == null) {
            return;
        }

        PopupShowUtils.showTopPopup(mShapePopWindow, activity, anchor, mContentView, anchor.getTop(), showLocX, showLocY);
    }

    /**
     * Built once. Each show preselects the stored outlineFillColor.
     */
    protected void showShapeOutlineColorPopup(Context context, View anchor, int color) {
        if (mShapeOutlineColorPopup == null) {
            mShapeOutlineColorPopup =
                    new MenuListPopup(context, getColorPopupSpanCount(), new ColorShadowAdapter(new ArrayList<CommonPopupModel>(), true, 1)) {
                        @Override
                        protected boolean isColorItem() {
                            return true;
                        }
                    };
            mShapeOutlineColorPopup.setData(getShadowColorLists());

            mShapeOutlineColorPopup.setListener((type, extra) -> onOutlinePopupSelected(type));
        }
        mShapeOutlineColorPopup.setSelectedValue(outlineFillColor);
        mShapeOutlineColorPopup.showMenubarPopup(anchor, showLocX, showLocY);
    }


}
