/*
 * Tests the course contents screen and the players it opens, against a test backend that is reset
 * before each test with a downloads-per-course limit of 2 for the organisation. open, rows and row
 * are package-visible helpers that other tests in this package call. open builds the screen with
 * the extras the course list passes, rows waits until the list has children, and row lays the list
 * out and finds a row by exact title. The tests tap rows and check the screen each starts, the
 * library's progress after completion, a sample's limits, video and PDF downloads through
 * DownloadService, and the first-visit guide. The downloads include one left queued across a
 * restart.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.storage.FileStore;
import app.util.DownloadHelper;
import app.util.SessionManager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.reciever.DownloadService;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import download.DownloadManager2;
import download.DownloadRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Orders;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Screens;
import testing.Start;

/** A course's table of contents: its sections and items, and each item opening its player. */
@RunWith(AppTestRunner.class)
public class CourseTocActivity2Test {
    @Before
    public void signIn() throws Exception {
        Backend.get().reset();
        // the devices a course may be downloaded on (requested for org1's seed of part/start)
        Backend.get().module(Organisation.class).set("org1", "downloadsPerCourse", "2");
        Screens.signIn("asha@example.com", "asha-pass1");
    }

    @Test
    public void contentsListSectionsAndItemsOpenTheirPlayers() throws Exception {
        CourseTocActivity2 toc = open("course-owned-1", "Foundations of Physics");
        RecyclerView list = rows(toc);
        // Section rows and item rows are both found, since row lays the list out 3000 pixels tall
        // on each call.
        assertNotNull(row(list, "Getting started"));
        assertNotNull(row(list, "Motion"));
        assertNotNull(row(list, "Welcome to the course"));

        row(list, "Units and measures").findViewById(R.id.title_container).performClick();
        // An article item opens WebviewActivity with the item and course ids in its extras.
        Intent article = Screens.nextScreen(toc, WebviewActivity.class);
        assertEquals("i2", article.getStringExtra("ITEM_ID"));
        assertEquals("course-owned-1", article.getStringExtra("COURSE_ID"));
        WebView articlePage = Screens.open(article).findViewById(R.id.webview);
        Screens.waitFor("the article never showed", () -> shadowOf(articlePage).getLastLoadDataWithBaseURL() != null);
        // The article body is loaded as data with a base URL, not by address, so the loaded data
        // is searched for the paragraph.
        assertTrue(shadowOf(articlePage).getLastLoadDataWithBaseURL().data.contains("<p>Every quantity has a unit.</p>"));

        // Taps within a second of the last are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without the idle above, this tap would be ignored as too soon after the article's, and
        // nextScreen would find nothing.
        row(list, "Formula sheet").findViewById(R.id.title_container).performClick();
        Intent file = Screens.nextScreen(toc);
        // A file item opens CourseFileDownloaderActivity, whose description is also loaded as
        // data.
        assertEquals(CourseFileDownloaderActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("i3", file.getStringExtra("ITEM_ID"));
        Activity fileScreen = Screens.open(file);
        WebView description = fileScreen.findViewById(R.id.description_webview);
        Screens.waitFor("the file's description never showed", () -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>The formulas of the first chapter.</p>", shadowOf(description).getLastLoadDataWithBaseURL().data);
        // Download opens the file's address in the browser; the file is served there
        fileScreen.findViewById(R.id.download_button).performClick();
        // The download button starts an intent whose data is the file's URL, which is then fetched
        // for real.
        String download = shadowOf(fileScreen).getNextStartedActivity().getDataString();
        try (InputStream served = new URL(download).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the %PDF header can be checked on binary
            // data.
            assertTrue(download, new String(served.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }

        // a video with no upload link streams: its player is prepared on the stream's playlist
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, "Welcome to the course").findViewById(R.id.title_container).performClick();
        // The video's intent data is the stream playlist under the course and item path, ending in
        // index.m3u8.
        Intent video = Screens.nextScreen(toc, ExoPlayerActivity.class);
        assertTrue(video.getDataString(), video.getData().getPath().endsWith("/courses/course-owned-1/videos/i1/index.m3u8"));
        Player player = ((StyledPlayerView) Screens.open(video).findViewById(R.id.player_view)).getPlayer();
        // the playlist gives the video's length (the seed's 2.5 minutes)
        Screens.waitFor("the stream's playlist never loaded", () -> player.getDuration() == 150_000);
    }

    @Test
    public void aDownloadedCoursesFormLoadsTheImagesOfItsPage() {
        // as the contents of a downloaded course open its form item
        Intent form = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("TITLE", "Feedback").putExtra("IS_DOWNLOADED", true).putExtra("URL", "").putExtra("ITEM_ID", "f1")
                .putExtra("ITEM_TYPE", "form").putExtra("COURSE_ID", "course-owned-1").putExtra("COURSE_TYPE", "normal").putExtra("INDEX", "")
                .putExtra("IS_SAMPLE", false).putExtra("ALLOW_DISCUSSION", true).putExtra("IS_COMPLETED", false);
        WebView page = Screens.open(form).findViewById(R.id.webview);
        // the form's page asks for an image of the content host, which the web view then loads itself
        assertNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page,
                "https://content.example/readerapi/courses/course-owned-1/activities/f1/images/scale.png"));
    }

    @Test
    public void theLibraryShowsTheProgressOfAnItemCompletedInTheContents() throws Exception {
        ActivityController<HomeActivity> library = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("GO_TO_TAB", "LIBRARY")).setup();
        // courseProgress gives -1 until a course is listed, so waiting for 0 both waits for the
        // list and checks that nothing is complete yet.
        Screens.waitFor("the library never listed the course", () -> courseProgress(library.get()) == 0);

        // the learner opens the course from the library, completes its file item and comes back
        library.pause().stop();
        CourseTocActivity2 toc = open("course-owned-1", "Foundations of Physics");
        row(rows(toc), "Formula sheet").findViewById(R.id.title_container).performClick();
        Activity file = Screens.open(Screens.nextScreen(toc, CourseFileDownloaderActivity.class));
        file.findViewById(R.id.next_item_label).performClick();
        // Completion is seen in the user data file the contents write. One item of seven is 100/7,
        // about 14.3, stored as 14.
        Screens.waitFor("the item was never completed", () -> FileStore.readUserData("u1", toc).contains("\"progress\":14"));
        library.restart().resume();
        // The library must read the new value when it resumes instead of keeping the 0 it showed
        // before.
        Screens.waitFor("the library kept the old progress", () -> courseProgress(library.get()) == 14);
    }

    @Test
    public void theProgressOfAnItemCompletedAfterAReloadCountsEachItemOnce() throws Exception {
        // the library keeps the course list that the contents write the progress to
        HomeActivity library = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("GO_TO_TAB", "LIBRARY")).setup().get();
        Screens.waitFor("the library never listed the course", () -> courseProgress(library) == 0);

        // another screen asks for a reload, which runs when the contents come back
        ActivityController<CourseTocActivity2> contents = Robolectric.buildActivity(CourseTocActivity2.class, intent("course-owned-1", "Foundations of Physics")).setup();
        CourseTocActivity2 toc = contents.get();
        rows(toc);
        // resumeReload is a static flag, set here as another screen would set it, so the pause and
        // resume that follow make the contents reload.
        CourseTocActivity2.resumeReload = true;
        contents.pause().resume();
        View loading = toc.findViewById(R.id.store_progress_bar);
        // The progress bar going away marks the end of the reload.
        Screens.waitFor("the contents never reloaded", () -> loading.getVisibility() == View.GONE);

        row(rows(toc), "Formula sheet").findViewById(R.id.title_container).performClick();
        Activity file = Screens.open(Screens.nextScreen(toc, CourseFileDownloaderActivity.class));
        file.findViewById(R.id.next_item_label).performClick();
        // Waiting for the 0 to change avoids reading the file before the write. The assert below
        // then requires 14, where counting the item twice would give 2/7, about 28.
        Screens.waitFor("the item was never completed", () -> !FileStore.readUserData("u1", toc).contains("\"progress\":0,"));
        // one of the course's seven items
        assertTrue(FileStore.readUserData("u1", toc), FileStore.readUserData("u1", toc).contains("\"progress\":14,"));
    }

    /** The progress bar of the library's first course (Foundations of Physics), or -1 while none shows. */
    private static int courseProgress(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.course_items_list);
        // -1 stands for no list, no adapter or no rows yet.
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return -1;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The list is laid out at 480 by 800 so that position 0 has a view holder whose progress
        // bar can be read.
        return ((LinearProgressIndicator) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.course_progress_bar)).getProgress();
    }

    @Test
    public void aSampleOpensOnlyItsSampleItems() throws Exception {
        // As the store's BookListAdapter opens a course's sample.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseTocActivity2.class)
                .putExtra("IS_DOWNLOADED", false).putExtra("TITLE", "Foundations of Physics").putExtra("COURSE_ID", "course-owned-1")
                .putExtra("COURSE_TYPE", "normal").putExtra("IS_SAMPLE", true).putExtra("SAMPLE_SECTIONS", "[\"i1\"]");
        CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, intent).setup().get();
        RecyclerView list = rows(toc);
        row(list, "Units and measures").findViewById(R.id.title_container).performClick();
        // SAMPLE_SECTIONS lists only i1, so tapping another item shows this toast and starts no
        // screen.
        assertEquals("No preview is available for this item.", ShadowToast.getTextOfLatestToast().toString());
        assertNull(Screens.startedScreen(toc));

        // The one-second idle keeps the next tap from being ignored as too close to the last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, "Welcome to the course").findViewById(R.id.title_container).performClick();
        assertEquals("i1", Screens.nextScreen(toc).getStringExtra("ITEM_ID"));
    }

    @Test
    public void aVideoIsDownloadedForOfflineUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and given the start intent that the row's download icon produced.
        Robolectric.buildService(DownloadService.class, download("Forces at rest")).create().startCommand(0, 1);

        SessionManager session = SessionManager.getInstance(app);
        // The status is read from the session per course and item, and the file is expected under
        // user, course and item folders.
        Screens.waitFor("the video never downloaded", () -> "DOWNLOADED".equals(DownloadHelper.getDownloadStatus(session, "mechanics101", "m1")));
        File video = new File(DownloadHelper.getDownloadDirectory(app) + "/u1/mechanics101/m1/m1.mp4");
        assertTrue(video.exists());

        // opened online again, the contents keep a copy; offline they open from it, and the video plays from the device
        rows(open("mechanics101", "Mechanics offline"));
        // With no active network, the next open runs offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CourseTocActivity2 offline = open("mechanics101", "Mechanics offline");
        row(rows(offline), "Forces at rest").findViewById(R.id.title_container).performClick();
        Intent player = Screens.nextScreen(offline, ExoPlayerActivity.class);
        // The player gets a file URI for the downloaded video instead of the stream, plus a flag
        // marking the item as downloaded.
        assertEquals(Uri.fromFile(video), player.getData());
        assertTrue(player.getBooleanExtra("IS_ITEM_DOWNLOADED", false));
    }

    @Test
    public void aPdfLeftQueuedWhenTheAppEndedIsDownloadedAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent download = download("Forces worksheet");
        // the app ended with the download in the download library's queue, as DownloadService queues it, before it was fetched
        DownloadManager2 library = DownloadManager2.Companion.getDefaultInstance();
        library.close();
        DownloadRequest left = new DownloadRequest(download.getStringExtra("DOWNLOAD_URL"), download.getStringExtra("COURSE_PATH"));
        // The tag follows the service's course-item key, tying the queued entry to course
        // mechanics101 and item m2.
        left.setTag("mechanics101-m2");
        left.setExtras(Map.of("TITLE", "Forces worksheet", "ITEM_TYPE", download.getStringExtra("ITEM_TYPE"), "ALLOW_DISCUSSION", "false", "RECORDING_ID", "", "QUALITY", ""));
        // The callbacks do nothing, since only the entry left in the queue matters.
        library.enqueue(left, queued -> { }, error -> { });

        // After the restart the app starts DownloadService again, and running that started intent
        // resumes the queued download.
        Start.restart();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        SessionManager session = SessionManager.getInstance(app);
        Screens.waitFor("the PDF never downloaded", () -> "DOWNLOADED".equals(DownloadHelper.getDownloadStatus(session, "mechanics101", "m2")));
        File pdf = new File(DownloadHelper.getDownloadDirectory(app) + "/u1/mechanics101/m2/open_book.pdf");
        // The file is read as text only to check its %PDF start.
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
        // the notification of the finished download opens the PDF's player on that file
        Intent open = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> n.contentIntent != null).map(n -> shadowOf(n.contentIntent).getSavedIntent())
                .filter(i -> CoursePdfPlayerActivity.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // The finished download's notification must open the PDF player on the downloaded file's
        // path.
        assertEquals(pdf.getPath(), open.getStringExtra("PATH"));
    }

    @Test
    public void theCourseGuideShowsOnTheFirstVisitOnly() throws Exception {
        CourseTocActivity2 toc = open("course-owned-1", "Foundations of Physics");
        Intent shown = Screens.nextScreen(toc);
        // On the first visit, the contents start the guide before anything else.
        assertEquals(CourseGuideActivity.class.getName(), shown.getComponent().getClassName());
        CourseGuideActivity guide = (CourseGuideActivity) Screens.open(shown);
        guide.findViewById(R.id.course_guide_got_it_button_1).performClick();
        // The first button flips to the guide's second page, index 1, and the second button closes
        // the guide.
        assertEquals(1, ((ViewFlipper) guide.findViewById(R.id.course_guide_flipper)).getDisplayedChild());
        guide.findViewById(R.id.course_guide_got_it_button_2).performClick();
        assertTrue(guide.isFinishing());

        rows(open("course-owned-1", "Foundations of Physics"));
        // Once the guide has been seen, opening the contents again starts no further screen.
        assertNull(Screens.startedScreen(toc));
    }

    /** Taps the download icon of a row of the downloadable course and returns the download it starts; the learner then leaves the contents. */
    private static Intent download(String title) throws InterruptedException {
        // the download service keys its work by "<course>-<item>", so a downloadable course has an id without dashes, as the server's are
        Backend.get().module(Orders.class).enrol("u1", "mechanics101", "course", "TEST3");
        Application app = RuntimeEnvironment.getApplication();
        // The write permission is granted before the tap, so the download can start without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CourseTocActivity2> contents = Robolectric.buildActivity(CourseTocActivity2.class, intent("mechanics101", "Mechanics offline")).setup();
        row(rows(contents.get()), title).findViewById(R.id.download_course_imageview).performClick();
        Intent[] download = new Intent[1];
        // The assignment inside the condition keeps the started service intent so that it can be
        // returned.
        Screens.waitFor("no download started", () -> (download[0] = shadowOf(app).getNextStartedService()) != null);
        // the learner leaves the contents (whose row animates its progress) while the download goes on
        contents.pause().stop().destroy();
        return download[0];
    }

    static CourseTocActivity2 open(String courseId, String title) {
        // setup runs the screen to resumed; callers then use rows to wait for its content.
        return Robolectric.buildActivity(CourseTocActivity2.class, intent(courseId, title)).setup().get();
    }

    private static Intent intent(String courseId, String title) {
        // As MyCoursesFragment.openCourseToc builds it.
        return new Intent(RuntimeEnvironment.getApplication(), CourseTocActivity2.class)
                .putExtra("IS_DOWNLOADED", false).putExtra("IS_ITEM_DOWNLOADABLE", true).putExtra("TITLE", title)
                .putExtra("COURSE_ID", courseId).putExtra("COURSE_TYPE", "normal").putExtra("IS_SAMPLE", false)
                .putExtra("VALIDITY_TYPE", "date");
    }

    static RecyclerView rows(CourseTocActivity2 toc) throws InterruptedException {
        Screens.waitFor("the contents never showed", () -> {
            RecyclerView list = toc.findViewById(R.id.course_item_list);
            // The check requires children, not just an adapter, so rows are bound before any
            // lookup.
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        return toc.findViewById(R.id.course_item_list);
    }

    /** The shown row whose title is the given one, or null. */
    static View row(RecyclerView list, String title) {
        // Rows lying below the 3000 pixels of this layout get no view and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.course_toc_title);
            // contentEquals matches the whole title exactly, so a title that merely contains the
            // text does not match.
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
