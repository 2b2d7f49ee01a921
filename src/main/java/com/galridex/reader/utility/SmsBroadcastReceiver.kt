package com.galridex.reader.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS user-consent broadcast that SmsRetriever sends while a code is awaited and hands
 * the consent screen's intent (or the time-out) to the listener.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {

    var listener: Listener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                @Suppress("DEPRECATION")
                val consent = intent.extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                if (consent != null) listener?.onSmsReceived(consent)
            }
            CommonStatusCodes.TIMEOUT -> listener?.onTimeout()
        }
    }

    interface Listener {
        fun onSmsReceived(intent: Intent)
        fun onTimeout()
    }
}
