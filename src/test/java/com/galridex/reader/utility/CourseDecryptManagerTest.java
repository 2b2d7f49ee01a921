/*
 * Checks that a course decrypt manager, built over a plain folder or a document tree, reads an
 * offline course's files. writeEncrypted encrypts with the manager itself, so the tests need no
 * fixed ciphertext. The tests lay out item folders (i1, i2, i4), then ask for the table of
 * contents, password, download flag, PDF path, video URI and a web resource. The last test checks
 * that unreadable or absent input comes back as an empty string, false or null rather than as an
 * exception.
 */
package com.galridex.reader.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceResponse;

import androidx.documentfile.provider.DocumentFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CourseDecryptManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void writeEncrypted(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // encrypt answers Base64 text, so it is decoded first and the file holds the raw encrypted
        // bytes.
        Files.write(file.toPath(), Base64.decode(new CourseDecryptManager().encrypt(text), Base64.DEFAULT));
    }

    @Test
    public void anOfflineCourseOpensFromItsFolder() throws Exception {
        File course = folder.newFolder("u1", "course-owned-1");
        writeEncrypted(new File(course, "toc.enc"), "{\"galridex:resource\":{\"galridex:title\":\"Physics\"}}");
        String password = new CourseDecryptManager().encrypt("s3cret");
        // The stored p is itself encrypted text, and getItemPassword is expected to answer it
        // decrypted as s3cret.
        writeEncrypted(new File(course, "i4/meta.enc"), "{\"p\":\"" + password + "\",\"allowDownload\":true}");
        writeEncrypted(new File(course, "i2/figure.png"), "png bytes");
        new File(course, "i1").mkdirs();
        // The video is written plain, since only its location is asked for.
        Files.write(new File(course, "i1/i1.mp4").toPath(), new byte[]{1, 2, 3});

        CourseDecryptManager manager = CourseDecryptManager.forPath("course-owned-1", course.getPath());
        assertTrue(manager.decryptCourseToc("course-owned-1").contains("Physics"));
        assertEquals("s3cret", manager.getItemPassword("i4"));
        assertTrue(manager.isDownloadAllowed("i4"));
        // No i4.pdf is written: for a plain folder the path is expected at item/item.pdf whether
        // or not the file exists.
        assertEquals(new File(course, "i4/i4.pdf").getPath(), manager.getPdfPath("i4"));
        assertTrue(manager.getVideoUri("i1").getPath().endsWith("i1/i1.mp4"));
        // The resource is looked up by item and file name, i2/figure.png, and comes back decrypted
        // as image/png.
        WebResourceResponse image = manager.decryptResource("https://content.example/x/figure.png", "i2", "figure.png");
        assertEquals("image/png", image.getMimeType());
        assertEquals("png bytes", new String(image.getData().readAllBytes(), StandardCharsets.UTF_8));
        // Building with forPath also makes the manager the active instance.
        assertEquals(manager, CourseDecryptManager.activeInstance);
    }

    @Test
    public void thePdfOfACourseImportedAsADocumentTreeIsFound() throws Exception {
        File course = folder.newFolder("sdcard", "course-owned-1");
        File pdf = new File(course, "i4/book.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));

        CourseDecryptManager manager = CourseDecryptManager.forDocumentFile(RuntimeEnvironment.getApplication(), "course-owned-1", DocumentFile.fromFile(course));
        // Here the item's PDF is named book.pdf, not i4.pdf, yet it is found and answered as a
        // file URI.
        assertEquals(Uri.fromFile(pdf).toString(), manager.getPdfPath("i4"));
    }

    @Test
    public void whatCantBeReadComesBackEmpty() throws Exception {
        CourseDecryptManager manager = CourseDecryptManager.forPath("c", folder.newFolder("empty").getPath());
        assertEquals("", manager.decrypt("not encrypted"));
        assertEquals("", manager.getItemJson("missing"));
        assertFalse(manager.isDownloadAllowed("missing"));
        assertEquals(null, manager.decryptResource("u", "missing", "a.css"));
    }
}
