// Stand-in for the download library (not served): queues downloads, fetches each file over HTTP(S)
// on a pool of the configured size, retries failures, keeps its list in the app's files so queued
// downloads can be resumed at the next start, and reports each step to its listeners on the main
// thread.
package download;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {
    public static final Companion Companion = new Companion();

    public interface Callback<T> {
        void call(T result);
    }

    public static class Companion {
        private CustomFieldsIntent config;
        private DownloadManager2 instance;

        /** A new start of the app sets the settings: a manager made at an earlier start is closed, and the next one reads the saved list. */
        public synchronized void setDefaultConfig(CustomFieldsIntent config) {
            this.config = config;
            if (instance != null) instance.close();
        }

        public synchronized DownloadManager2 getDefaultInstance() {
            if (instance == null || instance.closed) {
                instance = new DownloadManager2(config);
            }
            return instance;
        }

        public DownloadManager2 getInstance() {
            return getDefaultInstance();
        }
    }

    private final CustomFieldsIntent config;
    private final File store;
    private final Map<Integer, DownloadItem> downloads = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService pool;
    private volatile boolean closed;

    private DownloadManager2(CustomFieldsIntent config) {
        this.config = config;
        this.store = new File(config.context.getFilesDir(), "downloads2.json");
        this.pool = Executors.newFixedThreadPool(Math.max(1, config.concurrentLimit));
        load();
    }

    public boolean isClosed() {
        return closed;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void close() {
        closed = true;
        pool.shutdown();
    }

    /** Calls back at once with every download this manager knows, finished ones included. */
    public void getDownloads(Callback<List<DownloadItem>> callback) {
        callback.call(new ArrayList<>(downloads.values()));
    }

    public void hasActiveDownloads(boolean includeQueued, Callback<Boolean> callback) {
        boolean active = false;
        for (DownloadItem item : new ArrayList<>(downloads.values())) {
            active |= item.status == DownloadStatus.DOWNLOADING || (includeQueued && item.status == DownloadStatus.QUEUED);
        }
        boolean result = active;
        main.post(() -> callback.call(result));
    }

    public void enqueue(DownloadRequest request, Callback<DownloadRequest> onQueued, Callback<DownloadError> onError) {
        if (request.url == null || request.url.isEmpty() || request.file == null || request.file.isEmpty()) {
            main.post(() -> onError.call(new DownloadError("missing url or file")));
            return;
        }
        DownloadItem item = new DownloadItem(request.getId(), request.url, request.file, request.tag, request.extras);
        downloads.put(item.id, item);
        save();
        main.post(() -> {
            onQueued.call(request);
            for (DownloadListener l : listeners) l.onAdded(item);
            for (DownloadListener l : listeners) l.onQueued(item, false);
        });
        start(item);
    }

    /** Starts a queued or paused download again, going on from the bytes already on disk. */
    public void resume(int id) {
        DownloadItem item = downloads.get(id);
        if (item == null || item.status == DownloadStatus.DOWNLOADING || item.status == DownloadStatus.COMPLETED) return;
        item.status = DownloadStatus.QUEUED;
        main.post(() -> {
            for (DownloadListener l : listeners) l.onResumed(item);
        });
        start(item);
    }

    public void cancelDownload(int id) {
        finish(id, DownloadStatus.CANCELLED, false);
    }

    public void remove(int id) {
        finish(id, DownloadStatus.REMOVED, false);
    }

    private void finish(int id, DownloadStatus status, boolean deleteFile) {
        DownloadItem item = downloads.remove(id);
        if (item == null) return;
        item.status = status;
        if (status == DownloadStatus.CANCELLED || deleteFile) new File(item.file).delete();
        save();
        main.post(() -> {
            for (DownloadListener l : listeners) {
                if (status == DownloadStatus.CANCELLED) l.onCancelled(item); else l.onRemoved(item);
            }
        });
    }

    private void start(DownloadItem item) {
        if (closed) return;
        pool.execute(() -> run(item));
    }

    private void run(DownloadItem item) {
        if (item.status != DownloadStatus.QUEUED || !downloads.containsKey(item.id)) return;
        item.status = DownloadStatus.DOWNLOADING;
        main.post(() -> {
            for (DownloadListener l : listeners) l.onStarted(item, Collections.singletonList(new DownloadBlock()), 1);
        });
        File file = new File(item.file);
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            long have = file.exists() ? file.length() : 0;
            HttpURLConnection connection = (HttpURLConnection) new URL(item.url).openConnection();
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code);
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLengthLong();
            item.downloaded = append ? have : 0;
            item.total = length < 0 ? -1 : item.downloaded + length;
            long started = System.currentTimeMillis();
            long lastReport = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (!downloads.containsKey(item.id) || closed) return;
                    out.write(buffer, 0, n);
                    item.downloaded += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        long speed = item.downloaded * 1000 / Math.max(1, now - started);
                        long eta = item.total > 0 && speed > 0 ? (item.total - item.downloaded) * 1000 / speed : -1;
                        main.post(() -> {
                            for (DownloadListener l : listeners) l.onProgress(item, eta, speed);
                        });
                    }
                }
            }
            if (item.total < 0) item.total = item.downloaded;
            item.status = DownloadStatus.COMPLETED;
            save();
            main.post(() -> {
                for (DownloadListener l : listeners) l.onCompleted(item);
            });
        } catch (IOException e) {
            if (!downloads.containsKey(item.id)) return;
            if (config.retryEnabled && ++item.attempts <= config.maxRetries && !closed) {
                item.status = DownloadStatus.QUEUED;
                start(item);
                return;
            }
            item.status = DownloadStatus.FAILED;
            save();
            main.post(() -> {
                for (DownloadListener l : listeners) l.onError(item, new DownloadError(e.toString()), e);
            });
        }
    }

    private void save() {
        JSONArray list = new JSONArray();
        try {
            synchronized (downloads) {
                for (DownloadItem item : downloads.values()) {
                    JSONObject o = new JSONObject();
                    o.put("id", item.id).put("url", item.url).put("file", item.file).put("tag", item.tag)
                            .put("extras", new JSONObject(item.extras)).put("status", item.status.name())
                            .put("downloaded", item.downloaded).put("total", item.total);
                    list.put(o);
                }
            }
            Files.write(store.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    private void load() {
        if (!store.exists()) return;
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Map<String, String> extras = new LinkedHashMap<>();
                JSONObject e = o.getJSONObject("extras");
                for (Iterator<String> keys = e.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.put(key, e.getString(key));
                }
                DownloadItem item = new DownloadItem(o.getInt("id"), o.getString("url"), o.getString("file"), o.optString("tag"), extras);
                DownloadStatus status = DownloadStatus.valueOf(o.getString("status"));
                // A download cut off by the end of the process waits to be resumed.
                item.status = status == DownloadStatus.DOWNLOADING ? DownloadStatus.PAUSED : status;
                item.downloaded = o.getLong("downloaded");
                item.total = o.getLong("total");
                downloads.put(item.id, item);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }
}
