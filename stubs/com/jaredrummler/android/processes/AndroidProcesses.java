package com.jaredrummler.android.processes;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the jaredrummler AndroidProcesses library. Maven Central serves it, but it reads
 * the device's /proc, which under Robolectric is the host's, so it finds no app. Hands on to
 * ActivityManager.getRunningAppProcesses().
 */
public class AndroidProcesses {

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        return list != null ? list : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }
}
