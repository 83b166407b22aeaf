/*
 * Replays a launch that ChargingActivity deferred while the keyguard was locked. A stored
 * component with extras is started explicitly. Otherwise a stored action is started together with
 * its data and categories. The fields used are then cleared, so each deferred launch runs once.
 */
package com.zenlanor.batterymaster.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChargingUnlockReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            // The explicit form needs both the component and the extras. When either one is null,
            // the implicit action form is used instead.
            if (ChargingManager.sBundle != null && ChargingManager.sComponentName != null) {
                Intent newIntent = new Intent();
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setComponent(ChargingManager.sComponentName);
                newIntent.putExtras(ChargingManager.sBundle);
                context.startActivity(newIntent);
                // Only the fields of the branch taken are cleared. Action, data and categories
                // stay set after an explicit launch.
                ChargingManager.sBundle = null;
                ChargingManager.sComponentName = null;
            } else {
                if (ChargingManager.sAction != null) {
                    Intent newIntent = new Intent();
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setAction(ChargingManager.sAction);
                    newIntent.setData(ChargingManager.sUri);
                    // Categories may be null when the original intent had none, so they are only
                    // copied when present.
                    if (ChargingManager.sCategories != null) {
                        for (String category: ChargingManager.sCategories) {
                            newIntent.addCategory(category);
                        }
                    }
                    context.startActivity(newIntent);
                    ChargingManager.sAction = null;
                    ChargingManager.sUri = null;
                    ChargingManager.sCategories = null;
                }
            }
        }
    }
}
