/*
 * A bottom panel whose height the user drags by its pull bar, between the height it had when first
 * measured and its parent's measured height. When a drag ends at a height within 100 px of the
 * parent's, or above it, the panel snaps to full screen. The background then turns solid, the top
 * bar with close and right buttons appears, and the pull bar hides and stops taking drags, so
 * leaving full screen goes through the close button. Subclasses supply the log tag, the
 * right-button text and the button actions, and add content through setContentView. Full-screen
 * changes reach the onFullScreenChanged hook and an optional listener.
 */
package us.zoom.feature.videoeffects;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.zoom.core.helper.ZMLog;
import us.zoom.libtools.helper.ZmGestureDetector;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.IntMessageJoiner;
import us.zoom.proguard.FloatMessageJoiner;
import us.zoom.proguard.ZmLogUtils;
import us.zoom.videomeetings.R;

public abstract class ZmBaseBottomDraggableView extends FrameLayout {

    private static final String TAG = "ZmBottomDraggableView";
    /**
     * Example: with a 2000 px parent, a 1910 px panel is 90 away and snaps to full screen, while a
     * 1880 px panel is 120 away and stays a sheet.
     */
    private static final int SNAP_THRESHOLD_PX = 100;

    /**
     * Lower bound for setHeight and the target of the close button; it is -1 until the first
     * onMeasure.
     */
    private int restHeight = -1;
    private boolean fullScreen = false;
    /**
     * Only read from XML attributes, so the code-only constructor leaves it false.
     */
    private boolean lockFullScreen = false; // If it's true, the view will stay in full screen state forever.

    private View rootView;
    private View pullBarContainer;
    private View topbarContainer;
    private FrameLayout contentContainer;
    private View topbarCloseBtn;
    private TextView topbarRightBtn;

    private ZmGestureDetector gestureDetector;
    private GestureListener gestureListener = new GestureListener();

    { // init block
        // Runs after the FrameLayout constructor, so getContext works. It also runs after
        // gestureListener's initializer, because initializers run in textual order and that field
        // is declared above.
        gestureDetector = new ZmGestureDetector(getContext());
        gestureDetector.setOnGestureListener(gestureListener);
    }

    private FullScreenListener fullScreenListener;

    public ZmBaseBottomDraggableView(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public ZmBaseBottomDraggableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ZmBaseBottomDraggableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);

    }

    public ZmBaseBottomDraggableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Compares the current layout height with the parent's measured height. A zero for either is
     * logged as an exception and leaves the state unchanged. Entering full screen sets the height
     * to exactly the parent's. The hook and listener fire only when the flag actually flips.
     */
    private void checkFullScreenState() {
        int height = getLayoutParams().height;
        int parentHeight = getParentHeight();
        if (height == 0 || parentHeight == 0) {
            ZMLog.d(TAG, IntMessageJoiner.join("checkAndSetFullScreenState() called, height=", height, ", parentHeight=", parentHeight));
            ZmLogUtils.logException(new IllegalStateException("height == 0 || parentHeight == 0"));
            return;
        }

        if (height > parentHeight || Math.abs(height - parentHeight) <= SNAP_THRESHOLD_PX) {
            if (!fullScreen) {
                fullScreen = true;
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = parentHeight;
                setLayoutParams(layoutParams);
                updateViewState();
                onFullScreenChanged(this.fullScreen);
            }
        } else {
            if (fullScreen) {
                fullScreen = false;
                updateViewState();
                onFullScreenChanged(this.fullScreen);
            }
        }
    }

    /**
     * Runs after all field initializers, so dragTouchListener is already set when updateViewState
     * attaches it. It also runs inside the base constructor, so subclass overrides called from
     * here, such as getTopbarRightBtnText, see their fields at default values.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZmBaseBottomDraggableView);
            lockFullScreen = typedArray.getBoolean(R.styleable.ZmBaseBottomDraggableView_zm_lockFullScreen, false);
            typedArray.recycle();
        }
        if (lockFullScreen) {
            fullScreen = true;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.zm_bottom_draggable_view, this);
        rootView = view;
        pullBarContainer = view.findViewById(R.id.pullBarContainer);
        topbarContainer = view.findViewById(R.id.topbarContainer);
        contentContainer = view.findViewById(R.id.contentContainer);
        topbarCloseBtn = view.findViewById(R.id.topbarCloseBtn);
        topbarRightBtn = view.findViewById(R.id.topbarRightButton);

        updateTopbarRightBtn();
        setupCloseButton();
        updateViewState();
    }

    /**
     * In full screen the background is a solid color, the top bar is shown, and the pull bar is
     * hidden with its touch listener removed. Otherwise the pull bar sends touches to the gesture
     * detector.
     */
    private void updateViewState() {
        if (rootView != null) {
            if (fullScreen) {
                rootView.setBackgroundColor(getResources().getColor(R.color.zm_v1_gray_2150));
            } else {
                rootView.setBackgroundResource(R.drawable.zm_bottom_draggable_view_bg);
            }
        }
        if (topbarContainer != null) {
            topbarContainer.setVisibility(fullScreen ? VISIBLE : GONE);
        }
        if (pullBarContainer != null) {
            pullBarContainer.setVisibility(fullScreen ? GONE : VISIBLE);
            pullBarContainer.setOnTouchListener(fullScreen ? null : dragTouchListener);
        }
    }

    private void setupCloseButton() {
        if (topbarCloseBtn != null) {
            if (!lockFullScreen) {
                topbarCloseBtn.setVisibility(VISIBLE);
                topbarCloseBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ZMLog.d(getLogTag(), "mTopbarCloseBtn clicked");
                        // Dropping to the rest height first lets checkFullScreenState clear the
                        // full-screen flag before the subclass reacts.
                        setHeight(restHeight);
                        checkFullScreenState();
                        ZmBaseBottomDraggableView.this.onTopbarCloseClicked();
                    }
                });
            } else {
                topbarCloseBtn.setVisibility(GONE);
                topbarCloseBtn.setOnClickListener(null);
            }
        }
    }

    /**
     * Returns 0 while there is no parent View; callers treat 0 as unknown.
     */
    private int getParentHeight() {
        int height = getHeight();
        int parentHeight = 0;
        ViewParent parent = getParent();
        if (parent instanceof View) {
            parentHeight = ((View) parent).getMeasuredHeight();
        }
        return parentHeight;
    }

    private OnTouchListener dragTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is consumed while a detector exists, so the whole gesture stays with the
            // pull bar.
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
                return true;
            } else {
                return false;
            }
        }
    };

    private class GestureListener extends ZmGestureDetector.SimpleOnGestureListener {

        private int dragStartHeight = -1;

        @Override
        public void onDragBegan(float startX, float startY) {
            ZMLog.d(getLogTag(), FloatMessageJoiner.join("onDragBegan() called with: startX = [", startX, "], startY = [", startY, "]"));
            // dragStartHeight is -1 only before the first drag, so that drag starts from
            // restHeight. It is never set back to -1, so later drags start from the current layout
            // height.
            dragStartHeight = dragStartHeight == -1? restHeight : getLayoutParams().height;
        }

        @Override
        public void onDragging(float dxFromBegin, float dyFromBegin, float dxFromLast, float dyFromLast) {
            // Example: from 600, dragging up 250 px gives dyFromBegin -250 and setHeight(850);
            // dragging down 100 px gives 500, which setHeight raises to a rest height of 600.
            ZMLog.d(getLogTag(), "onDragging() called with: dxFromBegin = [" + dxFromBegin + "], dyFromBegin = [" + dyFromBegin + "], dxFromLast = [" + dxFromLast + "], dyFromLast = [" + dyFromLast + "]");
            // The y axis of drag-down is opposite to that of -up, adjust it to the opposite value.
            setHeight((int)(dragStartHeight + (dyFromBegin * -1)));
        }

        @Override
        public void onDragFinished(float velocityX, float velocityY) {
            ZMLog.d(getLogTag(), FloatMessageJoiner.join("onDragFinished() called with: velocityX = [", velocityX, "], velocityY = [", velocityY, "]"));
            checkFullScreenState();
        }
    }

    /**
     * Clamps to restHeight at the bottom and the parent height at the top; the top clamp is
     * skipped while the parent height is 0. Example: with rest 600 and parent 2000, 2100 becomes
     * 2000 and 400 becomes 600.
     */
    private void setHeight(int height) {
        int parentHeight = getParentHeight();
        if (height <= restHeight) {
            height = restHeight;
        }
        if (parentHeight > 0 && height >= parentHeight) {
            height = parentHeight;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    protected void onFullScreenChanged(boolean newFitX) {
        if (this.fullScreenListener != null) {
            this.fullScreenListener.onFullScreenChanged(newFitX);
        }
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    protected abstract void onTopbarCloseClicked();

    protected abstract void onTopbarRightClicked();

    /**
     * A null or empty text hides the button. Otherwise the text also fills the accessibility
     * description, and a click goes to onTopbarRightClicked. Subclasses call this again whenever
     * their text changes.
     */
    protected void updateTopbarRightBtn() {
        if (topbarRightBtn != null) {
            String text = getTopbarRightBtnText();
            if (StringUtils.isEmptyOrNull(text)) {
                topbarRightBtn.setVisibility(GONE);
            } else {
                topbarRightBtn.setVisibility(VISIBLE);
                topbarRightBtn.setText(text);
                topbarRightBtn.setContentDescription(getResources().getString(
                            R.string.zm_accessibility_button_99142, text));

                topbarRightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZMLog.d(getLogTag(), "mTopbarRightBtn clicked");
                        ZmBaseBottomDraggableView.this.onTopbarRightClicked();
                    }
                });
            }
        }
    }

    protected abstract String getLogTag();

    protected abstract String getTopbarRightBtnText();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measurement is kept, so later resizes do not move the lower bound.
        if (restHeight == -1) {
            restHeight = getMeasuredHeight();
        }
    }

    protected void setContentView(View view) {
        if (contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
        }
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    /**
     * newFitX carries the new full-screen flag.
     */
    public interface FullScreenListener {
        void onFullScreenChanged(boolean newFitX);
    }
}
