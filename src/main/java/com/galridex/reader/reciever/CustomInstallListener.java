/*
 * Reads the install "referrer" extra from the broadcast and stores its utm_source value in
 * SessionManager under "utm_source".
 */
package com.galridex.reader.reciever;

import app.util.SessionManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomInstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intents) {
        String referrer = intents.getStringExtra("referrer");
        if (referrer != null) {
            try {
                // The whole referrer is decoded once before splitting, and each key and value is
                // decoded again below. For "utm_source=ads&utm_medium=cpc", the loop stores "ads"
                // and stops at that first match.
                String params[] = URLDecoder.decode(referrer, "UTF-8").split("&");
                for (int i = 0; i < params.length; i++) {
                    String param = params[i];
                    if (TextUtils.isEmpty(param)) {
                        continue;
                    }
                    String divider = "=";
                    // A parameter with no "=" but with a "-" is split on the dash, so
                    // "utm_source-ads" also yields "ads".
                    if (!param.contains("=") && param.contains("-")) {
                        divider = "-";
                    }
                    String[] pair = param.split(divider);

                    if (pair.length > 1 && URLDecoder.decode(pair[0], "UTF-8").equals("utm_source")) {
                        String value = URLDecoder.decode(pair[1], "UTF-8");
                        SessionManager.getInstance(context).putString("utm_source", value);
                        break;
                    }

                }} catch (UnsupportedEncodingException | IllegalArgumentException exception) {
                // A malformed percent escape throws IllegalArgumentException and ends the whole
                // scan, leaving the stored value unchanged.
                exception.printStackTrace();
            }
        }
    }
}
