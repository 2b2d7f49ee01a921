/*
 * Fetches remote files once into a local folder and returns their absolute path. The constructor
 * picks the folder, a sampleapp directory on mounted external storage or else the app cache, and
 * creates it. downloadFile then streams a URL through ApiClient into a file of the given name in
 * that folder. It skips the network whenever that file already exists.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;

import app.network.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class FileDownloader {
    private final File directory;

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public FileDownloader(Context context) {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            this.directory = new File(Environment.getExternalStorageDirectory(), "sampleapp");
        } else {
            this.directory = context.getCacheDir();
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Copies in 1 KB chunks until the end of input. Any exception ends the copy silently, and
     * neither stream is closed here.
     */
    public void copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = input.read(buffer, 0, 1024)) != -1) {
                output.write(buffer, 0, numRead);
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Returns the path whether or not a download took place or succeeded, so callers must check
     * that the file exists. A bad URL creates no file. An I/O failure while opening, copying or
     * closing deletes the partial file.
     */
    public String downloadFile(String fileName, String url) {

        File file = new File(directory, String.format("%s", fileName));

        if (!file.exists()) {
            InputStream input = null;
            FileOutputStream output = null;
            boolean failed = false;
            try {

                input = ApiClient.openStream(new URL(url));
                output = new FileOutputStream(file);
                Utility.copyFile(input, output);

            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        failed = true;
                    }
                }
            }
            if (failed) {
                file.delete();
            }
        }

        return file.getAbsolutePath();
    }

}
