/*
 * Shows a single share-source picker sheet and keeps it refreshed while its view exists. The
 * static show and dismiss methods find the sheet through a tag built from the class name, so only
 * one instance is shown. When the view is created, the sheet refreshes its list and registers a
 * weakly held handler for share-source-change commands with the dialog UI session; the handler is
 * unregistered when the view is destroyed. Each matching command posts a named event whose action
 * calls refresh on the listener when it is this sheet type.
 */
package com.belrozo.videobox.confapp.meeting.actionsheet;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.belrozo.videobox.conference.context.ZmUISessionType;
import com.belrozo.videobox.conference.model.message.ZmConfUICmdType;

import java.util.HashSet;

import us.zoom.core.event.EventAction;
import us.zoom.core.event.IUIElement;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.ActionSheetDialogHelper;
import us.zoom.proguard.ConfUIRegistry;
import us.zoom.proguard.ShareSourceInfo;
import us.zoom.proguard.UICommand;
import us.zoom.proguard.WeakConfUIHandler;

/**
 * 屏幕共享源选择菜单
 */
public class SharedScreensActionSheet extends ZmBaseSharedScreensActionSheet {
	/**
	 * Used as the fragment tag in both show and dismiss, so they act on the same sheet instance.
	 */
	private static final String TAG_NAME = SharedScreensActionSheet.class.getName();

	private MyWeakConfUIExternalHandler mWeakConfUIExternalHandler;

	/**
	 * Only command types in this set reach the handler; the set is shared by all instances and
	 * filled once by the static block.
	 */
	private static final HashSet<ZmConfUICmdType> mMonitorConfUICmdTypes = new HashSet<>();
	static {
		mMonitorConfUICmdTypes.add(ZmConfUICmdType.SHARE_SOURCE_CHANGE);
	}

	public static boolean dismiss(@NonNull FragmentManager fragmentManager) {
		return ActionSheetDialogHelper.dismiss(fragmentManager, TAG_NAME);
	}

	public static void show(@NonNull FragmentManager fragmentManager) {
		// The helper decides by the tag whether a new sheet is needed; showNow adds the fragment
		// synchronously, so it can be found by tag as soon as this method returns.
		if (ActionSheetDialogHelper.shouldShow(fragmentManager, TAG_NAME, null)) {
			new SharedScreensActionSheet().showNow(fragmentManager, TAG_NAME);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Refreshing before registration fills the list with the current sources rather than
		// waiting for the first change command.
		refresh();

		// The handler survives view recreation; setTarget points its weak reference at this
		// instance instead of building a second handler.
		if (mWeakConfUIExternalHandler == null) {
			mWeakConfUIExternalHandler = new MyWeakConfUIExternalHandler(this);
		} else {
			mWeakConfUIExternalHandler.setTarget(this);
		}

		ConfUIRegistry.register(this, ZmUISessionType.Dialog, mWeakConfUIExternalHandler, mMonitorConfUICmdTypes);
	}

	@Override
	public void onDestroyView() {
		if (mWeakConfUIExternalHandler != null) {
			// Unregisters with the same session type, handler and command set used in
			// onViewCreated; skipped when no handler was ever created.
			ConfUIRegistry.unregister(this, ZmUISessionType.Dialog, mWeakConfUIExternalHandler, mMonitorConfUICmdTypes);
		}

		super.onDestroyView();
	}

	private static class MyWeakConfUIExternalHandler extends WeakConfUIHandler<SharedScreensActionSheet> {

		public MyWeakConfUIExternalHandler(@NonNull SharedScreensActionSheet t) {
			super(t);
		}

		@Override
		public <T> boolean handleUICommand(@NonNull UICommand<T> cmd) {
			ZMLog.d(getClass().getName(), "handleUICommand cmd=%s", cmd.toString());

			// The handler holds the sheet only weakly; returning false when it is gone leaves the
			// command unhandled.
			if (mRef == null) {
				return false;
			}

			SharedScreensActionSheet fragment = mRef.get();
			if (fragment == null) {
				return false;
			}

			boolean ret = false;
			ZmConfUICmdType type = cmd.getCommand().getType();
			T data = cmd.getData();

			if (type == ZmConfUICmdType.SHARE_SOURCE_CHANGE) {
				if (data instanceof ShareSourceInfo) {
					fragment.sinkActiveUserChanged();
				}
				// Every SHARE_SOURCE_CHANGE is reported as handled, even when its data is not a
				// ShareSourceInfo and no refresh was requested.
				ret = true;
			}
			return ret;
		}
	}

	private void sinkActiveUserChanged() {
		// The refresh is posted as a named event rather than called directly; the action re-checks
		// the listener type, so it only ever refreshes a SharedScreensActionSheet.
		getNonNullEventTaskManagerOrThrowException().postEvent("sinkShareSourceChangedOnActionSheet", new EventAction(
				"sinkShareSourceChangedOnActionSheet") {
			@Override
			public void run(@NonNull IUIElement listener) {
				if (!(listener instanceof SharedScreensActionSheet)) {
					return;
				}
				((SharedScreensActionSheet) listener).refresh();
			}
		}, false);
	}
}
