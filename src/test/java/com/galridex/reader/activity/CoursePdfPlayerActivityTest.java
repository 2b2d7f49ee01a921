package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.kautilya.reader.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Accounts;
import backend.Backend;
import backend.Courses;
import testing.AtHome;
import testing.Buyer;

/** Job 4: a course PDF read and completed on the way to the next item, and a SCORM package opened in its player. */
public class CoursePdfPlayerActivityTest extends AtHome {
    private final List<Intent> opened = new ArrayList<>();

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                opened.add(intent);
            }
        }, new IntentFilter("OPEN_COURSE_ITEM"));
    }

    @Test
    public void aReadPdfIsCompletedOnTheWayToTheNextItem() throws Exception {
        File pdf = new File(home.getFilesDir(), "i4.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        // the course contents screen's openPdfPlayer intent, after the file was fetched
        Intent intent = new Intent(home, CoursePdfPlayerActivity.class);
        intent.putExtra("TITLE", "Motion in a line");
        intent.putExtra("ITEM_ID", "i4");
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("ALLOW_DOWNLOAD", true);
        intent.putExtra("ALLOW_WATER_MARK", false);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", false);
        intent.putExtra("PASS", "");
        intent.putExtra("PATH", pdf.getPath());
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("INDEX", "middle");
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ALLOW_DISCUSSION", true);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("BOOKMARK_SUPPORT", true);
        CoursePdfPlayerActivity reader = Robolectric.buildActivity(CoursePdfPlayerActivity.class, intent).setup().get();
        assertEquals("Motion in a line", reader.getSupportActionBar().getTitle().toString());
        TextView next = reader.findViewById(R.id.next_item_label);
        assertEquals(reader.getString(R.string.complete_and_continue), next.getText().toString());

        next.performClick();
        Courses courses = Backend.get().module(Courses.class);
        Buyer.waitFor("the PDF was never completed", () -> !opened.isEmpty()
                && courses.report(Backend.get().module(Accounts.class).user("u1"), "course-owned-1").toString().contains("true"));
        assertEquals("next", opened.get(0).getStringExtra("ACTION"));
        assertEquals("i4", opened.get(0).getStringExtra("CURRENT_ITEM_ID"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void scormContentOpensSignedInAndGoesBack() throws Exception {
        String url = "https://content.example/readerapi/courses/course-owned-1/scorms/sc1/render/index.html?apiVersion=2";
        // the course contents screen's intent for a SCORM item
        Intent intent = new Intent(home, ScormActivity.class);
        intent.putExtra("TITLE", "Forces, interactive");
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("URL", url);
        intent.putExtra("ITEM_ID", "sc1");
        intent.putExtra("COURSE_ID", "course-owned-1");
        intent.putExtra("COURSE_TYPE", "normal");
        intent.putExtra("INDEX", "middle");
        intent.putExtra("IS_SAMPLE", false);
        intent.putExtra("ALLOW_DISCUSSION", true);
        intent.putExtra("IS_COMPLETED", false);
        ScormActivity scorm = Robolectric.buildActivity(ScormActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) scorm.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("content.example").contains("userId=u1"));

        scorm.findViewById(R.id.prev_item_label).performClick();
        Buyer.waitFor("the SCORM player never went back", () -> !opened.isEmpty());
        assertEquals("prev", opened.get(0).getStringExtra("ACTION"));
        assertTrue(scorm.isFinishing());
    }
}
