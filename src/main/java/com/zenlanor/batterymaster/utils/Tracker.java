/*
 * Routes analytics events and activity lifecycle callbacks to BelugaTracker, holding them back
 * until BelugaTracker.initialized() reports true. Events sent through trackEvent reach
 * dispatchEvent. When the backend is ready, dispatchEvent forwards them at once; otherwise it
 * stores an Event in a static queue shared by all callers. trackPendingEvents later replays that
 * queue in arrival order, but does nothing while the backend is still uninitialized. Lifecycle
 * calls are not queued; each one reposts itself on the main-thread Handler every eight seconds
 * until the backend is ready.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Tracker {

    /**
     * Constants prefixed ACTION_, CATEGORY_ and LABEL_ match the action, category and label
     * parameters of trackEvent by name; this class itself never reads them.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_CLICK_ENABLE = "click_enable";
    public static final String ACTION_CRASH_TYPE = "java_crash";
    public static final String ACTION_MODE_DIALOG_CLICK = "mode_dialog_click";
    public static final String ACTION_SHORTCUT_DIALOG_CLICK = "shortcut_dialog_click";
    public static final String ACTION_SHORTCUT_DIALOG_SHOW = "shortcut_dialog_show";
    public static final String ACTION_SHOW = "show";
    public static final String CATEGORY_ABOUT_PAGE = "about_page";
    public static final String CATEGORY_APP_MARKET = "app_market";
    /**
     * CATEGORY_CHARGE_MASTER and LABEL_CHARGE_MASTER share the value "charge_master", as do
     * CATEGORY_HOMEPAGE and LABEL_HOMEPAGE and the two SAVE_POWER_SHORTCUT constants, so the
     * string alone does not show which slot it was passed in.
     */
    public static final String CATEGORY_CHARGE_MASTER = "charge_master";
    public static final String CATEGORY_CHARGE_PAGE = "charge_page";
    public static final String CATEGORY_CONSUMPTION_PAGE = "consumption_page";
    public static final String CATEGORY_CRASH = "crash_error";
    public static final String CATEGORY_ENERGY_SAVING_SHORTCUT = "energy_saving_shortcut";
    public static final String CATEGORY_FIRST_LAUNCH_PAGE = "first_launch_page";
    public static final String CATEGORY_HOMEPAGE = "homepage";
    public static final String CATEGORY_LAUNCH = "launch";
    public static final String CATEGORY_MENU = "menu";
    public static final String CATEGORY_NOTIFICATION_PHONECOOLER_BAR = "notification_phonecooler_bar";
    public static final String CATEGORY_NOTIFICATION_PUSH = "notification_push";
    public static final String CATEGORY_NOTIFICATION_TOGGLE = "notification_toggle";
    public static final String CATEGORY_PHONE_COOLER_PAGE = "phone_cooler_page";
    public static final String CATEGORY_RATE_US_DIALOG = "rate_us_dialog";
    public static final String CATEGORY_REMAINING_TIME_PAGE = "remaining_time_page";
    public static final String CATEGORY_SAVER_MODE_PAGE = "saver_mode_page";
    public static final String CATEGORY_SAVE_POWER_SHORTCUT = "save_power_shortcut";
    public static final String CATEGORY_SETTINGS_PAGE = "settings_page";
    public static final String CATEGORY_SETTINGS_TEMPERATURE_UNIT = "settings_temperature_unit";
    public static final String LABEL_CLICK_APP_WALL_BTN = "click_app_wall_btn";
    public static final String LABEL_CHARGE = "charge";
    public static final String LABEL_CHARGE_MASTER = "charge_master";
    public static final String LABEL_CHARGE_MASTER_DISABLE = "charge_master_disable";
    public static final String LABEL_CLICK_ABOUT_BTN = "click_about_btn";
    public static final String LABEL_CLICK_ABOUT_PRIVACY_POLICY = "about_click_privacy_policy";
    public static final String LABEL_CLICK_BACK_BTN = "click_back_btn";
    public static final String LABEL_CLICK_BATTERY_IMG = "click_battery_img";
    public static final String LABEL_CLICK_CHARGE_BTN = "click_charge_btn";
    public static final String LABEL_CLICK_CHECK_BTN = "click_check_btn";
    /**
     * Holds a value distinct from LABEL_CLICK_SHORTCUT, so the two are reported as separate
     * labels.
     */
    public static final String LABEL_CLICK_CHORTCUT = "click_chortcut";
    public static final String LABEL_CLICK_CONTINUES_IMG = "click_continues_img";
    public static final String LABEL_CLICK_COOLDOWN_BTN = "click_cooldown_btn";
    public static final String LABEL_CLICK_FEEDBACK_BTN = "click_feedback_btn";
    public static final String LABEL_CLICK_FIRST_PRIVACY_POLICY = "first_click_privacy_policy";
    public static final String LABEL_CLICK_MENU_BTN = "click_menu_btn";
    public static final String LABEL_CLICK_NOT_NOW_BTN = "click_not_now_btn";
    public static final String LABEL_CLICK_OPTIMIZE_BTN = "click_optimize_btn";
    public static final String LABEL_CLICK_PHONE_COOLER_CHECK_BTN = "click_phone_cooler_check_btn";
    public static final String LABEL_CLICK_RANK_BTN = "click_rank_btn";
    public static final String LABEL_CLICK_RATEUS_BTN = "click_rateus_btn";
    public static final String LABEL_CLICK_RATE_5STARS_BTN = "click_rate_5stars_btn";
    public static final String LABEL_CLICK_SAVER_MODE_BTN = "click_saver_mode_btn";
    public static final String LABEL_CLICK_SETTINGS_BTN = "click_settings_btn";
    public static final String LABEL_CLICK_SHORTCUT = "click_shortcut";
    public static final String LABEL_CLICK_SPEED_IMG = "click_speed_img";
    public static final String LABEL_CLICK_STATUS_IMG = "click_status_img";
    public static final String LABEL_CLICK_STOP_BTN = "click_stop_btn";
    public static final String LABEL_CLICK_TEMPERATURE_UNIT = "click_temperature_unit";
    public static final String LABEL_CLICK_TEMPERATURE_UNIT_C = "click_temperature_unit_c";
    public static final String LABEL_CLICK_TEMPERATURE_UNIT_F = "click_temperature_unit_f";
    public static final String LABEL_CLICK_TOGGLE = "click_toggle";
    public static final String LABEL_CLICK_TRICKLE_IMG = "click_trickle_img";
    public static final String LABEL_CLICK_TURN_OFF_HIDE_SYSTEM_APP = "turn_off_hide_system_app";
    public static final String LABEL_CLICK_TURN_ON_HIDE_SYSTEM_APP = "turn_on_hide_system_app";
    public static final String LABEL_CRASH = "crash";
    public static final String LABEL_DISABLE_DIALOG = "disable_dialog";
    public static final String LABEL_DRAINING_APP = "draining_app";
    public static final String LABEL_ENABLE_HOMEPAGE_GUIDE = "enable_homepage_guide";
    public static final String LABEL_ENABLE_LOAD_PAGE_GUIDE = "enable_load_page_guide";
    public static final String LABEL_ENABLE_SETTINGS_GUIDE = "enable_settings_guide";
    public static final String LABEL_HOMEPAGE = "homepage";
    public static final String LABEL_HOMEPAGE_GUIDE = "homepage_guide";
    public static final String LABEL_HOMEPAGE_SHOW = "homepage_show";
    public static final String LABEL_LOAD_PAGE_GUIDE = "load_page_guide";
    public static final String LABEL_LOW_POWER = "low_power";
    public static final String LABEL_SAVE_POWER_SHORTCUT = "save_power_shortcut";
    public static final String LABEL_SETTING_DISABLE = "setting_disable";
    public static final String LABEL_SHOW_CHARGE_PAGE = "show_charge_page";
    public static final String LABEL_SHOW_HOMEPAGE = "show_homepage";
    public static final String LABEL_TURN_OFF_NOTIFICATION_TOGGLE = "turn_off_notification_toggle";
    public static final String LABEL_TURN_ON_NOTIFICATION_TOGGLE = "turn_on_notification_toggle";


    /**
     * Local priority that dispatchEvent maps onto BelugaTracker.Priority: Critical maps to
     * Critical, and every other value, null included, maps to Normal.
     */
    public enum Priority {
        Critical,
        Normal
    }

    /**
     * Static-only holder: all state lives in the two static fields, so events queued from anywhere
     * in the process share one queue and one Handler.
     */
    public static class DefaultTracker {
        /**
         * Retry interval in milliseconds for the lifecycle methods. A lifecycle call made while
         * the backend is down is checked again after about 8 s, 16 s, 24 s and so on, until
         * initialized() returns true.
         */
        public static final long BELUGA_ANALYTICS_START_DELAY = 8000L;

        /**
         * Bound to the main looper, so retried lifecycle callbacks always run on the main thread,
         * whatever thread first called them.
         */
        private static Handler sHandler = new Handler(Looper.getMainLooper());
        /**
         * Thread-safe, unbounded FIFO of events recorded before the backend was ready; entries
         * stay here until trackPendingEvents drains them.
         */
        private static ConcurrentLinkedQueue<Event> sPendingEvents = new ConcurrentLinkedQueue<Event>();

        /**
         * Snapshot of one dispatchEvent call's arguments, kept so it can be replayed later with
         * the same prefix, value and original local priority.
         */
        private static class Event {
            public Event(String prefix, String category, String action,
                         String label, int value, Priority priority) {
                this.prefix = prefix;
                this.category = category;
                this.action = action;
                this.label = label;
                this.value = value;
                this.priority = priority;
            }

            String prefix;
            String category;
            String action;
            String label;
            int value;
            Priority priority;

            /**
             * Replays through dispatchEvent rather than calling BelugaTracker directly, so if the
             * backend were uninitialized the event would be queued again instead of dropped.
             */
            public void track() {
                dispatchEvent(prefix, category, action, label, value, priority);
            }
        }

        /**
         * Shorthand that reports a value of 1 at Critical priority. For example,
         * trackEvent(CATEGORY_MENU, ACTION_CLICK, LABEL_CLICK_ABOUT_BTN) becomes
         * dispatchEvent(null, "menu", "click", "click_about_btn", 1, Critical).
         */
        public static void trackEvent(String category, String action, String label) {
            trackEvent(category, action, label, 1, Priority.Critical);
        }

        /**
         * Re-checks readiness on each attempt by calling itself from the posted Runnable. The
         * Context stays referenced by that Runnable until the backend is ready, and each call
         * starts its own retry chain, so every call is delivered exactly once after
         * initialization.
         */
        public static void trackOnCreate(final Context context) {
            if (BelugaTracker.initialized()) {
                BelugaTracker.getInstance().trackOnCreate(context);
            } else {
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackOnCreate(context);
                    }
                }, BELUGA_ANALYTICS_START_DELAY);
            }
        }

        /**
         * Same retry loop as trackOnCreate. Because retries fire only on 8 s ticks, a lifecycle
         * call made before initialization can reach BelugaTracker after events tracked directly
         * once it became ready.
         */
        public static void trackOnPause(final Context context) {
            if (BelugaTracker.initialized()) {
                BelugaTracker.getInstance().trackOnPause(context);
            } else {
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackOnPause(context);
                    }
                }, BELUGA_ANALYTICS_START_DELAY);
            }
        }

        public static void trackOnResume(final Context context) {
            if (BelugaTracker.initialized()) {
                BelugaTracker.getInstance().trackOnResume(context);
            } else {
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackOnResume(context);
                    }
                }, BELUGA_ANALYTICS_START_DELAY);
            }
        }

        /**
         * Public callers always get a null prefix; a non-null prefix can only come from other
         * callers of the package-private dispatchEvent.
         */
        public static void trackEvent(String category, String action, String label, int value, Priority priority) {
            dispatchEvent(null, category, action, label, value, priority);
        }

        static void dispatchEvent(String prefix, String category, String action, String label, int value, Priority priority) {
            // Readiness is checked on every call, so a given event is either sent now or queued,
            // never both.
            if (BelugaTracker.initialized()) {
                BelugaTracker.Priority p = Priority.Critical == priority ? BelugaTracker.Priority.Critical : BelugaTracker.Priority.Normal;
                BelugaTracker.getInstance().trackEvent(prefix, category, action, label, value, p);
            } else {
                // Stores the local Priority rather than the mapped one; the mapping is applied
                // again when the event is replayed.
                sPendingEvents.add(new Event(prefix, category, action, label, value, priority));
            }
        }

        /**
         * Must be called after BelugaTracker becomes ready: called earlier, it returns without
         * touching the queue, and nothing in this class calls it automatically.
         */
        public static void trackPendingEvents() {
            if (BelugaTracker.initialized()) {
                // Polls until the queue is empty, so events added by other threads during the
                // drain are also sent, oldest first.
                while (!sPendingEvents.isEmpty()) {
                    // FIFO
                    sPendingEvents.poll().track();
                }
            }
        }
    }
}
