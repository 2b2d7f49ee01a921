/*
 * Hosts the whiteboard annotation layout that a subclass inflates, and connects it to live data
 * and to the shared annotation instance. The constructors run init, which finds the note and text
 * boxes, the toolbar and topbar, builds the five contextual menu bars and places the follow-invite
 * view. Attaching to a window registers observers keyed by live data type: they show a menu bar
 * popup over a selection, toggle the loading and new-tag views, or show toasts. Layout changes
 * push the drawable screen rectangle and size to the data manager, the caching helper and the
 * subclass. Detaching stops annotation, tears the observers down and clears the observers held by
 * the shape and text menu bars.
 */
package com.belrozo.annotate.newannoview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintProperties;
import androidx.lifecycle.Observer;

import com.belrozo.annotate.AnnoDataMgr;
import com.belrozo.annotate.AnnoNoteView;
import com.belrozo.annotate.AnnoToolType;
import com.belrozo.annotate.AnnoUtil;
import com.belrozo.annotate.AnnoViewMgr;
import com.belrozo.annotate.AnnoWindow;
import com.belrozo.annotate.NoteConfigSaver;
import com.belrozo.annotate.ZmAnnoListener;
import com.belrozo.annotate.ZmAnnotateCachingHelper;
import com.belrozo.annotate.ZmAnnotateGlobalInst;
import com.belrozo.annotate.ZmAnnotationInstance;
import com.belrozo.annotate.ZmAnnotationMgr;
import com.belrozo.annotate.event.LineEvent;
import com.belrozo.annotate.event.MultiEvent;
import com.belrozo.annotate.event.ScribbleEvent;
import com.belrozo.annotate.event.ShapeEvent;
import com.belrozo.annotate.event.TextEvent;
import com.belrozo.annotate.follow.FollowInviteView;
import com.belrozo.annotate.popup.PopupShowUtils;
import com.belrozo.annotate.popup.menubar.ConnectorMenuBar;
import com.belrozo.annotate.popup.menubar.MultiMenuBar;
import com.belrozo.annotate.popup.menubar.ScribbleMenuBar;
import com.belrozo.annotate.popup.menubar.ShapeMenuBar;
import com.belrozo.annotate.popup.menubar.TextMenuBar;
import com.belrozo.annotate.protos.AnnotationProtos;
import com.belrozo.annotate.render.AnnotateTextData;
import com.belrozo.annotate.richtext.CDCNoteView;
import com.belrozo.annotate.viewmodel.ZmAnnoLiveDataMgr;
import com.belrozo.annotate.viewmodel.ZmAnnoLiveDataType;
import com.belrozo.annotate.viewmodel.ZmAnnoViewModel;
import com.belrozo.annotate.whiteboard.ZmCloudWhiteBoardToolbar;
import com.belrozo.annotate.whiteboard.ZmCloudWhiteBoardTopbar;

import java.util.HashMap;

import us.zoom.core.helper.ZMLog;
import us.zoom.module.api.meeting.IZmMeetingService;
import us.zoom.proguard.ClickUtils;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.ZmServiceLocator;
import us.zoom.proguard.ZmLogUtils;
import us.zoom.proguard.ZmThreadUtils;
import us.zoom.proguard.ZmToastUtils;
import us.zoom.uicommon.activity.ZMActivity;
import us.zoom.videomeetings.R;

public abstract class ZmBaseAnnoCloudView extends FrameLayout {
    private static final String TAG = "ZmBaseAnnoCloudView";
    /**
     * Request code sent with the storage permission request in exportSingleDone.
     */
    public static final int REQUEST_ANNO_NEW_SAVE_PHOTO = 1031;
    // layout
    private View mView;

    // viewmodel
    protected ZmAnnoViewModel mViewModel;

    /**
     * Loading indicator found in the inflated layout. It starts hidden, is shown on a load-begin
     * event and hidden on a load-end event.
     */
    protected View mLoadingLayout;

    /**
     * Tag view shown after a successful load and hidden during loading, after a failed load, or on
     * a hide-window event with value 2.
     */
    private View ivNewTag;

    /**
     * Holds the observers added in registerViewModel and releases them in onDetachedFromWindow. It
     * is created in each constructor before init runs.
     */
    private final ZmAnnoLiveDataMgr mLiveDataImpl;

    /**
     * The five menu bars are built in initAnnotateView only when the subclass supplies a layout.
     * Each one is reused every time its kind of selection raises a menu.
     */
    protected MultiMenuBar mMultiToolBar;
    protected ScribbleMenuBar mScribbleToolBar;
    protected ConnectorMenuBar mLineToolBar;
    protected ShapeMenuBar mShapeToolBar;
    protected TextMenuBar mTextToolBar;

    /**
     * Rich text box from the layout. Its visibility is checked on configuration change, and
     * rich-edit selection changes are forwarded to it.
     */
    protected CDCNoteView mCDCTextBox;

    /**
     * No assignment to this field appears here; every use checks it for null first.
     */
    protected AnnoViewMgr mAnnoViewMgr;

    protected AnnoNoteView mNoteView;
    protected AnnoNoteView mTextBox;
    protected ZmCloudWhiteBoardToolbar mWhiteBoardToolbar;
    protected ZmCloudWhiteBoardTopbar mWhiteBoardTopbar;
    protected FollowInviteView mFollowInviteView;

    /**
     * Export callback built in init. It moves the result to the main thread before
     * exportSingleDone runs.
     */
    protected ZmAnnoListener mAnnoListener;
    /**
     * Each constructor creates the live data manager first and then runs init.
     */
    public ZmBaseAnnoCloudView(Context context) {
        super(context);
        mLiveDataImpl = new ZmAnnoLiveDataMgr();
        init(context);
    }

    public ZmBaseAnnoCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLiveDataImpl = new ZmAnnoLiveDataMgr();
        init(context);
    }

    public ZmBaseAnnoCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLiveDataImpl = new ZmAnnoLiveDataMgr();
        init(context);
    }

    /**
     * Returns the root layout for this view. When it returns null, init adds no child, and every
     * child and menu-bar field looks up as null.
     */
    protected abstract View getView(Context context);

    /**
     * Sets up child views in this order: initAnnotateView, which needs mView, runs before the root
     * is added to this frame. Lookups of the tag, loading layout and follow-invite view then fall
     * back to null when there is no root.
     */
    protected void init(Context context) {
        mView = getView(context);
        if (mView != null) {
            initAnnotateView(context);
            addView(mView);
        }
        ivNewTag = mView != null ? mView.findViewById(R.id.ivNewTag) : null;

        mLoadingLayout = mView != null ? mView.findViewById(R.id.llLoading) : null;
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(GONE);
        }
        mFollowInviteView = mView != null ? mView.<FollowInviteView>findViewById(R.id.mFollowInviteView) : null;
        if (mFollowInviteView != null) {
            // Only on phones, and only under a ConstraintLayout parent, the invite view is
            // anchored 12dp below the follow indicator view.
            if (!AnnoUtil.isTablet(context)) {
                ViewParent parent = mFollowInviteView.getParent();
                if (parent instanceof ConstraintLayout) {
                    ConstraintProperties constraintSet = new ConstraintProperties(mFollowInviteView);
                    constraintSet.connect(ConstraintProperties.TOP, R.id.mFollowIndicatorView, ConstraintProperties.BOTTOM, ClickUtils.dip2px(context, 12f));
                    constraintSet.apply();
                }
            }
        }
        // The view model is fetched only when the hosting activity is a ZMActivity. Otherwise it
        // stays null, and the end-menu observer checks for that.
        Activity activity = ClickUtils.getFragmentActivity(this);
        if (activity instanceof ZMActivity) {
            mViewModel = ZmAnnoLiveDataMgr.getAnnoViewModel((ZMActivity) activity);
        }
        mAnnoListener = new ZmAnnoListener() {
            @Override
            public void onExportSingleDone(boolean isSaveSuccess) {
                // The export result may arrive on any thread. Off the main thread the call is
                // posted to this view's queue, so the permission request and album save run on the
                // UI thread.
                if (!ZmThreadUtils.isMainThread()) {
                    ZmBaseAnnoCloudView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            exportSingleDone(isSaveSuccess);
                        }
                    });
                } else {
                    exportSingleDone(isSaveSuccess);
                }
            }
        };
    }

    /**
     * Only a successful export leads to saving. Snapshots are saved only when the permission check
     * returns granted right away; otherwise this call saves nothing and drops them, since the next
     * Save exports the pages again.
     */
    private void exportSingleDone(boolean isSaveSuccess) {
        if (isSaveSuccess) {
            // Without the meeting service the failure is reported and nothing is saved. The
            // snapshot data is not released on this path.
            IZmMeetingService service = ZmServiceLocator.getInstance().getService(IZmMeetingService.class);
            if (service == null) {
                ZmLogUtils.reportMissingService("exportSingleDone");
                return;
            }
            // 先申请存储卡权限
            boolean granted = service.requestWhiteboardPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    REQUEST_ANNO_NEW_SAVE_PHOTO);
            // A false result means the permission was not granted at once. The held snapshot data
            // is then released rather than kept for a later permission result.
            if (granted) {
                ZMLog.i(TAG, "exportSingleDone requestWhiteboardPermission successfully");
                ZmAnnotateGlobalInst.getInstance().savePageSnapShotsToAlbum();
            } else {
                ZMLog.i(TAG, "exportSingleDone requestWhiteboardPermission failure");
                ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
                if (ai != null) {
                    ai.getSnapDataInfo().release();
                }
            }
        }
    }

    /**
     * Forwards the stop to the view manager when one is set. onDetachedFromWindow calls this
     * before the rest of its teardown.
     */
    public void onAnnoStop() {
        if (mAnnoViewMgr != null) {
            mAnnoViewMgr.onAnnoStop();
        }
    }

    /**
     * Wires the three text-editing views to push finished edits to the annotation window, then
     * builds the menu bars and fixes the invite view's width and position.
     */
    private void initAnnotateView(Context context) {
        if (mView == null) {
            return;
        }
        mNoteView = mView.findViewById(R.id.annoNoteView);
        if (mNoteView != null) {
            mNoteView.setOnEditOverListener(new AnnoNoteView.OnEditOverListener() {
                @Override
                public void onEditOver(AnnotateTextData annotateTextData, boolean isSingleTapCreateNote) {
                    ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
                    if (ai != null) {
                        AnnoWindow annoWindow = ai.getAnnoWindow();
                        annoWindow.updateNoteAndText(annotateTextData);
                        if (isSingleTapCreateNote) {
                            if (mWhiteBoardToolbar != null) {
                                mWhiteBoardToolbar.switchToSelectMode();
                            }
                        }
                    }
                }
            });
        }
        mCDCTextBox = mView.findViewById(R.id.annoCDCTextBox);
        if (mCDCTextBox != null) {
            mCDCTextBox.setOnEditOverListener(new CDCNoteView.OnEditOverListener() {
                @Override
                public void onEditOver(AnnotateTextData annotateTextData, boolean isSingleTapCreateNote) {
                    ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
                    if (ai != null) {
                        AnnoWindow annoWindow = ai.getAnnoWindow();
                        // Unlike the note view, this box and the plain text box write the text
                        // back only when the edited item was not newly created.
                        if (!mCDCTextBox.isNewCreate()) {
                            annoWindow.updateNoteAndText(annotateTextData);
                        }
                        if (isSingleTapCreateNote) {
                            if (mWhiteBoardToolbar != null) {
                                mWhiteBoardToolbar.switchToSelectMode();
                            }
                        }
                    }
                }
            });
        }
        mTextBox = mView.findViewById(R.id.annoTextBox);
        if (mTextBox != null) {
            mTextBox.setOnEditOverListener(new AnnoNoteView.OnEditOverListener() {
                @Override
                public void onEditOver(AnnotateTextData annotateTextData, boolean isSingleTapCreateNote) {
                    ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
                    if (ai != null) {
                        AnnoWindow annoWindow = ai.getAnnoWindow();
                        if (!mTextBox.isNewCreate()) {
                            annoWindow.updateNoteAndText(annotateTextData);
                        }
                        if (isSingleTapCreateNote) {
                            if (mWhiteBoardToolbar != null) {
                                mWhiteBoardToolbar.switchToSelectMode();
                            }
                        }
                    }
                }
            });
        }
        mScribbleToolBar = new ScribbleMenuBar(context);
        mLineToolBar = new ConnectorMenuBar(context);
        mMultiToolBar = new MultiMenuBar(context);
        mShapeToolBar = new ShapeMenuBar(context);
        mTextToolBar = new TextMenuBar(context, new NoteConfigSaver());
        mWhiteBoardToolbar = mView.findViewById(R.id.whiteboardToolbar);
        mWhiteBoardTopbar = mView.findViewById(R.id.whiteboardTopbar);
        // Run here for the initial layout and again in onConfigurationChanged, so a rotation
        // updates width and bias.
        checkInviteViewWidthAndPos();
    }

    /**
     * Chooses width and horizontal bias by device and orientation. A tablet gets bias 1.0, pushing
     * the view to the end side, with the dimension-resource max width. A phone in portrait is
     * centered at MATCH_PARENT width. A phone in landscape is centered at the max width.
     */
    private void checkInviteViewWidthAndPos() {
        if (mView == null) {
            return ;
        }
        FollowInviteView followInviteView =
                mView.findViewById(R.id.mFollowInviteView);
        if (followInviteView != null) {
            Context context = mView.getContext();
            // getDimension returns a float in pixels; the cast truncates it, so 359.7 becomes 359.
            int maxWidth = (int) context.getResources().getDimension(R.dimen.zm_wb_follow_invite_max_width);
            ConstraintProperties constraintProperties;
            if (AnnoUtil.isTablet(context)) {
                constraintProperties = new ConstraintProperties(followInviteView).horizontalBias(1.0f).constrainWidth(maxWidth);
            } else if (ClickUtils.isPortraitMode(context)) {
                constraintProperties = new ConstraintProperties(followInviteView).horizontalBias(0.5f).constrainWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                constraintProperties = new ConstraintProperties(followInviteView).horizontalBias(0.5f).constrainWidth(maxWidth);
            }
            constraintProperties.apply();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Annotation is stopped before the superclass detach. Live data observers are released
        // before the shape and text bars drop their own observers, so no event reaches a menu
        // after detaching.
        onAnnoStop();
        super.onDetachedFromWindow();
        mLiveDataImpl.unInitLiveDatas();
        if (mShapeToolBar != null) {
            mShapeToolBar.removeAllObserver();
        }
        if (mTextToolBar != null) {
            mTextToolBar.removeAllObserver();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cancels the current selection if the multi, scribble or line menu is open or the rich
        // text box is visible, so none of them stays anchored to coordinates from before the
        // change.
        if ((mMultiToolBar != null && mMultiToolBar.isShowing())
                || (mScribbleToolBar != null && mScribbleToolBar.isShowing())
                || (mLineToolBar != null && mLineToolBar.isShowing())
                || (mCDCTextBox != null && mCDCTextBox.getVisibility() == VISIBLE)) {
            ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
            if (ai != null) {
                ai.getAnnoWindow().cancelSelect();
            }
        }
        checkInviteViewWidthAndPos();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when this view's bounds changed. The screen rect's top is the topbar height
        // instead of the layout top, so drawing starts below the topbar.
        if (changed) {
            AnnoDataMgr annoDataMgr = AnnoUtil.getAnnoDataMgr();
            if (annoDataMgr != null) {
                ZMLog.i(TAG, "setScreenRect left=%s top=%s right=%s bottom=%s", left, top, right, bottom);
                int topbarHeight = 0;
                if (mWhiteBoardTopbar != null) {
                    topbarHeight = PopupShowUtils.getViewHeight(mWhiteBoardTopbar);
                }
                // Example: left 0, right 1080, bottom 2000 and a topbar of 120 give rect (0, 120,
                // 1080, 2000), width 1080 and height 1880.
                annoDataMgr.setScreenRect(left, topbarHeight, right, bottom);
                int width = right - left;
                int height = bottom - topbarHeight;
                // The same size goes to the subclass and to the caching helper, and both calls are
                // skipped when there is no data manager.
                updateDisplayWindowSize(width, height);
                ZmAnnotateCachingHelper.getInstance().updateDisplayWindowSize(width, height);
            }
        }
    }

    protected abstract void updateDisplayWindowSize(int width, int height);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Observers are registered on every attach, which matches the release on each detach.
        registerViewModel();
    }

    /**
     * Builds one observer per live data type and hands the whole map to the live data manager with
     * the activity as owner. Registration is skipped when the host is not a ZMActivity.
     */
    protected void registerViewModel() {
        Activity activity = ClickUtils.getFragmentActivity(this);

        if (!(activity instanceof ZMActivity)) {
            return;
        }

        HashMap<ZmAnnoLiveDataType, Observer> liveDataMaps = new HashMap<>();

        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewDoLoading, new Observer<Pair<Boolean, Integer>>() {
            @Override
            public void onChanged(Pair<Boolean, Integer> data) {
                if (data == null) {
                    return;
                }
                // The pair's first value selects begin or end. On end, the second value is the
                // error code, where 0 means success.
                if (data.first) {
                    onLoadBegin();
                } else {
                    onLoadEnd(data.second);
                }
            }
        });

        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewShowMenuScribble, new Observer<ScribbleEvent>() {
            @Override
            public void onChanged(ScribbleEvent event) {
                if (event == null) {
                    return;
                }
                onShowContextualMenuScribble(event.left, event.top, event.right, event.bottom,
                        event.color32, event.thickness);
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewShowMenuLine, new Observer<LineEvent>() {
            @Override
            public void onChanged(LineEvent event) {
                if (event == null) {
                    return;
                }
                onShowContextualMenuLine(event.left, event.top, event.right, event.bottom, event.lineColor,
                        event.lineThickness, event.startLineHeadType, event.endLineHeadType,
                        event.dashStyle, event.lineType);
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewShowMenuMulti, new Observer<MultiEvent>() {
            @Override
            public void onChanged(MultiEvent event) {
                if (event == null) {
                    return;
                }
                onShowContextualMenuMulti(event.left, event.top, event.right, event.bottom, event.color32,
                        event.isGroup, event.isMultiColor, event.multiAlignment, event.multiDistribute, event.isGroupEnable);
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewShowMenuShape, new Observer<ShapeEvent>() {
            @Override
            public void onChanged(ShapeEvent event) {
                if (event == null) {
                    return;
                }
                onShowContextualMenuShape(event);
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewShowMenuText, new Observer<TextEvent>() {
            @Override
            public void onChanged(TextEvent event) {
                if (event == null) {
                    return;
                }
                onShowContextualMenuText(event);
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewOnCurrentUserUpdate, new Observer<Void>() {
            @Override
            public void onChanged(Void data) {
                onCurrentUserUpdate();
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewShowWnd, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null) {
                    return;
                }
                // Only the value 2 toggles the new tag. Every other value, on show and on hide, is
                // ignored.
                if (integer.equals(2)) {
                    onShowHideNewTag(true);
                }
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewHideWnd, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null) {
                    return;
                }
                if (integer.equals(2)) {
                    onShowHideNewTag(false);
                }
            }
        });
        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNotifyUI, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(Pair<Integer, Integer> event) {
                // Codes 0 through 5 go to showNotificationUI, which shows a toast only for 1, 2, 4
                // and 5. Code 6 refreshes rich-edit selection, and any other code does nothing.
                switch (event.first) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        showNotificationUI(event);
                        break;
                    case 6:
                        notifyRichEditSelectChange();
                        break;
                    default:
                        break;
                }
            }
        });

        liveDataMaps.put(ZmAnnoLiveDataType.AnnoNewEndWBMenu, new Observer<Void>() {
            @Override
            public void onChanged(Void data) {
                if (mViewModel != null) {
                    mViewModel.clearDCSList();
                }
            }
        });
        // The view model passed here is the one resolved in init and may be null.
        mLiveDataImpl.addObservers((ZMActivity) activity, (ZMActivity) activity, mViewModel, true, liveDataMaps);
    }

    private void notifyRichEditSelectChange() {
        if (mCDCTextBox != null) {
            mCDCTextBox.notifyRichEditSelectChange();
        }
    }

    /**
     * Puts the view manager into edit mode and picks the starting tool: picker when content can be
     * modified, pan otherwise. The tool goes over as the enum ordinal, so its value depends on the
     * enum's declaration order.
     */
    private void onCurrentUserUpdate() {
        boolean isShare = AnnoUtil.canModifyContent();
        if (mAnnoViewMgr != null) {
            mAnnoViewMgr.setEditModel(true, false);
        }
        ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
        if (ai != null) {
            if (isShare) {
                ai.getAnnoUIControllerMgr().setAnnoTool(AnnoToolType.ANNO_TOOL_TYPE_PICKER.ordinal());
            } else {
                ai.getAnnoUIControllerMgr().setAnnoTool(AnnoToolType.ANNO_TOOL_TYPE_PAN.ordinal());
            }
        }
    }
    /**
     * Height of the topbar, or 0 without one, passed as the top limit for menu popups. It reads
     * the current measured height, so it is 0 before the topbar is laid out.
     */
    private int getMenubarTopMarginLimit() {
        int titleHeight = 0;
        if (mWhiteBoardTopbar != null) {
            titleHeight = mWhiteBoardTopbar.getHeight();
        }

        return titleHeight;
    }

    /**
     * Each contextual menu follows the same steps: load the selection's attributes into its bar,
     * build an integer rect from the float bounds, offset it for the activity, then show the bar
     * above it on the decor view. Nothing shows without an activity window.
     */
    private void onShowContextualMenuScribble(float left, float top, float right, float bottom, int color32,
                                              int thickness) {
        Activity activity = ClickUtils.getFragmentActivity(this);
        if (mScribbleToolBar != null && activity != null && activity.getWindow() != null) {
            // Drops the alpha byte. For example 0x80FF0000 becomes 0xFFFF0000, an opaque red, so
            // the swatch always looks opaque.
            int rgb = Color.rgb(Color.red(color32), Color.green(color32), Color.blue(color32));
            mScribbleToolBar.setShowColor(rgb);
            mScribbleToolBar.setThickness(thickness);
            // Casting truncates each bound toward zero, so 10.9 becomes 10.
            Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            PopupShowUtils.offsetMenuBarRect(activity, rect);
            PopupShowUtils.showTopPopup(mScribbleToolBar, activity.getWindow().getDecorView(), rect,
                    getMenubarTopMarginLimit());
        }
    }

    private void onShowContextualMenuLine(float left, float top, float right, float bottom, int lineColor,
                                          int lineThickness, int startLineHeadType, int endLineHeadType, int dashStyle,
                                          int lineType) {
        Activity activity = ClickUtils.getFragmentActivity(this);
        if (mLineToolBar != null && activity != null && activity.getWindow() != null) {
            mLineToolBar.setShowColor(lineColor);
            // The line bar's type is set from the dash style argument.
            mLineToolBar.setLineType(dashStyle);
            mLineToolBar.setThickness(lineThickness);
            mLineToolBar.setStartPoint(startLineHeadType);
            mLineToolBar.setEndPoint(endLineHeadType);
            Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            PopupShowUtils.offsetMenuBarRect(activity, rect);
            PopupShowUtils.showTopPopup(mLineToolBar, activity.getWindow().getDecorView(), rect,
                    getMenubarTopMarginLimit());
        }
    }

    private void onShowContextualMenuShape(ShapeEvent event) {
        Activity activity = ClickUtils.getFragmentActivity(this);
        if (mShapeToolBar != null && activity != null && activity.getWindow() != null) {
            // The final flag is true when the event's alpha is nonzero; an alpha of 0 passes
            // false.
            mShapeToolBar.initShapeMenuData(event.drawId, event.color32, event.outlineColor, event.alpha, event.alpha != 0);
            Rect rect = new Rect((int) event.left, (int) event.top, (int) event.right, (int) event.bottom);
            PopupShowUtils.offsetMenuBarRect(activity, rect);
            PopupShowUtils.showTopPopup(mShapeToolBar, activity.getWindow().getDecorView(), rect,
                    getMenubarTopMarginLimit());
        }
    }

    private void onShowContextualMenuText(TextEvent event) {
        Activity activity = ClickUtils.getFragmentActivity(this);
        ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
        if (mTextToolBar != null && ai != null && activity != null && activity.getWindow() != null) {
            // Styles come from the controller with argument 0. Without them no menu is shown and
            // the bar's observers are left as they are.
            AnnotationProtos.CDCTextSelStyles textSelStyle = ai.getAnnoUIControllerMgr().getObjectAttributeForMenu(0);
            if (textSelStyle == null) {
                return;
            }
            // Observers are set up before data is loaded into the bar. They are removed again only
            // in onDetachedFromWindow.
            mTextToolBar.initObserver();
            mTextToolBar.initMenuBarData(textSelStyle);
            Rect rect = new Rect((int) event.left, (int) event.top, (int) event.right, (int) event.bottom);
            PopupShowUtils.offsetMenuBarRect(activity, rect);
            PopupShowUtils.showTopPopup(mTextToolBar, activity.getWindow().getDecorView(), rect,
                    getMenubarTopMarginLimit());
        }
    }

    private void onShowContextualMenuMulti(float left, float top, float right, float bottom, int color32,
                                           boolean isGroup, boolean isMultiColor,
                                           int multiAlignment, int multiDistribute, boolean isGroupEnable) {
        Activity activity = ClickUtils.getFragmentActivity(this);
        if (mMultiToolBar != null && activity != null && activity.getWindow() != null) {
            // With mixed colors the bar shows a multicolor state instead of one color. Group
            // enablement is set before the group state.
            if (isMultiColor) {
                mMultiToolBar.changeToColorful();
            } else {
                mMultiToolBar.setShowColor(color32);
            }
            mMultiToolBar.setGroupEnable(isGroupEnable);
            mMultiToolBar.setGroupState(isGroup);
            Rect rect = new Rect((int) left, (int) top, (int) right, (int) bottom);
            PopupShowUtils.offsetMenuBarRect(activity, rect);
            PopupShowUtils.showTopPopup(mMultiToolBar, activity.getWindow().getDecorView(), rect,
                    getMenubarTopMarginLimit());
        }
    }


    /**
     * While loading, the spinner is shown and the new tag is hidden.
     */
    private void onLoadBegin() {
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(VISIBLE);
        if (ivNewTag != null)
            ivNewTag.setVisibility(GONE);
    }

    private void onLoadEnd(int errorCode) {
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(GONE);
        // A nonzero code shows the load-fail string with the code appended in brackets, such as
        // "[3]" for 3. A zero code may instead show the one-time phone tip.
        if (errorCode != 0) {
            Context ctx = getContext();
            if( ctx != null) {
                ZmToastUtils.show(ctx.getString(R.string.zm_whiteboard_tip_load_fail_289013) + " [" + errorCode + "]", 1);
            }
        } else {
            showMobileTipToast();
        }
        // The new tag reappears only after a successful load.
        if (ivNewTag != null)
            ivNewTag.setVisibility(errorCode == 0 ? VISIBLE : GONE);
    }

    /**
     * Shows the view-only tip at most once per annotation instance, and only on phones. The flag
     * is set after the toast so later loads skip it, and with no instance nothing is shown or
     * recorded.
     */
    private void showMobileTipToast() {
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        if (AnnoUtil.isTablet(ctx)) {
            return;
        }
        ZmAnnotationInstance ai = ZmAnnotationMgr.getInstance();
        if (ai == null) {
            return;
        }
        if (ai.isHadShowMobileTip()) {
            return;
        }
        // The dimension resource becomes the toast's top offset in pixels.
        int marginTopPixels = (int) ctx.getResources().getDimension(R.dimen.zm_margin_super_large_size);
        ZmToastUtils.showWithGravity(ctx.getString(R.string.zm_whiteboard_viewonly_tip_289013), 1, Gravity.TOP,
                0, marginTopPixels);
        ai.setHadShowMobileTip(true);
    }

    private void showNotificationUI(Pair<Integer, Integer> event) {
        Context context = getContext();
        if (event != null && context != null) {
            String text = "";
            // Codes 2 and 1 format their string resources with the pair's second value, while 4
            // and 5 use fixed strings. Any other code leaves the text empty, so no toast is shown.
            if (event.first == 2) {
                text = context.getString(R.string.zm_whiteboard_limit_size_paidUser_412108,
                        event.second);
            } else if (event.first == 1) {
                text = context.getString(R.string.zm_whiteboard_limit_size_freeUser_412108,
                        event.second);
            } else if (event.first == 4) {
                text = context.getString(R.string.zm_wb_follow_mode_follow_rejected_tip_383781);
            } else if (event.first == 5) {
                text = context.getString(R.string.zm_wb_follow_mode_summon_rejected_tip_383781);
            }

            if (!StringUtils.isEmptyOrNull(text)) {
                // Every notification toast sits at the top, offset by 60dp converted to pixels.
                ZmToastUtils.showWithGravity(text, 1,
                        Gravity.TOP,0,
                        ClickUtils.dip2px(context,60f));
            }
        }
    }

    /**
     * 显示或隐藏新标签
     * @param isShow 是否显示
     */
    private void onShowHideNewTag(boolean isShow) {
        if (ivNewTag != null)
            ivNewTag.setVisibility(isShow ? VISIBLE : GONE);
    }
}
