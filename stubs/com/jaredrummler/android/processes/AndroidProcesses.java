package com.jaredrummler.android.processes;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the jaredrummler AndroidProcesses library, which no registry serves. Hands on to
 * ActivityManager.getRunningAppProcesses().
 */
public class AndroidProcesses {

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        return list != null ? list : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }
}
