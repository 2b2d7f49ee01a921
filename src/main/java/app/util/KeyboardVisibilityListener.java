/*
 * Reports soft keyboard show and hide to callbacks by watching layout passes of an activity's
 * content view. register keeps at most one listener per callback in a static map: it detaches any
 * earlier listener for that callback before adding the new one. unregister detaches the listener
 * and removes it. After every layout, each listener compares the root view height with the visible
 * window frame and calls back only when the visible state changes.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public interface VisibilityCallback {
		void onVisibilityChanged(boolean visible);
	}
	/**
	 * The map keeps each activity's content view reachable until unregister is called for its
	 * callback.
	 */
	private static HashMap<VisibilityCallback, KeyboardVisibilityListener> listeners = new HashMap<VisibilityCallback, KeyboardVisibilityListener>();
	public static void register(Activity activity, VisibilityCallback callback) {
		unregister(callback);
		listeners.put(callback, new KeyboardVisibilityListener(activity, callback));
	}
	public static void unregister(VisibilityCallback callback) {
		if (listeners.containsKey(callback)) {
			listeners.get(callback).detach();
			listeners.remove(callback);
		}
	}
	
	private VisibilityCallback callback;
	private View contentView;
	private float density;
	private Boolean lastVisible = null;
	private KeyboardVisibilityListener(Activity activity, VisibilityCallback callback) {
		this.callback = callback;
		contentView = (((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		density = activity.getResources().getDisplayMetrics().density;
	}
	private void detach() {
		callback = null;
		ViewTreeObserver.class.cast(contentView.getViewTreeObserver()).removeOnGlobalLayoutListener(this);
	}
	@Override
	public void onGlobalLayout() {
		Rect contentRect = new Rect();
		contentView.getWindowVisibleDisplayFrame(contentRect);
		// Keyboard counts as visible when more than 200dp of the root view is covered
		boolean visible = ((contentView.getRootView().getHeight() - (contentRect.bottom - contentRect.top)) / density) > 200.0f;
		// lastVisible starts null, so the first layout always reports.
		if (callback != null && (lastVisible == null || visible != lastVisible)) {
			lastVisible = visible;
			callback.onVisibilityChanged(visible);
		}
	}
}
