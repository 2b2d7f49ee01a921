/*
 * Covers the course page against a test backend that is reset before each test, on a screen
 * configured 4000dp tall. One test buys a course through the plan dialog and checks that the
 * chosen plan's price and ids reach checkout. One test reads the module and course counts and
 * opens the lists behind view more. One test signs a guest in from the order page twice, as two
 * different accounts, and checks whether the already-enrolled sheet shows. orderPageAfterSignIn
 * chains that guest flow from the launcher to the order page that home reopens after login.
 */
package com.galridex.reader.activity;

import static app.membership.StoreFragment2Test.shownWhen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.AlreadyEnrolledBottomSheetFragment;
import app.util.SessionManager;

import com.galridex.kautilya.reader.R;
import com.galridex.reader.entities.BookEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import testing.AppTestRunner;
import testing.Buyer;
import testing.Screens;
import testing.Start;

/** The course page: its plans, its modules, and a guest who already holds the course and signs in at checkout. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class CourseLandingPageActivityTest {

    @Before
    public void freshBackend() {
        Backend.get().reset();
    }

    @Test
    public void buyAsksForThePlanAndChecksOutTheChosenOne() throws Exception {
        CourseLandingPageActivity page = coursePage(Buyer.home(), "paid-course-one");
        shownWhen(page.binding.getRoot(), "Paid course one");
        // Buy opens an AlertDialog of plans instead of going straight to checkout, so the dialog
        // is taken as the latest one shown.
        page.binding.buyButton.performClick();
        AlertDialog plans = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = shownWhen(plans.getWindow().getDecorView(), "course with printed notes");
        // The shown text lists each plan field on its own line, so each plan's duration and price
        // must appear together. The assert message prints the whole text if it fails.
        assertTrue(shown, shown.contains("\ncourse\n6 months\n₹999\n") && shown.contains("\n1 year\n₹1499\n"));

        // Position 1 is the second plan, the one-year one. So checkout must carry its price 1499
        // and the ids pv-2 and vv-2.
        Screens.find(plans.getWindow().getDecorView(), RecyclerView.class).findViewHolderForAdapterPosition(1).itemView.performClick();
        plans.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent checkout = Screens.nextScreen(page);
        assertEquals(BillingDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        BookEntity item = (BookEntity) checkout.getSerializableExtra("ITEM");
        assertEquals("1499", item.getPrice());
        // The cart JSON travels inside the BookEntity as a string, so pid and vid are parsed back
        // out of it.
        JSONObject cart = new JSONObject(item.getBookJsonObject());
        assertEquals("pv-2", cart.getString("pid"));
        assertEquals("vv-2", cart.getString("vid"));
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-420dpi")
    public void aGuestWhoHoldsTheCourseIsToldSoAfterSigningInAtCheckout() throws Exception {
        // The organisation flag is set before any screen opens, so the flow walked below reads it
        // from the start.
        Backend.get().module(backend.Organisation.class).set("org1", "checkoutV2", "true");
        OrderDetailsActivity holder = orderPageAfterSignIn("asha@example.com", "asha-pass1");
        // The sheet fragment may be added before its view exists, so the fragment, its view and
        // its text are all polled together.
        Screens.waitFor("no already-enrolled sheet", () -> sheet(holder) != null && sheet(holder).getView() != null
                && Screens.texts(sheet(holder).getView()).contains("already enrolled in this course till"));

        // Logging out makes the app a guest again, so the same flow can run for a second account.
        SessionManager.getInstance(holder).logout();
        OrderDetailsActivity newcomer = orderPageAfterSignIn("ravi@example.com", "ravi-pass2");
        // The absence of the sheet is only asserted once the order page has stopped awaiting its
        // login check, so an early look cannot pass by accident.
        Screens.waitFor("the order page never went on", () -> !newcomer.getAwaitingLoginCheck());
        assertEquals(null, sheet(newcomer));
    }

    @Test
    public void viewMoreListsACoursesSectionsAndAPackagesCourses() throws Exception {
        Activity home = Buyer.home();
        CourseLandingPageActivity course = coursePage(home, "foundations-of-physics");
        shownWhen(course.binding.modulesCard.getRootView(), "Modules");
        assertEquals("2", course.binding.txtModuleCount.getText().toString());
        course.binding.btnViewMore.performClick();
        String sections = shownWhen(Screens.open(Screens.nextScreen(course)).getWindow().getDecorView(), "Getting started");
        assertTrue(sections, sections.contains("\nMotion\n"));

        CourseLandingPageActivity bundle = coursePage(home, "science-and-maths-bundle");
        shownWhen(bundle.binding.getRoot(), "Courses");
        assertEquals("2", bundle.binding.txtModuleCount.getText().toString());
        bundle.binding.btnViewMore.performClick();
        String courses = shownWhen(Screens.open(Screens.nextScreen(bundle)).getWindow().getDecorView(), "Foundations of Physics");
        assertTrue(courses, courses.contains("\nPaid course one\n"));
    }

    /** A guest opens the course page of a one-click course she may hold, taps buy, and signs in from the order page it opens. */
    private static OrderDetailsActivity orderPageAfterSignIn(String email, String password) throws Exception {
        Activity signIn = Screens.open(Start.launcher());
        CourseLandingPageActivity page = coursePage(signIn, "foundations-of-physics");
        shownWhen(page.binding.getRoot(), "Foundations of Physics");
        page.binding.buyButton.performClick();
        OrderDetailsActivity guestOrder = (OrderDetailsActivity) Screens.open(Screens.nextScreen(page));
        TextView askToSignIn = guestOrder.findViewById(R.id.txt_login);
        // The sign-in line is only used once it is styled text that is shown and laid out. The
        // first clickable span is then invoked directly, as a tap on the link would.
        Screens.waitFor("the order page never showed its sign-in line", () -> askToSignIn.getText() instanceof Spanned
                && askToSignIn.isShown() && askToSignIn.getHeight() > 0);
        ((Spanned) askToSignIn.getText()).getSpans(0, askToSignIn.length(), ClickableSpan.class)[0].onClick(askToSignIn);

        Activity login = Screens.open(Screens.nextScreen(guestOrder));
        ((EditText) login.findViewById(R.id.emailId)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Intent toHome = Screens.nextScreen(login);
        // Login goes home with IS_FROM_LOGIN_REGISTER set, and home then starts the pending order
        // page, which is what the next lines open.
        assertTrue(toHome.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false));
        Activity home = Screens.open(toHome);
        return (OrderDetailsActivity) Screens.open(Screens.nextScreen(home, OrderDetailsActivity.class));
    }

    private static CourseLandingPageActivity coursePage(Activity from, String courseUrl) {
        // COURSE_WEB_URL carries the course's slug, which the page uses to find the course.
        return (CourseLandingPageActivity) Screens.open(new Intent(from, CourseLandingPageActivity.class).putExtra("COURSE_WEB_URL", courseUrl));
    }

    private static Fragment sheet(OrderDetailsActivity order) {
        for (Fragment f : order.getSupportFragmentManager().getFragments()) {
            // The first AlreadyEnrolledBottomSheetFragment found is returned; null means no such
            // sheet was added.
            if (f instanceof AlreadyEnrolledBottomSheetFragment) return f;
        }
        return null;
    }
}
