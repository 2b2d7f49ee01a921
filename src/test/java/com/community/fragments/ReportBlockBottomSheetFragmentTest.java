/*
 * Drives reporting from a message's long-press actions in the community screen. Reporting the
 * message opens the report sheet with three reasons. Sending with no reason only shows a toast,
 * and sending with a reason stores a report in the Backend's Community module. Reporting the
 * author works the same way, and a community opened afterwards shows that author's message
 * replaced by a blocked notice with an unblock link.
 */
package com.community.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.CommunityMember.channel;
import static testing.CommunityMember.closeAll;
import static testing.CommunityMember.longPress;
import static testing.CommunityMember.message;
import static testing.CommunityMember.messages;
import static testing.CommunityMember.open;
import static testing.CommunityMember.openCommunity;
import static testing.CommunityMember.row;
import static testing.CommunityMember.until;

import android.content.Intent;
import android.view.View;

import java.util.List;

import app.community.chat.MessageAdapter;
import backend.Backend;
import backend.Community;
import com.community.activities.MessageActivity;
import com.galridex.kautilya.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import testing.AppTestRunner;

/** Reporting from a message's actions: the message itself, or its author (who is then blocked for the reporter). */
@RunWith(AppTestRunner.class)
public class ReportBlockBottomSheetFragmentTest {
    /**
     * This message text is used both to find the message for the long press and, after reopening,
     * to find its row again.
     */
    private static final String QUESTION = "Hi all, where are the formula sheets?";

    @Before
    public void cleanBackend() {
        Backend.get().reset();
    }

    @After
    public void close() {
        closeAll();
    }

    /** The report sheet the action opened, once its reasons are listed. */
    private static ReportBlockBottomSheetFragment sheet(MessageActivity community) throws InterruptedException {
        ReportBlockBottomSheetFragment[] sheet = new ReportBlockBottomSheetFragment[1];
        // The assignment is the last term of the condition, so the sheet is stored only after the
        // tag, view and adapter checks all pass. Being non-null, it then always makes the
        // condition true.
        until("no report sheet", () -> community.getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment")
                instanceof ReportBlockBottomSheetFragment s && s.getView() != null && s.binding.repliesList.getAdapter() != null
                && (sheet[0] = s) != null);
        return sheet[0];
    }

    /** The backend's reports (its JSON objects come from outside the test's class loader: read as text). */
    private static List<?> reports() {
        return Backend.get().module(Community.class).reports;
    }

    @Test
    public void aMessageIsReportedForTheChosenReason() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        longPress(community, QUESTION).binding.txtReportMessage.performClick();
        ReportBlockBottomSheetFragment report = sheet(community);
        assertEquals("Report this message", report.binding.subtitleText.getText().toString());
        // The message report sheet is expected to list three reasons.
        assertEquals(3, report.binding.repliesList.getAdapter().getItemCount());

        report.binding.joinButton.performClick();
        // With no reason checked, sending only shows this toast, and no report is expected yet.
        assertEquals("Please select reasons", ShadowToast.getTextOfLatestToast());
        row(report.binding.repliesList, 0).itemView.findViewById(R.id.cbReportBlock).performClick();
        report.binding.joinButton.performClick();
        until("the report was not confirmed", () -> "Message reported successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The stored report is compared as exact text, so its key order matters: type, reporter,
        // channel, target and then the checked reason ids.
        assertEquals("{\"type\":\"message\",\"by\":\"u1\",\"channel\":\"ch1\",\"target\":\"m2\",\"reasonUuids\":[\"rm1\"]}",
                reports().get(0).toString());
    }

    @Test
    public void aReportedAuthorIsBlockedWhenTheCommunityOpensAgain() throws Exception {
        MessageActivity community = openCommunity("asha@example.com", "asha-pass1");
        longPress(community, QUESTION).binding.txtBlockUser.performClick();
        ReportBlockBottomSheetFragment block = sheet(community);
        // The user report path shows "Report" followed by the author's name instead of the message
        // subtitle.
        assertEquals("Report Meera", block.binding.subtitleText.getText().toString());
        row(block.binding.repliesList, 1).itemView.findViewById(R.id.cbReportBlock).performClick();
        block.binding.joinButton.performClick();
        until("the report was not confirmed", () -> "User reported successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Only the type, reporter, channel and target are matched here, and the reasons list is
        // not checked.
        assertTrue(reports().get(0).toString().contains("\"type\":\"user\",\"by\":\"u1\",\"channel\":\"ch1\",\"target\":\"u3\""));

        // The block is checked on a newly opened community, where the channel's messages are
        // loaded again.
        MessageActivity again = open(MessageActivity.class, new Intent(community, MessageActivity.class));
        until("the channel did not load", () -> message(messages(again), QUESTION) != null);
        MessageAdapter list = messages(again);
        // The holder is found at the message's index in the adapter's items, so the right row is
        // read whatever its position.
        MessageAdapter.MessageViewHolder shown = (MessageAdapter.MessageViewHolder) row(channel(again).binding.recyclerMembers,
                list.getItems().indexOf(message(list, QUESTION)));
        assertEquals("This message is from a user you blocked.", shown.getBinding().messageText.getText().toString());
        assertEquals(View.VISIBLE, shown.getBinding().unblockText.getVisibility());
    }
}
