package com.zenlanor.batterymaster.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications as the status bar shows them: the posted one by its id, its content view as
 * inflated there, and the activity a tap on one of its views starts.
 */
final class Posted {

    private Posted() {
    }

    static Notification notification(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static View content(int id) {
        Context app = RuntimeEnvironment.getApplication();
        return notification(id).contentView.apply(app, new FrameLayout(app));
    }

    static Intent tap(View view) {
        view.performClick();
        return started();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
