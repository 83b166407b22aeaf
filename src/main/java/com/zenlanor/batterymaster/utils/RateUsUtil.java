/*
 * Shows a rate-us dialog and, when the user presses its rating button, sends them to this app's
 * Google Play listing. showRateUs builds the dialog; the rating handler first calls isGPAvailable,
 * which requires the store app to be installed and two framework packages to be system apps. If
 * that check passes, it tries the store app directly through openGooglePlay; otherwise it opens a
 * plain web link. Each route swallows the failure when no activity can open it. The rating click
 * also turns off automatic showing via SharedPreferencesUtils, and each show and click is reported
 * to Tracker.DefaultTracker.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.dialog.MyAlertDialog;
import com.zenlanor.batterymaster.views.ClipAnimationView;

public class RateUsUtil {

    /**
     * Web listing prefix; the package name is appended to form the full link used by both fallback
     * paths.
     */
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Returns null for a null context, an empty name or any lookup failure, so callers need only a
     * null check; GET_GIDS asks for group ids alongside the basic package info.
     */
    private static PackageInfo getPackageInfo(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        if (context == null || TextUtils.isEmpty(pkgName))
            return null;

        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_GIDS);
        } catch (Exception e) {
            // package not found
        }

        return packageInfo;
    }

    /**
     * 检测应用是否安装
     *
     * @param packageName 包名
     */
    private static boolean isAppInstalled(String packageName) {
        // Uses the application singleton rather than a passed Context. getPackageGids throws when
        // the package is absent, which sets ret to false, so any lookup that returns counts as
        // installed.
        boolean ret = true;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            CBMasterApplication.getInstance().getPackageManager()
                    .getPackageGids(packageName);
        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    private static boolean isGPAvailable(Context context) {
        boolean ret = false;

        // All three conditions must hold: the store app is installed, and both framework packages
        // are present with FLAG_SYSTEM set; a user-installed copy of either fails the bitmask
        // test.
        if (isAppInstalled("com.android.vending")) {
            PackageInfo gsfInfo = getPackageInfo(context, "com.google.android.gsf");
            if (gsfInfo != null
                    && (gsfInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                PackageInfo gsfLoginInfo = getPackageInfo(context,
                        "com.google.android.gsf.login");
                if (gsfLoginInfo != null
                        && (gsfLoginInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private static void openGooglePlay(Context context, String packageName) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the activity be started from a Context that is not itself an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Naming the store's activity class explicitly makes startActivity throw when that
            // class is missing, which routes control to the web-link fallback in the catch.
            intent.setClassName("com.android.vending",
                    "com.google.android.finsky.activities.MainActivity");
            // 此处使用特定 URI 格式来启动 Google Play 应用
            intent.setData(Uri.parse("market://details?id=" + packageName));

            try {
                context.startActivity(intent);
            } catch (Exception e) {
                // 如果无法启动 Google Play 应用则使用普通方法
                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(GOOGLE_PLAY_URL + packageName));
                try {
                    context.startActivity(viewIntent);
                } catch (Exception e1) {
                    // no activity can handle the link
                }
            }
        }
    }


    /**
     * 显示评级弹窗
     */
    public static void showRateUs(final Context context) {
        if (context != null) {
            MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(context);
            // The rating action is on the negative button and the dismissal on the positive one;
            // setNegativeBtnFakeBold below styles that rating button.
            dialogBuilder.setTitle(R.string.rate_us).setIcon(R.drawable.ic_like).setNegativeButton(R.string.rate_5_starts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // go to play store
                    if (isGPAvailable(context)) {
                        openGooglePlay(context, context.getPackageName());
                    } else {
                        // When the store check fails, the web link is opened directly and the
                        // explicit store intent is skipped.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(GOOGLE_PLAY_URL + context.getPackageName()));
                        try {
                            context.startActivity(viewIntent);
                        } catch (Exception e) {
                            // no activity can handle the link
                        }
                    }
                    // Runs whether or not any activity opened the link, so a single press of the
                    // rating button turns off automatic showing even if nothing was launched.
                    SharedPreferencesUtils.getInstance().setAutoShowRateUs(false);

                    Tracker.DefaultTracker.trackEvent("rate_us_dialog", "click", "click_rate_5stars_btn");
                }
            });
            dialogBuilder.setPositiveButton(R.string.not_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissing through this button leaves the auto-show preference unchanged.
                    dialog.dismiss();
                    Tracker.DefaultTracker.trackEvent("rate_us_dialog", "click", "click_not_now_btn");
                }
            });

            dialogBuilder.setNegativeBtnFakeBold(true);

            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_rate_five_stars,
                    null);

            TextView tvRateUsContent = contentView.findViewById(R.id.tv_rate_us_content);
            // The resource string is treated as HTML and rendered into styled text by
            // Html.fromHtml.
            tvRateUsContent.setText(Html.fromHtml(context.getString(R.string.rate_us_content)));

            dialogBuilder.setView(contentView);
            final MyAlertDialog dialog = dialogBuilder.create();
            // Outside touches are ignored, so a stray tap does not close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setWindowAnimations(R.style.share_dialog_anim);
            dialog.show();

            // The star animation is posted on the view with a 1000 ms delay, so it starts one
            // second after the dialog is shown and runs on the UI thread.
            final ClipAnimationView starView = contentView.findViewById(R.id.iv_rating_star);
            starView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    starView.startAnimation();
                }
            }, 1000);


            // Logged once per call, after the dialog is shown, with an empty label.
            Tracker.DefaultTracker.trackEvent("rate_us_dialog", "show", "");
        }
    }
}
