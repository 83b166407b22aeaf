package jonathanfinerty.once;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the jonathanfinerty Once library, which no registry serves. Keeps, per tag, the
 * last time it was marked done and whether it is on the to-do list, in one preferences file.
 * Session marks are held in memory.
 */
public class Once {

    public static final int THIS_APP_INSTALL = 0;
    public static final int THIS_APP_VERSION = 1;
    public static final int THIS_APP_SESSION = 2;

    private static final String DONE = "done:";
    private static final String TODO = "todo:";

    private static SharedPreferences prefs;
    private static long lastUpdateTime;
    private static final Set<String> session = Collections.synchronizedSet(new HashSet<String>());

    public static void initialise(Context context) {
        prefs = context.getSharedPreferences("once", Context.MODE_PRIVATE);
        try {
            lastUpdateTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            lastUpdateTime = 0;
        }
    }

    public static boolean beenDone(String tag) {
        return beenDone(THIS_APP_INSTALL, tag);
    }

    public static boolean beenDone(int scope, String tag) {
        if (scope == THIS_APP_SESSION) {
            return session.contains(tag);
        }
        return prefs.contains(DONE + tag)
                && (scope == THIS_APP_INSTALL || prefs.getLong(DONE + tag, 0) >= lastUpdateTime);
    }

    public static boolean beenDone(TimeUnit unit, long amount, String tag) {
        return beenDone(unit.toMillis(amount), tag);
    }

    public static boolean beenDone(long timeSpanMillis, String tag) {
        return prefs.contains(DONE + tag)
                && prefs.getLong(DONE + tag, 0) >= System.currentTimeMillis() - timeSpanMillis;
    }

    public static void markDone(String tag) {
        session.add(tag);
        prefs.edit().putLong(DONE + tag, System.currentTimeMillis()).remove(TODO + tag).apply();
    }

    /** The scope is taken for the library's signature; the tag is always put on the list. */
    public static void toDo(int scope, String tag) {
        prefs.edit().putBoolean(TODO + tag, true).apply();
    }

    public static boolean needToDo(String tag) {
        return prefs.contains(TODO + tag);
    }
}
