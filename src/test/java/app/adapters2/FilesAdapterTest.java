/*
 * A Robolectric test of FilesAdapter with two assets, a picture and a document. Each row is
 * created and bound in turn, its picture and icon views are checked, and then it is tapped. The
 * started intents are collected, so the test can check which viewer each file opens and which link
 * the document passes on.
 */
package app.adapters2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.model.Asset;

import com.community.activities.ImagesActivity;
import com.community.activities.ResourceWebViewActivity;
import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testing.AppTestRunner;

/** A channel's recent files: pictures show as pictures, other files by their kind, and a tap opens the file's viewer. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class FilesAdapterTest {
    @Test
    public void tappingAFileOpensItsViewer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is set before any row is inflated, so rows are built with it.
        activity.setTheme(R.style.AppTheme);
        String base = "https://reader-servers.example/readerapi/community/files/";
        // The asset's second argument gives the file's kind: the first is an image and the second
        // a pdf. Both links share one base address, so only the file name differs.
        ArrayList<Asset> files = new ArrayList<>(List.of(
                new Asset("2024-03-02T11:30:00.000Z", "image", "f1", "board.png", base + "board.png", null, null, null, null, null),
                new Asset("2024-03-01T11:30:00.000Z", "pdf", "f2", "notes.pdf", base + "notes.pdf", null, null, null, null, null)));
        FilesAdapter adapter = new FilesAdapter(activity, files);
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // createViewHolder and bindViewHolder are the public RecyclerView entry points, and
            // they call the adapter's own create and bind methods.
            FilesAdapter.FileViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
            adapter.bindViewHolder(row, i);
            // An image row shows its picture and hides the kind icon; any other file does the
            // reverse.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.getBinding().ivImage.getVisibility());
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.getBinding().ivIcon.getVisibility());
            row.itemView.performClick();
            // getNextStartedActivity takes the latest started intent off Robolectric's record, so
            // each pass collects only its own tap.
            opened.add(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(ImagesActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(ResourceWebViewActivity.class.getName(), opened.get(1).getComponent().getClassName());
        // The document viewer gets the file's link under the RESOURCE_LINK extra.
        assertEquals(base + "notes.pdf", opened.get(1).getStringExtra("RESOURCE_LINK"));
    }
}
