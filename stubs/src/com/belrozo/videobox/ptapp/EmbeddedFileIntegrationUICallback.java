// Stand-in for the meeting engine's file-storage callback hub (native, not available): listeners
// register here for the answers to file-storage requests, which the file-storage manager hands in.
package com.belrozo.videobox.ptapp;

import java.util.concurrent.CopyOnWriteArrayList;

public class EmbeddedFileIntegrationUICallback {
    private static final EmbeddedFileIntegrationUICallback INSTANCE = new EmbeddedFileIntegrationUICallback();

    private final CopyOnWriteArrayList<IEmbeddedFileIntegrationUICallbackListener> listeners = new CopyOnWriteArrayList<>();

    public static EmbeddedFileIntegrationUICallback getInstance() { return INSTANCE; }

    public void addListener(IEmbeddedFileIntegrationUICallbackListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(IEmbeddedFileIntegrationUICallbackListener listener) { listeners.remove(listener); }

    public void onGetRootNodeInfo(PTAppProtos.FileStorageGetRootNodeInfoResult result) {
        for (IEmbeddedFileIntegrationUICallbackListener listener : listeners) listener.onGetRootNodeInfo(result);
    }

    public void onFileStorageDeleteFileResult(PTAppProtos.FileStorageBaseResult result) {
        for (IEmbeddedFileIntegrationUICallbackListener listener : listeners) listener.onFileStorageDeleteFileResult(result);
    }

    public interface IEmbeddedFileIntegrationUICallbackListener {
        void onFileStorageSupportedTypeResult(PTAppProtos.FileStorageSupportedTypeResult result);
        void onGetRootNodeInfo(PTAppProtos.FileStorageGetRootNodeInfoResult result);
        void onGetShareInfo(PTAppProtos.FileStorageGetShareInfoResult result);
        void onFileStorageDeleteFileResult(PTAppProtos.FileStorageBaseResult result);
        void onAuthResult(PTAppProtos.FileStorageAuthResult result);
    }

    public static class SimpleEmbeddedFileIntegrationUICallbackListener implements IEmbeddedFileIntegrationUICallbackListener {
        @Override public void onFileStorageSupportedTypeResult(PTAppProtos.FileStorageSupportedTypeResult result) { }
        @Override public void onGetRootNodeInfo(PTAppProtos.FileStorageGetRootNodeInfoResult result) { }
        @Override public void onGetShareInfo(PTAppProtos.FileStorageGetShareInfoResult result) { }
        @Override public void onFileStorageDeleteFileResult(PTAppProtos.FileStorageBaseResult result) { }
        @Override public void onAuthResult(PTAppProtos.FileStorageAuthResult result) { }
    }
}
