/*
 * Answers connectivity questions by querying the system connectivity or Wi-Fi service afresh on
 * each call, holding no state of its own. Every method takes a Context and returns false when the
 * service or its network info is unavailable. The mobile and combined checks count a network as up
 * while it is still connecting as well as when connected, whereas isWifiConnected accepts only the
 * connected state. isWiFiActive alone uses the Wi-Fi service, requiring the radio to be enabled
 * and a nonzero IP address to be assigned.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtil {

    /**
     * 是否有2G3G网络可用
     */
    public static boolean is2G3GNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // TYPE_MOBILE covers cellular data of any generation, and CONNECTING is accepted so a
            // link that is still being set up already counts as available.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否有网络可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // Mobile is checked first and returns early; Wi-Fi is consulted only when mobile is
            // neither connected nor connecting. No other network type is examined, so a device
            // reachable only through one of them yields false.
            NetworkInfo info = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }

            info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWiFiActive(Context context) {
        boolean ret = false;

        // Exceptions from the service calls, such as a SecurityException when a permission is
        // missing, are caught and leave ret false instead of propagating.
        try {
            if (context != null) {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    // ip stays 0 when no connection info is returned, which then fails the check
                    // below in the same way as an unassigned address.
                    int ip = 0;
                    if (info != null) {
                        ip = info.getIpAddress();
                    }
                    // An enabled radio alone is not enough: a zero IP address means no network has
                    // been joined or no address obtained yet, so both conditions must hold.
                    if (wifi.isWifiEnabled() && (ip != 0)) {
                        ret = true;
                    }
                }
            }
        } catch (NullPointerException | SecurityException e) {
            // avoid exception
        }
        return ret;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Unlike the other checks, CONNECTING does not count here; a missing NetworkInfo maps
            // to a null state, which never equals CONNECTED.
            NetworkInfo.State state = info != null ? info.getState() : null;
            if (state == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * WIFI Access Point 是否有效，即Wifi网络不一定有外部网络，比如路由器断网，这时候只能访问终端设备的web server
     */
    public static boolean isWifiNetworkAvailable(Context context) {
        boolean isWiFiAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = info != null ? info.getState() : null;
            // CONNECTING counts as available, unlike isWifiConnected; a missing NetworkInfo gives
            // a null state and therefore false.
            isWiFiAvailable = (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING);
        }

        return isWiFiAvailable;
    }
}
