/*
 * Keeps a per-course download ledger and manages the files behind it. The ledger is one JSON
 * string held by SessionManager. It maps keys of the form courseId-courseName to objects holding
 * download_id, status and sometimes recording_id. Every query method parses that string afresh,
 * and every mutating method writes the whole string back. downloadAndExtractCourse fetches a zip
 * over HTTPS, unpacks it through unzipEntry, records the download base path, deletes the zip and
 * hands the folder to CourseDecryptManager. Course files live under the download directory in
 * userId/courseId folders, which deleteDownload and markDownloadedItems work on, and further
 * helpers report free storage space.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.CourseDecryptManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {

    /**
     * Counts ledger entries whose status is DOWNLOADING, PROCESSING, QUEUED or PAUSED and returns
     * true as soon as a third one is seen. An empty ledger or a malformed string yields false. So
     * does an entry lacking status, because getString throws JSONException for a missing key and
     * the catch falls through to false.
     */
    public static boolean isDownloadQueueBusy(SessionManager sessionManager) {
        String json = sessionManager.getLiveClassDownloadJson();
        if (json.isEmpty()) return false;

        try {
            JSONObject downloads = new JSONObject(json);
            Iterator<String> keys = downloads.keys();
            int activeCount = 0;

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject entry = downloads.getJSONObject(key);
                String status = entry.getString("status");

                if (status.equals("DOWNLOADING") ||
                        status.equals("PROCESSING") ||
                        status.equals("QUEUED") ||
                        status.equals("PAUSED")) {
                    activeCount++;
                    if (activeCount >= 3) return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies input into the file in 1 KB chunks until read returns -1, truncating any existing
     * file. Only the output stream is closed here, so the caller still owns and must close input.
     */
    private static void writeStreamToFile(InputStream input, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Creates the folder with any missing parents. A path that already exists passes unchanged,
     * and a failed mkdirs becomes an unchecked RuntimeException that aborts the extraction in
     * progress.
     */
    private static void ensureDirectory(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Removes a course's files from downloadDirectory/userId/courseId. A subfolder named exactly
     * courseName is deleted recursively. Any other entry whose name merely contains courseName
     * goes through File.delete, which removes a directory only when it is empty. Null or empty
     * arguments return at once without touching the disk.
     */
    public static void deleteDownload(String courseId, String courseName,
                                      Context ctx) {
        if (courseId == null || courseId.isEmpty())
            return;
        if (courseName == null || courseName.isEmpty())
            return;

        ApplicationLevel mApplicationLevel = ApplicationLevel.getInstance();

        String baseDir = getDownloadDirectory(ctx);
        String folderPath = baseDir + "/"
                + mApplicationLevel.getUserId() + "/" + courseId;
        File rootDir = new File(folderPath);
        // isDirectory is false for a missing folder, so nothing is listed or deleted in that case.
        if (rootDir.isDirectory()) {
            for (File file : rootDir.listFiles()) {
                if (file.isDirectory() && file.getName().equals(courseName)) {
                    try {
                        // A failure is only logged, and the loop goes on with the remaining
                        // entries.
                        FileUtils.deleteDirectory(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (file.getName().contains(courseName))
                        file.delete();
                }
            }
        }
    }

    /**
     * Downloads the zip at downloadUrl to filePath, extracts it beside itself, deletes the archive
     * and returns what CourseDecryptManager.decrypt gives for courseId. Any exception along the
     * way is logged and leaves the result null. The stream and the connection are released in
     * finally on both paths.
     */
    public static String downloadAndExtractCourse(Context context, String downloadUrl, String filePath,String storageRoot, String courseId){
        String lastOpenedItemPath = null;
        InputStream in = null;
        HttpsURLConnection conn = null;

        try {
            conn = (HttpsURLConnection) new URL(downloadUrl).openConnection();
            // Only the connect phase is bounded, to 5 seconds; no read timeout is set on the
            // transfer.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            // Every certificate host check for this connection goes through verifyHostname instead
            // of the connection's default verifier.
            conn.setHostnameVerifier((hostname, session) -> verifyHostname(hostname, session));

            conn.connect();
            in = conn.getInputStream();

            File zipFile = new File(filePath);
            // The archive's folder: for /x/u/7/pkg.zip it is /x/u/7, created first so
            // FileOutputStream can open the zip there. A filePath without '/' makes substring
            // throw, and the catch turns that into a null result.
            String zipDirPath = filePath.substring(0, filePath.lastIndexOf("/"));
            File hlsDir = new File(zipDirPath);
            if (!hlsDir.exists()) hlsDir.mkdirs();

            writeStreamToFile(in, zipFile);

            try (ZipFile zip = new ZipFile(zipFile)) {
            // Entries are extracted into the zip's own folder, and that same path string is the
            // bound unzipEntry checks each entry against.
            File destination = new File(filePath.substring(0, filePath.lastIndexOf('/')));
            String canonicalDestinationPath = filePath.substring(0, filePath.lastIndexOf('/'));
            // Two more parent steps: with filePath /x/u/7/pkg.zip, targetPath is /x/u and
            // downloadBasePath is /x, which getDownloadDirectory returns from then on.
            String targetPath = canonicalDestinationPath.substring(0, canonicalDestinationPath.lastIndexOf('/'));
            String downloadBasePath = targetPath.substring(0, targetPath.lastIndexOf('/'));
            // Stored before extraction begins, so it stays set even if an entry later fails.
            SessionManager.getInstance(context).setDownloadBasePath(downloadBasePath, "");
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // One entry that falls outside the folder or fails to write throws and stops the
                // whole extraction; entries already written stay on disk.
                unzipEntry(zip, entry, destination, canonicalDestinationPath);
            }
            }
            // Runs only after every entry is extracted and after the try-with-resources has closed
            // the ZipFile.
            zipFile.delete();

            // Decryption works on the extracted folder; storageRoot is passed through unchanged.
            CourseDecryptManager nativeHandlerInstance = CourseDecryptManager.getInstance(storageRoot, filePath.substring(0, filePath.lastIndexOf('/')));
            lastOpenedItemPath = nativeHandlerInstance.decrypt(courseId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (conn != null) conn.disconnect();
        }

        return lastOpenedItemPath;
    }

    // Accepts only the known download host, and only if its certificate matches it.
    private static boolean verifyHostname(String hostname, SSLSession session) {
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        String downloadBaseUrl = "https://downloads.example/readerapi/";
        // The host test is a substring search in the fixed base URL text. A host that fails it
        // makes the TLS handshake fail without reaching the certificate check.
        if (downloadBaseUrl.contains(hostname))
            return hv.verify(hostname, session);
        return false;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Divides by 1024 in whole steps with truncation, up to GB, then inserts commas. For example,
     * 5,000,000 bytes becomes 4882 KB and then 4 MB, giving "4 MB". Values under 1024 bytes get no
     * unit, so 1000 becomes "1,000".
     */
    public static String formatBytes(long bytes) {
        String retStr = "";
        if (bytes >= 1024) {
            bytes = bytes / 1024;
            retStr = " KB";
            if (bytes >= 1024) {
                bytes = bytes / 1024;
                retStr = " MB";
            }
            if (bytes >= 1024) {
                bytes = bytes / 1024;
                retStr = " GB";
            }
        }
        final StringBuilder sb = new StringBuilder(Long.toString(bytes));
        // i starts three digits from the end and moves left, and i > 0 keeps a comma off the
        // front, so "1234567" becomes "1,234,567".
        for (int i = (sb.length() - 3); i > 0; i -= 3)
            sb.insert(i, ',');
        sb.append(retStr);
        return sb.toString();
    }

    /**
     * Free bytes on primary external storage, computed as available blocks times block size, both
     * held as long. Returns 0 when storage is not mounted.
     */
    public static long getAvailableStorageBytes() {
        if (!isExternalStorageMounted())
            return 0;
        File file = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Same figure as getAvailableStorageBytes, rendered by formatBytes. Returns an empty string
     * when storage is unmounted.
     */
    public static String getAvailableStorageText() {
        if (!isExternalStorageMounted())
            return "";
        File file = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatBytes(availableBlocks * blockSize);
    }

    /** Size in bytes above which a signed-out user's download folder is cleared (organisation setting, in MB). */
    public static long getStorageThreshold(SessionManager sessionManager) {
        // The 1024L factor makes the product long, so 5000 MB gives 5,242,880,000 without int
        // overflow. A missing setting gives 0.
        return sessionManager.getOrganisationInt("storageThreshold", 0) * 1024L * 1024L;
    }

    /**
     * Prefers the base path stored by downloadAndExtractCourse and falls back to the per-app
     * default when that path is null or empty.
     */
    public static String getDownloadDirectory(Context context) {
        String downloadPath = SessionManager.getInstance(context).getDownloadBasePath("");
        if (downloadPath == null || downloadPath.isEmpty())
            return getDefaultDownloadDirectory(context);
        return downloadPath;
    }

    /**
     * Returns download_id of the courseId-courseName entry. Returns -1 when the ledger is empty,
     * the key is absent, or the JSON or field cannot be read.
     */
    public static int getDownloadId(SessionManager sessionManager, String courseId, String courseName) {
        String json = sessionManager.getLiveClassDownloadJson();
        if (json.isEmpty()) return -1;

        try {
            JSONObject downloads = new JSONObject(json);
            String key = courseId + "-" + courseName;

            if (downloads.has(key)) {
                JSONObject entry = downloads.getJSONObject(key);
                return entry.getInt("download_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same lookup as getDownloadId, returning the status string instead. Returns NONE for an empty
     * ledger, an unknown key or unreadable JSON.
     */
    public static String getDownloadStatus(SessionManager sessionManager, String courseId, String courseName) {
        String json = sessionManager.getLiveClassDownloadJson();
        if (json.isEmpty()) return "NONE";

        try {
            JSONObject downloads = new JSONObject(json);
            String key = courseId + "-" + courseName;

            if (downloads.has(key)) {
                JSONObject entry = downloads.getJSONObject(key);
                return entry.getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "NONE";
    }

    /**
     * Counts every entry regardless of status; returns 0 on an empty or unparsable ledger.
     */
    public static int countDownloads(SessionManager sessionManager) {
        String json = sessionManager.getLiveClassDownloadJson();
        if (json.isEmpty()) return 0;

        try {
            JSONObject downloads = new JSONObject(json);
            int count = 0;
            Iterator<String> keys = downloads.keys();
            while (keys.hasNext()) {
                keys.next();
                count++;
            }
            return count;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the first app-specific external files directory when storage is mounted, and internal
     * files otherwise. The subfolder is Environment.DIRECTORY_DOWNLOADS, or .Download when the
     * session flags a new download path.
     */
    private static String getDefaultDownloadDirectory(Context context) {
        File externalStorage;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            externalStorage = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0];
        } else {
            externalStorage = context.getApplicationContext().getFilesDir();
        }
        String dir = externalStorage.getAbsolutePath();
        boolean changedPath = SessionManager.getInstance(context).isNewDownloadPath();
        String downloadFolder = Environment.DIRECTORY_DOWNLOADS;
        if (changedPath) {
            downloadFolder = ".Download";
        }
        return dir + File.separator + downloadFolder;
    }

    /**
     * Narrower than isDownloadQueueBusy: true only if some entry is DOWNLOADING or PROCESSING, so
     * queued or paused entries alone give false.
     */
    public static boolean hasDownloadsInProgress(SessionManager sessionManager) {
        String json = sessionManager.getLiveClassDownloadJson();
        if (json.isEmpty()) return false;

        try {
            JSONObject downloads = new JSONObject(json);
            Iterator<String> keys = downloads.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject entry = downloads.getJSONObject(key);
                String status = entry.getString("status");
                if (status.equals("DOWNLOADING") || status.equals("PROCESSING")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Imports coursetoc.json from downloadDirectory/userId/courseId, where each key is a content
     * id mapped to a status string. Each content id marked downloaded is written to the ledger as
     * DOWNLOADED under courseId-contentId with id -1.
     */
    public static void markDownloadedItems(Context context, String courseId) {
        String savePathFolder =  getDownloadDirectory(context) + "/"
                + ApplicationLevel.getInstance().getUserId()
                + "/" + courseId;
        File folderDir = new File(savePathFolder);
        if (folderDir.exists()) {
            File mUserDownload = new File(folderDir, "coursetoc.json");
            if (mUserDownload.exists()) {
                FileInputStream mFileinput = null;
                try {
                    mFileinput = new FileInputStream(mUserDownload);
                    byte[] mByte = IOUtils.toByteArray(mFileinput);
                    String mString2 = new String(mByte, StandardCharsets.UTF_8);
                    JSONObject jsonObj = new JSONObject(mString2);

                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String contentId = keys.next();
                        String status = jsonObj.getString(contentId);
                        if (status.equals("downloaded")) {
                            updateDownloadEntry(SessionManager.getInstance(context), courseId, contentId,
                                    "DOWNLOADED", -1);
                        }
                    }
                    // Deleted only after every key has been applied, so a read or parse failure
                    // leaves the file in place for the next call.
                    mUserDownload.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(mFileinput);
                }
            }
        }
    }

    /**
     * Even a missing key leads to a rewrite of the ledger. Once no keys remain, the stored string
     * becomes empty, which every reader here treats as having no downloads.
     */
    public static void removeDownloadEntry(SessionManager sessionManager, String courseId, String courseName) {
        String json = sessionManager.getLiveClassDownloadJson();
        if (json.isEmpty()) return;

        try {
            JSONObject downloads = new JSONObject(json);
            String key = courseId + "-" + courseName;

            if (downloads.has(key)) {
                downloads.remove(key);
            }

            if (!downloads.keys().hasNext()) {
                sessionManager.setLiveClassDownloadJson("");
            } else {
                sessionManager.setLiveClassDownloadJson(downloads.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only: if the key already exists, its entry and status are left untouched and nothing
     * is written back. updateDownloadEntry is the method that changes an existing entry.
     */
    public static void addDownloadEntry(SessionManager sessionManager, String courseId,
                                        String courseName, String status, int downloadId) {
        String json = sessionManager.getLiveClassDownloadJson();
        try {
            JSONObject downloads = json.isEmpty() ? new JSONObject() : new JSONObject(json);

            String key = courseId + "-" + courseName;
            if (!downloads.has(key)) {
                JSONObject entry = new JSONObject();
                entry.put("download_id", downloadId);
                entry.put("status", status);
                downloads.put(key, entry);
                sessionManager.setLiveClassDownloadJson(downloads.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Appending the separator keeps
     * a sibling such as /d/course2 from passing for base /d/course, while the base itself is
     * allowed.
     */
    private static boolean isWithinDirectory(File file, String basePath) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    // Rejects entries that would be written outside the target folder.
    public static void unzipEntry(ZipFile zipfile, ZipEntry entry,
                                  File outputDir, String packageCanonicalPath) throws IOException {
        // Directory entries pass the same bounds check as files and are then only created.
        if (entry.isDirectory()) {
            File outputSubDir = new File(outputDir, entry.getName());
            if (!isWithinDirectory(outputSubDir, packageCanonicalPath)) {
                throw new SecurityException(
                        "security exception while unzipping");
            }
            ensureDirectory(outputSubDir);
            return;
        }
        // A name such as ../x resolves outside outputDir and fails the check before any file is
        // opened.
        File outputFile = new File(outputDir, entry.getName());
        if (!isWithinDirectory(outputFile, packageCanonicalPath)) {
            throw new SecurityException(
                    "security exception while unzipping");
        }
        // A file entry can arrive before its directory entry, or without one, so the parent
        // folders are created here.
        if (!outputFile.getParentFile().exists()) {
            ensureDirectory(outputFile.getParentFile());
        }

        try (BufferedInputStream inputStream = new BufferedInputStream(
                zipfile.getInputStream(entry));
             BufferedOutputStream outputStream = new BufferedOutputStream(
                new FileOutputStream(outputFile))) {

            Utility.copyFile(inputStream, outputStream);
        }
    }

    /**
     * Creates the entry if it is missing; otherwise overwrites download_id and status in place
     * while keeping other fields such as recording_id. The whole ledger is then written back.
     */
    public static void updateDownloadEntry(SessionManager sessionManager, String courseId,
                                           String courseName, String status, int downloadId) {
        String json = sessionManager.getLiveClassDownloadJson();
        try {
            JSONObject downloads = json.isEmpty() ? new JSONObject() : new JSONObject(json);
            String key = courseId + "-" + courseName;

            JSONObject entry;
            if (downloads.has(key)) {
                entry = downloads.getJSONObject(key);
            } else {
                entry = new JSONObject();
            }

            entry.put("download_id", downloadId);
            entry.put("status", status);
            downloads.put(key, entry);

            sessionManager.setLiveClassDownloadJson(downloads.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only attaches recording_id to an existing entry; for an unknown key or an empty ledger,
     * nothing is stored.
     */
    public static void updateRecordingId(SessionManager sessionManager, String courseId, String courseName, String recordingId) {
        String json = sessionManager.getLiveClassDownloadJson();
        try {
            JSONObject downloads = json.isEmpty() ? new JSONObject() : new JSONObject(json);
            String key = courseId + "-" + courseName;

            if (downloads.has(key)) {
                JSONObject entry = downloads.getJSONObject(key);
                entry.put("recording_id", recordingId);
                downloads.put(key, entry);
                sessionManager.setLiveClassDownloadJson(downloads.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
