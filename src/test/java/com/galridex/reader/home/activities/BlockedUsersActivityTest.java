/*
 * Checks the blocked accounts list reached from settings. It is empty at first. After two users
 * are blocked through ApiClient, they are listed by name in the order they were blocked, and one
 * is unblocked through the confirm dialog. The backend's Courses module is asked directly whether
 * each block still holds. The blocked screen must then close while settings stays open.
 */
package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;
import app.network.ApiClient;

import com.galridex.kautilya.reader.R;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Courses;
import testing.AtHome;
import testing.Screens;

/** Settings' blocked accounts: the users she blocked, and one unblocked. */
public class BlockedUsersActivityTest extends AtHome {

    @Test
    public void listsTheBlockedUsersAndUnblocksOne() throws Exception {
        Activity settings = Screens.open(new Intent(home, SettingsActivity.class));
        // This screen is opened straight from an intent before any block exists, to see the empty
        // message.
        Activity empty = Screens.open(new Intent(home, BlockedUsersActivity.class));
        Screens.waitFor("no empty message", () -> empty.findViewById(ViewIds.no_data_message).getVisibility() == View.VISIBLE);

        // The responses are not checked; the list that follows shows whether the blocks took.
        ApiClient.post("users/u2/block", new HashMap<>());
        ApiClient.post("users/u3/block", new HashMap<>());
        settings.findViewById(ViewIds.txt_blocked_accounts).performClick();
        // The blocked screen is reached by tapping the settings entry, so settings is its caller,
        // which the final isFinishing checks compare.
        Activity blocked = Screens.open(Screens.nextScreen(settings));
        RecyclerView list = blocked.findViewById(ViewIds.rv_blocked_users);
        Screens.waitFor("the two blocked users never showed", () -> list.getChildCount() == 2);
        assertEquals("Ravi Menon", ((TextView) list.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Meera Das", ((TextView) list.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.txt_unblock).performClick();
        Screens.waitFor("no unblock dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_submit).performClick();
        Courses courses = Backend.get().module(Courses.class);
        // Polls the backend until the first listed user's block is gone; the second block must
        // remain.
        Screens.waitFor("Ravi is still blocked", () -> !courses.isBlocked("u1", "u2"));
        assertTrue(courses.isBlocked("u1", "u3"));
        assertTrue(blocked.isFinishing());
        assertFalse(settings.isFinishing());
    }
}
