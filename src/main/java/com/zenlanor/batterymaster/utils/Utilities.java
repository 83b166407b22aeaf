/*
 * Static helpers that act through the CBMasterApplication instance: launcher shortcut broadcasts
 * for BatteryActivity, status-bar height and version-name lookups, a system-app check for running
 * processes, and the charge-complete sound and vibration. No state is kept apart from the public
 * isHaveKeyDownEvent flag, which nothing here reads or writes. startVibrator starts a pattern that
 * repeats without end, so stopVibrator has to be called to end it.
 */
package com.zenlanor.batterymaster.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;

public class Utilities {

    public static boolean isHaveKeyDownEvent = false;

    /**
     * 创建快捷省电模式；
     */
    public static void createEnergySavingShortcut() {
        // Uses the launcher install-shortcut broadcast action; only launchers that listen for it
        // add the icon, and the broadcast reports no result back.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // 快捷方式名称
        String title = CBMasterApplication.getInstance().getResources().getString(R.string.energy_saving);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // 图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(CBMasterApplication.getInstance(),
                R.drawable.energy_saving);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 设置关联第一个界面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The only difference in the target intent from createShortcut. It marks launches that come
        // from this shortcut.
        intent.putExtra("energy_saving", true);
        ComponentName comp = new ComponentName(CBMasterApplication.getInstance(), BatteryActivity.class);
        intent.setComponent(comp);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        CBMasterApplication.getInstance().sendBroadcast(shortcut);
    }

    /**
     * 在桌面上创建图标
     */
    public static void createShortcut() {
        // Builds the same broadcast as createEnergySavingShortcut, but with the app name and
        // launcher icon and no "energy_saving" extra on the target intent.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcut.putExtra("duplicate", false);
        // 应用名称
        String title = CBMasterApplication.getInstance().getResources().getString(R.string.app_name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        // 图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(CBMasterApplication.getInstance(),
                R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 设置关联第一个界面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName comp = new ComponentName(CBMasterApplication.getInstance(), BatteryActivity.class);
        intent.setComponent(comp);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        CBMasterApplication.getInstance().sendBroadcast(shortcut);
    }

    /**
     * 从系统资源中得到状态栏高度
     *
     * @param context 为空时使用应用上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (context == null) {
            context = CBMasterApplication.getInstance();
        }
        // Asks the "android" package for its status_bar_height dimension by name; getIdentifier
        // returns 0 when no such resource exists, which leaves the result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            // Converted to whole pixels for the current display density; for example, a 24dp value
            // on a density-2.0 screen gives 48.
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getVersionName() {
        Context context = CBMasterApplication.getInstance();
        PackageManager manager = context.getPackageManager();
        String name = null;
        // Returns null when the package lookup fails, so callers must handle a null name.
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Gets a flag indicates whether the running process is a system app or not.
     */
    public static Boolean isSystemApp(ActivityManager.RunningAppProcessInfo processInfo) {
        boolean isSystemApp = false;

        PackageManager packageManager = CBMasterApplication.getInstance().getPackageManager();
        if (processInfo != null && !TextUtils.isEmpty(processInfo.processName)) {
            // Takes the part before the first colon, because secondary processes are named
            // package:suffix. For example, "com.example.app:remote" becomes "com.example.app", and
            // a name without a colon is used whole.
            String packageName = processInfo.processName.split(":")[0];
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    if (packageInfo != null && packageInfo.applicationInfo != null) {
                        // Tests the FLAG_SYSTEM bit in the application flags; if the bit is set
                        // the masked value is non-zero and the result is true.
                        isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns false for a null process, an empty name or a package that cannot be found, so
        // false does not prove a user app. The boxed result is never null.
        return isSystemApp;
    }

    /**
     * 播放充电结束音效
     */
    public static void playBatteryFullSound() {
        // Plays the default notification sound once; nothing here keeps the Ringtone to stop it.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(CBMasterApplication.getInstance(), uri);
        r.play();
    }

    /**
     * 充电结束震动
     */
    public static void startVibrator() {
        Vibrator vibrator = (Vibrator) CBMasterApplication.getInstance()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Timings in milliseconds, alternating off and on: 100 off, 400 on, 100 off, 400 on.
        // Repeat index 2 then loops from the third entry, giving 100 off and 400 on again until
        // cancelled.
        long[] pattern = {100, 400, 100, 400};
        vibrator.vibrate(pattern, 2);
    }

    /**
     * 停止震动
     */
    public static void stopVibrator() {
        Vibrator vibrator = (Vibrator) CBMasterApplication.getInstance()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Cancels vibration started by this app, including the endless pattern from startVibrator.
        vibrator.cancel();
    }
}
