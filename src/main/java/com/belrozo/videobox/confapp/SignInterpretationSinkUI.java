/*
 * Receives sign-language interpretation events through three public callbacks, lets the current
 * conference's manager or a shared data helper react where needed, and then passes each event on
 * to registered listeners. A single lazily created instance holds a native handle from nativeInit,
 * where zero means initialization has not yet succeeded; both getInstance and initialize retry it.
 * The allowed-to-talk event arrives as protobuf bytes and is parsed before dispatch. Listener
 * exceptions go to the default uncaught-exception handler instead of back to the caller.
 */
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.confapp.meeting.confhelper.ConfDataHelper;

import us.google.protobuf.InvalidProtocolBufferException;
import us.zoom.core.data.ListenerList;
import us.zoom.core.helper.ZMLog;
import us.zoom.core.interfaces.IListener;
import us.zoom.proguard.ConfController;
import us.zoom.proguard.StringFormatUtils;
import us.zoom.proguard.ZmThreadUtils;

public class SignInterpretationSinkUI {
    private static final String TAG = "SignInterpretationSinkUI";

    private static SignInterpretationSinkUI instance;

    /**
     * Stays zero until nativeInit succeeds; initialized() and finalize() both test it, so a failed
     * init leaves it at zero and a later call can retry.
     */
    private long mNativeHandle = 0;

    private ListenerList mListenerList = new ListenerList();

    /**
     * Each callback gets the arguments of the matching public event method unchanged, after any
     * manager or helper side effects for that event have run.
     */
    public interface ISignInterpretationSinkUIListener extends IListener {
        void OnBatchSignLanguageInterpreterUserStatusChanged(long userId, long change);

        void OnSignLanguageInterpretationStatusChange(int oldStatus, int newStatus);

        /**
         * @see ConfAppProtos.SignInterpretationUserAllowedToTalkStatusChangedItemList
         */
        void OnBatchSignLanguageInterpreterAllowedToTalkStatusChanged(ConfAppProtos.SignInterpretationUserAllowedToTalkStatusChangedItemList list);

    }

    /**
     * Declares no method bodies, so a subclass still has to implement all three callbacks.
     */
    public static abstract class SimpleSignInterpretationSinkUIListener implements ISignInterpretationSinkUIListener {
    }

    private native long nativeInit();

    private native void nativeUninit(long handle);


    @SuppressWarnings("unused")
    private void OnBatchSignLanguageInterpretationUserStatusChangedImpl(long userId, long change) {
        // The cast holds because addListener only accepts ISignInterpretationSinkUIListener
        // instances; the other two dispatch methods follow the same pattern.
        IListener[] listeners = mListenerList.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                ((ISignInterpretationSinkUIListener) l).OnBatchSignLanguageInterpreterUserStatusChanged(userId, change);
            }
        }
    }

    @SuppressWarnings("unused")
    private void OnSignLanguageInterpretationStatusChangeImpl(int oldStatus, int newStatus) {
        IListener[] listeners = mListenerList.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                ((ISignInterpretationSinkUIListener) l).OnSignLanguageInterpretationStatusChange(oldStatus, newStatus);
            }
        }
    }

    @SuppressWarnings("unused")
    private void OnSignLanguageInterpreterAllowedToTalkImpl(ConfAppProtos.SignInterpretationUserAllowedToTalkStatusChangedItemList list) {
        IListener[] listeners = mListenerList.getAll();
        if (listeners != null) {
            for (IListener l : listeners) {
                ((ISignInterpretationSinkUIListener) l).OnBatchSignLanguageInterpreterAllowedToTalkStatusChanged(list);
            }
        }
    }


    /**
     * Synchronized so concurrent first calls create one instance; if the constructor's init left
     * the handle at zero, init runs again here, so every call retries until nativeInit succeeds.
     */
    public static synchronized SignInterpretationSinkUI getInstance() {
        if (instance == null) {
            instance = new SignInterpretationSinkUI();
        }

        if (!instance.initialized()) {
            instance.init();
        }
        return instance;
    }

    /**
     * Any Throwable from nativeInit is logged and swallowed, leaving mNativeHandle at zero.
     */
    private void init() {
        try {
            mNativeHandle = nativeInit();
        } catch (Throwable e) {
            ZMLog.e(TAG, e, "init SignInterpretationSinkUI failed");
        }
    }

    private boolean initialized() {
        return mNativeHandle != 0;
    }

    protected long getNativeHandle() {
        return mNativeHandle;
    }

    private SignInterpretationSinkUI() {
        init();
    }

    @SuppressWarnings("unused")
    public void OnBatchSignLanguageInterpreterUserStatusChanged(long userId, long change) {
        ZMLog.i(TAG, "OnBatchSignLanguageInterpretationUserStatusChanged: user_id=%d, options=%d", userId, change);
        // The conference manager is updated before listener dispatch; a null manager just skips
        // that step.
        SignInterpretationMgr signInterpretationMgr = ConfController.getInstance().getCurrentConfInst().getSignInterpretationObj();
        if (null != signInterpretationMgr) {
            signInterpretationMgr.onBatchSignLanguageInterpreterUserStatusChanged(userId, change);
        }
        try {
            OnBatchSignLanguageInterpretationUserStatusChangedImpl(userId, change);
        } catch (Throwable thr) {
            // Listener failures are handed to the default uncaught-exception handler so they are
            // not thrown back to this method's caller.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), thr);
        }
    }

    @SuppressWarnings("unused")
    public void OnSignLanguageInterpretationStatusChange(int oldStatus, int newStatus) {
        ZMLog.i(TAG, StringFormatUtils.concat("OnSignLanguageInterpretationStatusChange: old_status=", oldStatus, "  new_status=", newStatus));
        // For new status 2 the sign-language id held by ConfDataHelper is reset before listeners
        // run, so they read the reset value.
        if (newStatus == 2) {
            ConfDataHelper.getInstance().setSignlanguageId("");
        }
        try {
            OnSignLanguageInterpretationStatusChangeImpl(oldStatus, newStatus);
        } catch (Throwable thr) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), thr);
        }
    }

    /**
     * @see ConfAppProtos.SignInterpretationUserAllowedToTalkStatusChangedItemList
     */
    @SuppressWarnings("unused")
    public void OnBatchSignLanguageInterpreterAllowedToTalkStatusChanged(byte[] data) {
        ZMLog.i(TAG, "OnBatchSignLanguageInterpreterAllowedToTalkStatusChanged is called");
        // Events for conference instance type 4 are logged and dropped before any parsing.
        if (ConfController.getInstance().getCurrentConfContext().getConfinstType() == 4) {
            ZMLog.i(TAG, "OnBatchSignLanguageInterpreterAllowedToTalkStatusChanged: current is green room");
            return;
        }
        try {
            // Null or empty data is ignored without logging.
            if (data != null && data.length != 0) {
                ConfAppProtos.SignInterpretationUserAllowedToTalkStatusChangedItemList list = ConfAppProtos.SignInterpretationUserAllowedToTalkStatusChangedItemList.parseFrom(data);
                if (list == null) {
                    ZMLog.i(TAG, "OnBatchSignLanguageInterpreterAllowedToTalkStatusChanged: list is null");
                    return;
                }
                OnSignLanguageInterpreterAllowedToTalkImpl(list);
            }
        } catch (InvalidProtocolBufferException e) {
            // Malformed bytes are printed and dropped; listeners are not called.
            e.printStackTrace();
        } catch (Throwable thr) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), thr);
        }

    }

    /**
     * Any entry identical to l is removed before adding, so registering the same listener twice
     * leaves one entry; a null listener is ignored.
     */
    public void addListener(ISignInterpretationSinkUIListener l) {
        if (l == null)
            return;
        IListener[] listeners = mListenerList.getAll();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] == l) {
                removeListener((ISignInterpretationSinkUIListener) listeners[i]);
            }
        }
        mListenerList.add(l);
    }

    public void removeListener(ISignInterpretationSinkUIListener l) {
        mListenerList.remove(l);
    }

    /**
     * Releases the native handle when the object is collected; with a zero handle nothing is
     * released.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mNativeHandle != 0) {
            nativeUninit(mNativeHandle);
        }
        super.finalize();
    }

    /**
     * Unlike getInstance, this path logs and calls ensureMainThread after nativeInit inside the
     * same try; if the handle is already non-zero it returns at once.
     */
    public void initialize() {
        ZMLog.i(TAG, "initialize");
        if (initialized())
            return;
        try {
            mNativeHandle = nativeInit();
            ZMLog.d(TAG, "init: ");
            ZmThreadUtils.ensureMainThread("init");
        } catch (Throwable e) {
            ZMLog.e(TAG, e, "init SignInterpretationSinkUI failed");
        }
    }
}
