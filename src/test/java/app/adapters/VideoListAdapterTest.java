/*
 * A Robolectric test of VideoListAdapter. It binds one BookEntity, checks that its title is shown,
 * and checks that tapping the row hands that same entity to the listener passed to the
 * constructor.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class VideoListAdapterTest {
    @Test
    public void aTappedVideoGoesToTheListener() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<BookEntity> videos = new ArrayList<>();
        BookEntity video = new BookEntity();
        video.setTitle("Newton's laws");
        videos.add(video);
        List<BookEntity> selected = new ArrayList<>();
        // The listener is the add method of a plain list, so each tap appends the tapped video to
        // selected.
        VideoListAdapter adapter = new VideoListAdapter(activity, videos, selected::add);
        VideoListAdapter.VideoViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Newton's laws", ((TextView) holder.itemView.findViewById(R.id.video_title)).getText().toString());
        holder.itemView.performClick();
        // The test checks identity, so the listener must get the bound instance itself, not a
        // copy.
        assertSame(video, selected.get(0));
    }
}
