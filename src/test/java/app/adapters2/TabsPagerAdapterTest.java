/*
 * A Robolectric test of TabsPagerAdapter. Its reaction map has an "All" page and one page per
 * emoji, each keyed as name^^^code. The test checks that each emoji page's title gives the emoji
 * and its count. It then opens the All page and expects one row per emoji, each listing everyone
 * who reacted with it.
 */
package app.adapters2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat.model.Mention;
import app.chat.model.Reaction;

import com.galridex.kautilya.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import testing.AppTestRunner;

/** Who reacted to a message: the reactions sheet's pages, as MessageSheetFragment fills them. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class TabsPagerAdapterTest {

    /**
     * Builds a reaction by one named user, with the emoji's name and its hex code.
     */
    private static Reaction reaction(String name, String emoji, String code) {
        Mention user = new Mention();
        user.setName(name);
        Reaction r = new Reaction();
        r.setEmojiName(emoji);
        r.setUnicode(code);
        r.setUser(user);
        return r;
    }

    @Test
    public void allPageListsEachEmojiWithEveryoneWhoUsedIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ArrayList<Reaction> all = new ArrayList<>(List.of(reaction("Asha Rao", "thumbsup", "1f44d"),
                reaction("Ravi Menon", "thumbsup", "1f44d"), reaction("Meera Das", "fire", "1f525")));
        HashMap<String, ArrayList<Reaction>> pages = new HashMap<>();
        pages.put("All", all);
        // Each emoji page is keyed as its name, "^^^", then its code, and holds only that emoji's
        // reactions: two for the first emoji and one for the second.
        pages.put("thumbsup^^^1f44d", new ArrayList<>(all.subList(0, 2)));
        pages.put("fire^^^1f525", new ArrayList<>(all.subList(2, 3)));

        // The pager needs an id and a place in the activity's layout before the fragment manager
        // can add page fragments to it.
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.view_pager);
        activity.setContentView(pager);
        TabsPagerAdapter adapter = new TabsPagerAdapter(activity.getSupportFragmentManager());
        adapter.setReactions(pages);
        pager.setAdapter(adapter);
        int allPage = -1;
        // A HashMap sets the page order, so the All page is found by its title rather than by its
        // index.
        for (int i = 0; i < adapter.getCount(); i++) {
            String title = adapter.getPageTitle(i);
            if (title.equals("All")) allPage = i;
            else assertEquals(title.startsWith("\uD83D\uDC4D") ? "\uD83D\uDC4D 2" : "\uD83D\uDD25 1", title);
        }
        pager.setCurrentItem(allPage);
        // Idling the main looper lets the pending fragment transaction run, so the All page's view
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        // The page fragment was already added to the pager, so this lookup returns it and its
        // view.
        Fragment page = (Fragment) adapter.instantiateItem(pager, allPage);
        RecyclerView list = page.requireView().findViewById(R.id.rv_members);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Three reactions with two distinct emojis make two rows on the All page.
        assertEquals(2, rows.getItemCount());
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(activity), 0);
            rows.bindViewHolder(row, i);
            // Each row gives the emoji and the comma-separated names of everyone who used it.
            seen.add(((TextView) row.itemView.findViewById(R.id.emoji_text)).getText() + " "
                    + ((TextView) row.itemView.findViewById(R.id.txt_name)).getText());
        }
        // The order of the rows isn't fixed here, so the lines are sorted before they are
        // compared.
        seen.sort(null);
        assertEquals(List.of("\uD83D\uDC4D Asha Rao, Ravi Menon", "\uD83D\uDD25 Meera Das"), seen);
    }
}
