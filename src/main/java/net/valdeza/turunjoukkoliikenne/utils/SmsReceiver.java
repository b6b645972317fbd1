/*
 * Handles the Google Play services SMS Retriever broadcast. It reads the status from the extras
 * and passes the result to the SmsCallback given through setListener: a digit code on success, an
 * error text, or a timeout. Any exception is swallowed, such as a missing extra or a null status,
 * and then the listener hears nothing. Results arriving before setListener is called are dropped.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
    private SmsCallback listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                int statusCode = status.getStatusCode();
                switch (statusCode) {
                    // Status 0 is success in Play services CommonStatusCodes. The listener is
                    // called even if no code was found, and then it gets an empty string.
                    case 0:
                        String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");

                        String code = "";

                        //Find a number of at least six digits before the following strings
                        try {
                            if (message != null && (message.contains("q8CIc1gZ2nO") || message.contains("iEqBb8KdFZ8"))) {
                                // Keeps the text before the first marker. For "Code 123456
                                // iEqBb8KdFZ8", parts[0] is "Code 123456 ".
                                String[] parts = message.split("iEqBb8KdFZ8");
                                if (parts.length == 0) {
                                    parts = message.split("q8CIc1gZ2nO");
                                }

                                //some kind of RegEx to find digits from string
                                Pattern p = Pattern.compile("\\d{6,}");
                                // find() takes the first run of six or more digits in full. "Ref
                                // 1234567" yields "1234567" and "12345" yields nothing.
                                Matcher m = p.matcher(parts[0]);

                                if (m.find()) {
                                    code = m.group();
                                }
                            }
                        } catch (Exception e) {
                        }

                        if (listener != null)
                            listener.onCodeReceived(code);

                        break;
                    case 13:
                        if (listener == null) break;
                        listener.onError("SOME THING WENT WRONG");
                        break;
                    case 15:
                        if (listener != null)
                            listener.onTimeout();
                        break;
                    case 17:
                        if (listener == null) break;
                        listener.onError("API NOT CONNECTED");
                        break;
                    case 7:
                        if (listener == null) break;
                        listener.onError("NETWORK ERROR");

                    // Status codes not listed are ignored without calling the listener.
                    default:
                        return;
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void setListener(SmsCallback listener) {
        this.listener = listener;
    }
}
