/*
 * Opens the refer screen as a buyer and checks the three places where the referral shows: the code
 * text, the terms HTML in the web view, and the text of the share intent that the more options
 * button starts. The terms and the invitation state the reward amounts in their own wording, so
 * each is checked on its own.
 */
package com.galridex.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galridex.kautilya.reader.R;

import org.junit.Test;

import testing.AtHome;
import testing.Buyer;

/** Refer and earn: Asha's referral code, the organisation's terms (rewards in its coins), and the invitation she shares. */
public class ReferNEarnActivityTest extends AtHome {

    @Test
    public void theCodeTermsAndInvitationCarryTheRewards() throws Exception {
        Activity refer = Buyer.open(new Intent(home, ReferNEarnActivity.class));
        assertEquals("ASHA01", ((TextView) refer.findViewById(R.id.refral_code)).getText().toString());
        String terms = shadowOf((WebView) refer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(terms, terms.contains("Refer up to 10 friends"));
        assertTrue(terms, terms.contains("When a friend signs up: you get 50 coins, your friend gets 25 coins."));
        assertTrue(terms, terms.contains("1 coins = ₹1.0"));

        // The button starts an ACTION_SEND intent directly. Its text is checked with startsWith,
        // so anything appended after the message does not fail the test.
        refer.findViewById(R.id.more_options_button).performClick();
        Intent invitation = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invitation.getAction());
        String text = invitation.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Join me on Reader with my referral code ASHA01. Get 25 coins when your friend signs up and 50 coins on their first purchase."));
    }
}
