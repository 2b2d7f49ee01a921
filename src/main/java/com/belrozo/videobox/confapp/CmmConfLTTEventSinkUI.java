/*
 * Singleton whose handler methods turn language transcription events into ConfEvent posts on
 * ConfEventBus. Each post uses a ConfEventKey with group 1 and a ZmConfNativeMsgType that names
 * the event. A native handle is obtained once by initialize and released in finalize when it is
 * non-zero. Each poster catches any Throwable and hands it to the thread's default
 * uncaught-exception handler rather than letting it reach the caller.
 */
package com.belrozo.videobox.confapp;

import com.belrozo.videobox.conference.model.message.ZmConfNativeMsgType;

import us.zoom.core.data.ListenerList;
import us.zoom.core.helper.ZMLog;
import us.zoom.proguard.LttMessageEvent;
import us.zoom.proguard.SpeakingLanguageEvent;
import us.zoom.proguard.ConfEventBus;
import us.zoom.proguard.ZmThreadUtils;
import us.zoom.proguard.ConfEvent;
import us.zoom.proguard.ConfEventKey;
import us.zoom.proguard.ZmIntStringUtil;

public class CmmConfLTTEventSinkUI {

  private static final String TAG = "CmmConfLTTEventSinkUI";

  /**
   * Created lazily; the synchronized getInstance keeps this to one instance across threads.
   */
  private static CmmConfLTTEventSinkUI instance = null;
  /**
   * Zero means not initialized; only initialize sets it.
   */
  private long mNativeHandle = 0L;

  private ListenerList mListenerList = new ListenerList();

  private CmmConfLTTEventSinkUI() {

  }

  public synchronized static CmmConfLTTEventSinkUI getInstance() {
    if (instance == null) {
      instance = new CmmConfLTTEventSinkUI();
    }
    return instance;
  }

  protected long getNativeHandle() {
    return mNativeHandle;
  }

  private boolean initialized() {
    return (mNativeHandle != 0);
  }

  @Override
  protected void finalize() throws Throwable {
    if (mNativeHandle != 0) {
      nativeUninit(mNativeHandle);
    }

    super.finalize();
  }

  private native long nativeInit();

  private native void nativeUninit(long handle);

  /**
   * Returns early once a handle is held. If nativeInit throws, the handle stays 0 and a later call
   * tries again.
   */
  public void initialize() {
    ZMLog.i(TAG, "initialize");
    if (initialized()) {
        return;
    }

    try {
        mNativeHandle = nativeInit();
        ZMLog.d(TAG, "init: ");
        ZmThreadUtils.checkThread("init");
    } catch (Throwable t) {
        ZMLog.e(TAG, t, "init CmmConfLTTEventSinkUI failed");
    }
  }

  /**
   * 检测到用户说的语种有误
   *
   * @param configuredLang  配置的语言
   * @param potentialLang   检测到的可能语言
   */
  public void onEventSpeakingLanguageIncorrect(int configuredLang, int potentialLang) {
    ZMLog.i(TAG, "onEventSpeakingLanguageIncorrect, configuredLang=%d,potentialLang=%d", configuredLang, potentialLang);
    try {
      SpeakingLanguageEvent event = new SpeakingLanguageEvent(configuredLang, potentialLang);
      ConfEventBus.getInstance().post(new ConfEvent(new ConfEventKey(1, ZmConfNativeMsgType.CC_MULTIPLE_LANGUAGE_SPEAKING_LANGUAGE_INCORRECT), event));
    } catch (Throwable e) {
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }
  }

  /**
   * 收到的文本信息
   *
   * @param data 序列化的 CCMessage
   * @param op   操作类型
   */
  public void onLTTTextMessageReceived(byte[] data, int op) {
    try {
      ConfAppProtos.CCMessage messageInfo = ConfAppProtos.CCMessage.parseFrom(data);
      LttMessageEvent event = new LttMessageEvent(op, messageInfo);
      ZMLog.i(TAG, "onLTTTextMessageReceived, content=%s,op=%d", messageInfo.getContent(), op);
      ConfEventBus.getInstance().post(new ConfEvent(new ConfEventKey(1, ZmConfNativeMsgType.CC_MULTIPLE_LANGUAGE_MESSAGE_RECEIVED), event));
    } catch (Throwable e) {
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }
  }

  /**
   * 会议口语语言已更新
   *
   * @param newLang 新语言
   * @param oldLang 旧语言
   */
  public void onMeetingSpeakingLanguageUpdated(int newLang, int oldLang) {
    ZMLog.i(TAG, "onMeetingSpeakingLanguageUpdated, newLang=%d,oldLang=%d", newLang, oldLang);
    try {
      ConfEventBus.getInstance().post(new ConfEvent(new ConfEventKey(1, ZmConfNativeMsgType.CC_MULTIPLE_LANGUAGE_TRANSCRIPTION_MEETING_SPEAKING_LANGUAGE_UPDATED)));
    } catch (Throwable e) {
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }
  }

  /**
   * 状态更新
   * @param lttTextStatus 文本状态
   */
  public void onStatusUpdated(int lttTextStatus) {
    ZMLog.i(TAG, ZmIntStringUtil.concat("onStatusUpdated, lttTextStatus = ", lttTextStatus));
    try {
      ConfEventBus.getInstance().post(new ConfEvent(new ConfEventKey(1, ZmConfNativeMsgType.CC_MULTIPLE_LANGUAGE_TRANSCRIPTION_STATUS_UPDATED), lttTextStatus));
    } catch (Throwable e) {
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }
  }

    /**
     * 订阅结果更新
     * @param lang    语言
     * @param src     来源
     * @param success 是否成功
     */
    public void sinkSub(int lang, int src, boolean success) {
        ZMLog.i(TAG, "sinkSub, lang=%d,src=%d,success=%b", lang, src, success);
    }
}
