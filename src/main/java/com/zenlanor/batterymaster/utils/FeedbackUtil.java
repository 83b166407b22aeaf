/*
 * Opens a mail chooser for user feedback. The message body is the feedback string resource
 * followed by device details: model, Android release, kernel version, build fingerprint and
 * locale.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;

public class FeedbackUtil {
    /**
     * The four blank lines leave room for the user's text above the device details.
     */
    private static String getEmailContent() {
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        String systemVersion = System.getProperty("os.version");
        String fingerPrint = Build.FINGERPRINT;
        String locale = CBMasterApplication.getInstance().getResources().getConfiguration().locale.toString();
        StringBuilder builder = new StringBuilder(CBMasterApplication.getInstance().getResources().getString(R.string.email_feedback_body));

        builder.append("\n\n\n\n");
        builder.append("App Version:").append("2.0.0").append('\n');
        builder.append("Phone Model:").append(model).append('\n');
        builder.append("Android System:").append(release).append('\n');
        builder.append("Kernel Version:").append(systemVersion).append('\n');
        builder.append("Finger Print:").append(fingerPrint).append('\n');
        builder.append("Locale:").append(locale).append('\n');
        return builder.toString();
    }

    public static void sendFeedback(Context context) {
        if (context != null) {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
            mailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback_title));
            mailIntent.putExtra(Intent.EXTRA_TEXT, getEmailContent());

            // Any failure to start the chooser, such as no matching app, is caught and only
            // printed, so a feedback tap never crashes the caller.
            try {
                context.startActivity(Intent.createChooser(mailIntent, "Send E-Mail"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
