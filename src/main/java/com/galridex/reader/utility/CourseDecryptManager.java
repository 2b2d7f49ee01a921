/*
 * Opens one offline course folder and turns its encrypted files and strings into plain text, file
 * paths, media URIs and WebView responses. The static factories build a manager for either a plain
 * directory or a document tree, and store it in activeInstance until release clears it. File reads
 * go through open, readAll and decryptBytes, and every cipher uses the one key derived in cipher.
 */
package com.galridex.reader.utility;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import androidx.documentfile.provider.DocumentFile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads an offline course as the server packs it, and the fields the server sends encrypted.
 * Encrypted data is AES/CBC/PKCS5 with a 16-byte IV in front; strings are that, Base64-encoded.
 * A course folder holds toc.enc (the course JSON) and one folder per item: meta.enc (the item's
 * JSON), its file (book.pdf or open_book.pdf, index.m3u8, &lt;itemId&gt;.mp4 or &lt;itemId&gt;.mp3) and the
 * encrypted resources its pages load, under their own names. The folder is a directory, or a
 * document tree (a course imported from an SD card).
 */
public class CourseDecryptManager {
    /**
     * cipher hashes this phrase with SHA-256 and keeps the first 16 bytes as the AES key. encrypt
     * and every decrypt share that key, so changing the phrase makes existing course files
     * unreadable.
     */
    private static final String KEY_PHRASE = "galridex-course-content";
    private static final String[] MEDIA = {"index.m3u8", ".mp4", ".mp3", ".m4a"};

    /** The manager of the course that was opened last, for screens that load its resources. */
    public static CourseDecryptManager activeInstance;

    /**
     * The factories set only one of directory and document, and document needs context to open
     * files through the content resolver. The no-argument constructor sets neither, so file reads
     * through open find nothing and return "", while the string encrypt and decrypt still work.
     */
    private final String courseId;
    private final File directory;
    private final Context context;
    private final DocumentFile document;

    public CourseDecryptManager() {
        this(null, null, null, null);
    }

    private CourseDecryptManager(String courseId, File directory, Context context, DocumentFile document) {
        this.courseId = courseId;
        this.directory = directory;
        this.context = context;
        this.document = document;
    }

    /**
     * Each factory call replaces activeInstance, so screens that read it see the course opened
     * last. forPath, fromPath and forDirectory are other names for this method.
     */
    public static CourseDecryptManager getInstance(String courseId, String path) {
        activeInstance = new CourseDecryptManager(courseId, new File(path), null, null);
        return activeInstance;
    }

    public static CourseDecryptManager forPath(String courseId, String path) {
        return getInstance(courseId, path);
    }

    public static CourseDecryptManager fromPath(String courseId, String path) {
        return getInstance(courseId, path);
    }

    public static CourseDecryptManager forDirectory(String courseId, String path) {
        return getInstance(courseId, path);
    }

    public static CourseDecryptManager forDocumentFile(Context context, String courseId, DocumentFile folder) {
        // Keeping the application context rather than the given one means that activeInstance does
        // not hold on to the caller's activity.
        activeInstance = new CourseDecryptManager(courseId, null, context.getApplicationContext(), folder);
        return activeInstance;
    }

    public static CourseDecryptManager forDocumentTree(Context context, String courseId, DocumentFile folder) {
        return forDocumentFile(context, courseId, folder);
    }

    public static CourseDecryptManager fromDocument(Context context, String courseId, DocumentFile folder) {
        return forDocumentFile(context, courseId, folder);
    }

    public static CourseDecryptManager forDocument(Context context, String courseId, DocumentFile folder) {
        return forDocumentFile(context, courseId, folder);
    }

    /** Forgets the open course when its screen closes. */
    public static void release(Activity activity) {
        activeInstance = null;
    }

    public String encrypt(String plain) {
        try {
            // A fresh random IV on each call makes the same text encrypt differently every time,
            // and decryptBytes reads the IV back from the first 16 bytes. Example: 5 bytes of text
            // pad to one 16-byte block, so the output is 32 bytes before Base64.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv);
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure surfaces as an unchecked IllegalStateException, whereas decrypt
            // returns "" when it fails.
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of an encrypted string, or "" when it can't be read; of an item this course folder holds, its JSON. */
    public String decrypt(String encrypted) {
        // DownloadHelper asks the folder it just unpacked a PDF's package into by the item's id
        if (directory != null && new File(directory, encrypted).isDirectory()) return getItemJson(encrypted);
        // Base64.DEFAULT also accepts the NO_WRAP output of encrypt. Bad Base64, input that is too
        // short and a wrong key all end in the catch and give "".
        try {
            return new String(decryptBytes(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A null itemId makes open look at the course root. A missing or unreadable toc.enc gives ""
     * rather than one of the declared exceptions.
     */
    public String decryptCourseToc(String courseId) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return readText(null, "toc.enc");
    }

    /**
     * Each item's metadata is meta.enc in the item's folder. getPdfInfo, getPdfMeta, getVideoMeta
     * and getProgramInfo all return this same JSON.
     */
    public String getItemJson(String itemId) {
        return readText(itemId, "meta.enc");
    }

    public String getPdfInfo(String itemId) {
        return getItemJson(itemId);
    }

    public String getPdfMeta(String itemId) {
        return getItemJson(itemId);
    }

    public String getVideoMeta(String itemId) {
        return getItemJson(itemId);
    }

    public String getProgramInfo(String itemId) {
        return getItemJson(itemId);
    }

    /** The PDF's password: "p" (encrypted) or galridex:resource/galridex:password; "" if neither. */
    public String getItemPassword(String itemId) {
        try {
            // A missing meta.enc makes getItemJson return "", which JSONObject rejects, so the
            // result is "". An item without galridex:resource also ends in the catch.
            JSONObject meta = new JSONObject(getItemJson(itemId));
            if (meta.has("p")) return decrypt(meta.getString("p"));
            return meta.getJSONObject("galridex:resource").optString("galridex:password");
        } catch (JSONException e) {
            return "";
        }
    }

    public boolean isDownloadAllowed(String itemId) {
        try {
            // optBoolean gives false when allowDownload is absent, and metadata that can't be read
            // also gives false.
            return new JSONObject(getItemJson(itemId)).optBoolean("allowDownload");
        } catch (JSONException e) {
            return false;
        }
    }

    /** The item's PDF: book.pdf, or open_book.pdf where the learner may keep it, as the contents download them; else &lt;itemId&gt;.pdf. */
    public String getPdfPath(String itemId) {
        for (String name : new String[]{"book.pdf", "open_book.pdf"}) {
            String path = location(itemId, name);
            // In a document tree, location returns "" for an absent file, so the test checks for
            // an empty string; on disk the file itself is checked. Example: with only
            // open_book.pdf present, book.pdf fails the test and the open_book.pdf path is
            // returned.
            if (document != null ? !path.isEmpty() : new File(path).exists()) return path;
        }
        return location(itemId, itemId + ".pdf");
    }

    public String getItemPath(String itemId) {
        return getPdfPath(itemId);
    }

    public Uri getVideoUri(String itemId) {
        return mediaUri(itemId);
    }

    public Uri getAudioUri(String itemId) {
        return mediaUri(itemId);
    }

    /** An item's resource (an image, a style sheet ...) for a WebView, decrypted. */
    public WebResourceResponse decryptResource(String url, String itemId, String fileName) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        InputStream in = open(itemId, fileName);
        if (in == null) return null;
        byte[] plain;
        try {
            plain = decryptBytes(readAll(in));
        } catch (javax.crypto.BadPaddingException | javax.crypto.IllegalBlockSizeException e) {
            throw new IOException(e);
        }
        // The MIME type comes from the extension of fileName, not from url. An unknown extension
        // falls back to application/octet-stream, and UTF-8 is declared for every type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", new ByteArrayInputStream(plain));
    }

    public WebResourceResponse getResourceResponse(String url, String itemId, String fileName) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        return decryptResource(url, itemId, fileName);
    }

    public WebResourceResponse getDecryptedResponse(String url, String itemId, String fileName) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        return decryptResource(url, itemId, fileName);
    }

    private Uri mediaUri(String itemId) {
        // When document is set, the document tree is searched before the directory listing. On
        // disk the first media name in list() order wins, and an item with none gives Uri.EMPTY
        // rather than null.
        String[] names = directory != null ? new File(directory, itemId).list() : null;
        if (document != null) {
            DocumentFile item = document.findFile(itemId);
            if (item != null) {
                for (DocumentFile f : item.listFiles()) {
                    if (isMedia(f.getName())) return f.getUri();
                }
            }
        }
        if (names != null) {
            for (String name : names) {
                if (isMedia(name)) return Uri.fromFile(new File(new File(directory, itemId), name));
            }
        }
        return Uri.EMPTY;
    }

    private static boolean isMedia(String name) {
        if (name == null) return false;
        for (String end : MEDIA) if (name.endsWith(end)) return true;
        return false;
    }

    /**
     * In a document tree this returns the file's content URI as text, or "" when the item folder
     * or file is missing. On disk it builds the path without checking that the file exists.
     */
    private String location(String itemId, String name) {
        if (document != null) {
            DocumentFile item = document.findFile(itemId);
            DocumentFile file = item == null ? null : item.findFile(name);
            return file == null ? "" : file.getUri().toString();
        }
        return new File(new File(directory, itemId), name).getPath();
    }

    private String readText(String itemId, String name) {
        try {
            InputStream in = open(itemId, name);
            if (in == null) return "";
            return new String(decryptBytes(readAll(in)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private InputStream open(String itemId, String name) throws IOException {
        if (document != null) {
            // A null itemId means the course root, as for toc.enc. A missing folder or file gives
            // null instead of throwing.
            DocumentFile folder = itemId == null ? document : document.findFile(itemId);
            DocumentFile file = folder == null ? null : folder.findFile(name);
            return file == null ? null : context.getContentResolver().openInputStream(file.getUri());
        }
        if (directory == null) return null;
        File file = itemId == null ? new File(directory, name) : new File(new File(directory, itemId), name);
        return file.exists() ? new FileInputStream(file) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read fails, so callers pass the stream
        // in and never close it.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static byte[] decryptBytes(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
        // The first 16 bytes are the IV and the rest is ciphertext, matching encrypt. Example: a
        // 48-byte file holds a 32-byte ciphertext of two blocks.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    private static Cipher cipher(int mode, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        // The key is rebuilt on every call: SHA-256 gives 32 bytes and the first 16 are kept,
        // which makes this AES-128.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
