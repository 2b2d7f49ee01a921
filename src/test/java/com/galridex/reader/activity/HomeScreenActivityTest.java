package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fragments.DiscussionsFeedFragment;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Organisation;
import testing.AppTestRunner;
import testing.Start;

/** The older home screens: the drawer home routes its entries, the demo home shows and routes its offers. */
@RunWith(AppTestRunner.class)
public class HomeScreenActivityTest {
    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @Test
    public void drawerEntriesOpenTheirSections() throws Exception {
        Backend.get().module(Organisation.class).set("org1", "library-videos", "true");
        Start.signIn("asha@example.com", "asha-pass1");
        Intent toForum = new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class).putExtra("GO_TO_TAB", "Public Forum");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, toForum).setup().get();
        Start.waitFor("the drawer home shows no forum", () -> content(home) instanceof DiscussionsFeedFragment);

        NavigationView drawer = home.findViewById(R.id.nav_view);

        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_library).getSubMenu().findItem(R.id.nav_my_videos));
        assertEquals(LibraryVideoCategoryActivity.class.getName(), Start.nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void demoHomeShowsTheOffersAndOpensOne() throws Exception {
        Backend.get().module(Organisation.class).set("org1", "storePackages", "true");
        Backend.get().module(Organisation.class).set("org1", "androidOptions", "{\"landingScreen\": \"store\", \"offerFields\": ["
                + "{\"imageUrl\": \"/offers/algebra.png\", \"url\": \"https://demo.example/s/store/courses/Maths\"},"
                + "{\"imageUrl\": \"/offers/english.png\", \"url\": \"https://demo.example/contact-us\"}]}");
        Start.signIn("asha@example.com", "asha-pass1");
        HomeScreenActivityDemo demo = Robolectric.buildActivity(HomeScreenActivityDemo.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager offers = demo.findViewById(R.id.store_offers_pager);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) demo.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.offer_container).getVisibility());

        ((ViewGroup) offers.getChildAt(0)).getChildAt(0).performClick();
        Intent opened = Start.nextScreen(demo);
        assertEquals(TorvoBexCourseViewAllActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static Fragment content(HomeScreenActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
