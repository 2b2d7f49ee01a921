package app.storage;

import android.content.Context;

import app.util.SessionManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text files in the app's private storage (folder "store"): the user's cached course list, the
 * library and offline book lists, stored book info and packages. A file that is missing or can't
 * be read reads as "".
 */
public final class FileStore {
    private FileStore() {
    }

    private static File file(String name, Context context) {
        File dir = new File(context.getFilesDir(), "store");
        dir.mkdirs();
        return new File(dir, name);
    }

    public static String read(String name, Context context) {
        File f = file(name, context);
        if (!f.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The number of bytes written, or -1 when the file couldn't be written. */
    public static long save(String name, Context context, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try {
            Files.write(file(name, context).toPath(), bytes);
            return bytes.length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean deleteEntry(String name, Context context) {
        return file(name, context).delete();
    }

    public static boolean deleteFile(String name, Context context) {
        return deleteEntry(name, context);
    }

    public static String readFile(String name, Context context) {
        return read(name, context);
    }

    public static String readBookData(String bookId, Context context) {
        return read(bookId, context);
    }

    /** The user's enrolled-course list as the server last gave it ({"data":{"data":[...]}}). */
    public static String readUserData(String userId, Context context) {
        return read(userId + "_courses", context);
    }

    public static long writeUserData(String userId, Context context, String text) {
        return save(userId + "_courses", context, text);
    }

    public static String readData(String userId, Context context) {
        return readUserData(userId, context);
    }

    public static long writeData(String userId, Context context, String text) {
        return writeUserData(userId, context, text);
    }

    /** Sets the progress of one course in the user's cached course list. */
    public static void updateCourseProgress(Context context, String userId, String courseId, int progress)
            throws JSONException {
        String stored = readUserData(userId, context);
        if (stored.isEmpty()) {
            return;
        }
        JSONObject json = new JSONObject(stored);
        JSONArray courses = json.getJSONObject("data").getJSONArray("data");
        for (int i = 0; i < courses.length(); i++) {
            if (courseId.equals(courses.getJSONObject(i).optString("_id"))) {
                courses.getJSONObject(i).put("progress", progress);
                writeUserData(userId, context, json.toString());
                return;
            }
        }
    }

    /** The Downloaded tab's list: the offline books a finished download saves (one store). */
    public static String readLibraryBooks(String userId, Context context) {
        return readOfflineBooks(userId, context);
    }

    public static long writeLibraryBooks(String userId, Context context, String text) {
        return saveOfflineBooks(userId, context, text);
    }

    public static String readSubjectBooks(String userId, Context context, String subject) {
        return read(userId + "_subject_" + subject, context);
    }

    public static String readOfflineBooks(String userId, Context context) {
        return read(userId + "_offline_books", context);
    }

    public static long saveOfflineBooks(String userId, Context context, String text) {
        return save(userId + "_offline_books", context, text);
    }

    /** The ids of the books downloaded under a user's folder of the download path. */
    public static ArrayList<String> listFiles(String path, Context context) {
        String base = SessionManager.getInstance(context).getDownloadBasePath("");
        File dir = new File(base.isEmpty() ? context.getFilesDir().getPath() : base, path);
        ArrayList<String> ids = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                ids.add(name.endsWith(".spk") ? name.substring(0, name.length() - 4) : name);
            }
        }
        return ids;
    }

    /** Forgets everything stored here (sign-out, switching organisation). */
    public static void clearStorage(Context context) {
        File[] files = new File(context.getFilesDir(), "store").listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static void clear(Context context) {
        clearStorage(context);
    }
}
