// Stand-in for the meeting engine's outside file storage (native, not available): the channels
// whose files live in an outside storage, with each one's root folder and files, kept in memory; a
// channel is connected by the engine (connectChannel). Each request gets an id, and its answer
// comes through EmbeddedFileIntegrationUICallback on the main thread, as the engine's do.
package com.belrozo.videobox.ptapp.mm;

import android.os.Handler;
import android.os.Looper;

import com.belrozo.videobox.ptapp.EmbeddedFileIntegrationUICallback;
import com.belrozo.videobox.ptapp.PTAppProtos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class EmbeddedFileIntegrationMgr {
    private static final long RESOURCE_NOT_EXIST = 4044;
    private static final long FILE_NOT_FOUND = 30003;

    private final Map<String, String> roots = new HashMap<>();
    private final Map<String, Set<String>> files = new HashMap<>();
    private final Map<String, PTAppProtos.FileStorageRootNodeInfo> fetchedRoots = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger requests = new AtomicInteger();

    public EmbeddedFileIntegrationMgr(long a0) {}

    /** Puts the channel's files in an outside storage under the root folder rootNodeId. */
    public synchronized void connectChannel(String channelId, String rootNodeId, String... nodeIds) {
        roots.put(channelId, rootNodeId);
        files.put(channelId, new TreeSet<>(Arrays.asList(nodeIds)));
    }

    /** The files of the channel's storage, by name. */
    public synchronized List<String> getFiles(String channelId) {
        Set<String> channelFiles = files.get(channelId);
        return channelFiles == null ? new ArrayList<>() : new ArrayList<>(channelFiles);
    }

    public synchronized boolean isConnected(String channelId) { return roots.containsKey(channelId); }

    public void registerUICallback(Object a0) { }
    public int currentFileStorageType() { return 0; }
    public String getFileStorageSupportedTypes() { return null; }

    public String getRootNodeInfo(String channelId) {
        String requestId = "storage-" + requests.incrementAndGet();
        PTAppProtos.FileStorageGetRootNodeInfoResult.Builder result = PTAppProtos.FileStorageGetRootNodeInfoResult.newBuilder();
        synchronized (this) {
            String root = roots.get(channelId);
            if (root == null) {
                result.setBaseResult(base(requestId, RESOURCE_NOT_EXIST));
            } else {
                PTAppProtos.FileStorageRootNodeInfo info = PTAppProtos.FileStorageRootNodeInfo.newBuilder().setRootNodeId(root).build();
                fetchedRoots.put(channelId, info);
                result.setBaseResult(base(requestId, 0)).setRootNodeInfo(info);
            }
        }
        main.post(() -> EmbeddedFileIntegrationUICallback.getInstance().onGetRootNodeInfo(result.build()));
        return requestId;
    }

    /** The root folder fetched before, or null. */
    public synchronized PTAppProtos.FileStorageRootNodeInfo getRootNodeInfoFromCache(String channelId) { return fetchedRoots.get(channelId); }
    public String getShareInfo(PTAppProtos.FileStorageGetShareInfoParam a0) { return null; }
    public String getCorrectLink(String a0) { return a0; }

    public String deleteFile(PTAppProtos.FileStorageDeleteFileParam param) {
        String requestId = "storage-" + requests.incrementAndGet();
        boolean deleted;
        synchronized (this) {
            Set<String> channelFiles = files.get(param.getImChannelId());
            deleted = channelFiles != null && channelFiles.remove(param.getNodeId());
        }
        PTAppProtos.FileStorageBaseResult result = base(requestId, deleted ? 0 : FILE_NOT_FOUND);
        main.post(() -> EmbeddedFileIntegrationUICallback.getInstance().onFileStorageDeleteFileResult(result));
        return requestId;
    }

    private static PTAppProtos.FileStorageBaseResult base(String requestId, long retCode) {
        return PTAppProtos.FileStorageBaseResult.newBuilder().setReqId(requestId).setRetCode(retCode).build();
    }
}
