/*
 * Supplies a two-tab pager of bookmarks and highlights for one book. It creates a
 * BookmarksFragment or AnnotationsFragment per position and passes the book id to each in its
 * arguments.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.AnnotationsFragment;
import app.fragments.BookmarksFragment;

public class NotesPagerAdapter extends FragmentPagerAdapter {
    /**
     * Argument key under which the book id string itself is stored, including when it is null.
     */
    public static final String BOOK_ID_EXIST = "BOOK_ID_EXIST";
    private String bookId;

    public NotesPagerAdapter(FragmentManager fragmentManager,String bookId) {
        super(fragmentManager);
        this.bookId = bookId;
    }

    private final String[] tabTitles = new String[]{"Bookmarks", "Highlights"};

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        Bundle bundle = null;
        // Dispatch compares tab titles, so renaming a title in tabTitles without changing these
        // literals makes getItem return null for that tab.
        if (tabTitles[position].equals("Bookmarks")) {
            fragment = new BookmarksFragment();
            bundle = new Bundle();
        } else if (tabTitles[position].equals("Highlights")) {
            fragment = new AnnotationsFragment();
            bundle = new Bundle();
        } else {
            return null;
        }
        bundle.putString(BOOK_ID_EXIST, bookId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
