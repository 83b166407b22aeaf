/*
 * Logging wrapper with one method per level; every method ignores its arguments, so calls produce
 * no output.
 */
package com.zenlanor.batterymaster.utils;

public class LogUtil {

    public static void e(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }
}
