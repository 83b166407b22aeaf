/*
 * Keeps one shared instance that scans running app processes, ranks installed apps by CPU time and
 * kills the non-system ones in the background. detect queues a scan on a single background thread
 * unless one is already running or, when not forced, a kill happened in the last five minutes. The
 * scan reads each process's CPU ticks from /proc, groups them by package and merges them into a
 * growing store of beans, then a main-thread step tells listeners how many apps are active.
 * killAll kills the active packages and records the time with the Once library, which starts the
 * cooldown that detect, isCleared and the main-thread step all check. One static lock guards the
 * store, and each scan replaces the active list whole.
 */
package com.zenlanor.batterymaster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.beans.ProcessBean;
import com.jaredrummler.android.processes.AndroidProcesses;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

/**
 * 单例，用于应用检测
 */
public class BackgroundProcessManager {


    private static final String TAG = BackgroundProcessManager.class.getSimpleName();



    /**
     * Guards mStorageProcesses, which the scan thread writes and which cloneAllProcess and
     * findProcessByPackageName read.
     */
    private static final Object sProcessesLock = new Object();
    /**
     * Volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile BackgroundProcessManager sInstance;
    /**
     * Every app other than this one that any scan has seen; beans are never removed, only flagged
     * disabled when absent from the latest scan, and the list is kept sorted by CPU time, largest
     * first.
     */
    private List<ProcessBean> mStorageProcesses = new ArrayList<>();
    /**
     * Non-system apps found running by the latest scan; killAll empties it in place, as do the
     * cooldown checks in detect and in the scan's main-thread step.
     */
    private volatile List<ProcessBean> mActiveProcesses = new ArrayList<>();

    /**
     * Set by detect before queueing a scan and reset only on the main thread after it; while it is
     * set, detect and killAll return at once.
     */
    private volatile boolean isRunning = false;
    /**
     * True when the last scan left nothing to kill or a kill was done; read through isCleared,
     * which also counts the cooldown.
     */
    private volatile boolean isCleared;
    /**
     * A single thread runs queued scans one after another, so two scans never overlap on this
     * executor.
     */
    private Executor mSingleExecutor = Executors.newSingleThreadExecutor();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Once tags: DETECTED is marked after each scan and CLEARED after each kill, and their
     * timestamps drive the interval checks.
     */
    private static final String DETECTED = "DETECTED";
    private static final String CLEARED = "CLEARED";

    /**
     * Scans on the single background executor, which swaps in the new list whole, then hands on to
     * the main looper, so listener dispatch and the isRunning reset happen on the main thread.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // A failing process query is caught so the main-thread step below still runs and
            // resets isRunning; without that, detect would refuse every later call.
            try {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = AndroidProcesses.getRunningAppProcessInfo(CBMasterApplication.getInstance());
                handleProcess(runningAppProcessInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Once.markDone(DETECTED);
                    // A kill within the cooldown overrides the fresh scan: the list is emptied so
                    // listeners see zero even if apps have started again.
                    if (Once.beenDone(TimeUnit.MINUTES.toMillis(CLEAR_INTERVAL_TIME),CLEARED)) {
                        LogUtil.e(TAG, "detect post, has cleared in "+CLEAR_INTERVAL_TIME+" minute");
                        mActiveProcesses.clear();
                    }
                    if(mActiveProcesses.size()>0){
                        isCleared = false;
                    }else {
                        isCleared = true;
                        // With nothing left to kill, the extend time is reset to 0 and persisted.
                        setExtendMinute(0);
                    }
                    dispatchProcessChanged();
                    // Reset only after listeners are told, so a detect or killAll started from a
                    // listener callback during dispatch is still refused.
                    isRunning = false;
                }
            });
        }
    };

    private ActivityManager mActivityManager;
	private PackageManager mPackageManager;
    private List<OnProcessChangedListener> mListeners = new ArrayList<OnProcessChangedListener>();
    private int mExtendMinute;
    /**
     * Cooldown after a kill, in minutes, shared by detect, killAll, isCleared and the scan's
     * main-thread step.
     */
    private static final int CLEAR_INTERVAL_TIME = 5;//清理后的冷却时间（分钟）
    /**
     * Minimum gap between unforced scans, in minutes, checked against the DETECTED tag in detect.
     */
    private static final int DETECT_INTERVAL_TIME = 0;//扫描间隔（分钟）

    /**
     * Reads the saved extend time once; later changes go through setExtendMinute, which also saves
     * them.
     */
    private BackgroundProcessManager() {
        mActivityManager = (ActivityManager) CBMasterApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = CBMasterApplication.getInstance().getPackageManager();
        mExtendMinute = SharedPreferencesUtils.getInstance().getExtendTime();
    }

    /**
     * Each listener that isn't null gets the size of the active list, or 0 if the list is null.
     */
    private void dispatchProcessChanged() {
        for (OnProcessChangedListener listener : mListeners) {
            if (listener != null) {
                if (mActiveProcesses == null) {
                    listener.onProcessChanged(0);
                } else {
                    listener.onProcessChanged(mActiveProcesses.size());
                }
            }
        }
    }

    /**
     * Linear search of the store under the lock; Java locks are reentrant, so handleProcess can
     * call this while it already holds the lock.
     */
    private ProcessBean findProcessByPackageName(@NonNull String packageName) {
        synchronized (sProcessesLock) {
            for (ProcessBean processBean : mStorageProcesses) {
                if (processBean != null) {
                    if (packageName.equals(processBean.getPackageName())) {
                        return processBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the whole stat file of the given pid into a string and sums its four CPU time fields,
     * in clock ticks.
     */
    private long getAppProcessTime(int pid) {
        String processStat = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream("/proc/" + pid + "/stat");
            byte[] buffer = new byte[1024];
            int len;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            processStat = bos.toString();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays 0 when the file can't be read or has fewer than 17 space-separated fields, so such
        // a process adds nothing to its package's total.
        long appProcessTime = 0;
        if (processStat != null) {
            String[] processStats = processStat.split(" ");
            if (processStats != null) {
                // utime, stime, cutime, cstime are fields 14-17 of /proc/<pid>/stat
                if (processStats.length >= 17) {
                    // Example: fields 14 to 17 of "120 30 0 0" give 120 + 30 + 0 + 0 = 150 ticks.
                    long utime = string2Long(processStats[13]);
                    long stime = string2Long(processStats[14]);
                    long cutime = string2Long(processStats[15]);
                    long cstime = string2Long(processStats[16]);
                    appProcessTime = utime + stime + cutime + cstime;
                }
            }
        }
        return appProcessTime;
    }

    public static BackgroundProcessManager getInstance() {
        if (sInstance == null) {
            synchronized (BackgroundProcessManager.class) {
                if (sInstance == null) {
                    sInstance = new BackgroundProcessManager();
                }
            }
        }
        return sInstance;
    }

    @NonNull
    private void handleProcess(List<ActivityManager.RunningAppProcessInfo> processInfos) {
        // A null or empty list returns before anything is touched, so the previous store and
        // active list stay as they were.
        if (processInfos == null || processInfos.size() == 0) return;
        List<ProcessBean> activeProcesses = new ArrayList<>();
        PackageManager pm = CBMasterApplication.getInstance().getPackageManager();
        Map<String, PackageInfo> packageInfoMap = new HashMap<>();
        String processName;
        Map<String,Long> processTimeMap = new HashMap<>();
        for (ActivityManager.RunningAppProcessInfo androidAppProcess : processInfos) {
            if (androidAppProcess == null || TextUtils.isEmpty(androidAppProcess.processName)) continue;
            processName = androidAppProcess.processName;
            if (!TextUtils.isEmpty(processName)) {
                // A process name like "com.example:remote" is cut at the colon, so every process
                // of one app maps to "com.example" and their times are added together.
                processName = processName.split(":")[0];
                if(TextUtils.isEmpty(processName)) continue;
                try {
                    // The first process of a package looks up its PackageInfo, and a
                    // NameNotFoundException skips it so a later process with the same name tries
                    // again; later processes only add their ticks.
                    if(packageInfoMap.get(processName) == null) {
                        PackageInfo packageInfo = pm.getPackageInfo(processName, 0);
                        if (packageInfo != null) {
                            packageInfoMap.put(processName, packageInfo);
                            processTimeMap.put(processName,getAppProcessTime(androidAppProcess.pid));
                        }
                    }else {
                        processTimeMap.put(processName,processTimeMap.get(processName)+getAppProcessTime(androidAppProcess.pid));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // If no process name resolved to a package, the store and active list are left unchanged.
        if (packageInfoMap.size() == 0) return;
        // The installed-app list drives this loop, so a bean is made only for a package that is
        // both installed and found running with PackageInfo.
        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        synchronized (sProcessesLock) {
			for (ApplicationInfo installedApp : installedApplications) {
                if (installedApp == null) continue;
                String packageName = installedApp.packageName;
				if(TextUtils.equals(packageName, CBMasterApplication.getInstance().getPackageName()))continue;
                PackageInfo packageInfo = packageInfoMap.get(packageName);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    boolean isSystemApp = isSystemApp(applicationInfo);
                    if (isSystemApp) {
                        LogUtil.v(TAG, "[system] " + packageName);
                    } else {
                        LogUtil.v(TAG, "[app] " + packageName);
                    }
                    Drawable drawable = applicationInfo.loadIcon(mPackageManager);
                    String appName = String.valueOf(applicationInfo.loadLabel(mPackageManager));
                    // An app with an empty label is neither stored nor counted as active.
                    if (TextUtils.isEmpty(appName)) continue;
                    // An existing bean keeps the name, icon and system flag from when it was first
                    // seen; only its time value is refreshed.
                    ProcessBean processBean = findProcessByPackageName(packageName);
                    if (processBean == null) {
                        processBean = new ProcessBean();
                        processBean.setName(appName);
                        processBean.setIcon(drawable);
                        processBean.setPackageName(packageName);
                        processBean.setApplicationInfo(applicationInfo);
                        processBean.setSystem(isSystemApp);
                        mStorageProcesses.add(processBean);
                    }
                    // Every key of packageInfoMap also has an entry in processTimeMap, because
                    // both are filled together at the first process of a package.
                    processBean.setValue(processTimeMap.get(packageName).longValue());
                    activeProcesses.add(processBean);
                }
            }
            // Sorts by value, largest first: a bean with 150 ticks comes before one with 50.
            Collections.sort(mStorageProcesses, new Comparator<ProcessBean>() {
                @Override
                public int compare(ProcessBean lhs, ProcessBean rhs) {
                    double value = lhs.getValue() - rhs.getValue();
                    if (value < 0) {
                        return 1;
                    } else if (value > 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            List<ProcessBean> active = new ArrayList<>();
            double totalValue = 0;
            // The total also counts disabled beans, whose value is left over from an earlier scan;
            // system apps seen this scan are enabled but kept out of the active list.
            for (ProcessBean processBean : mStorageProcesses) {
                totalValue += processBean.getValue();
                if (activeProcesses.contains(processBean)) {
                    if (!processBean.isSystem()) {
                        active.add(processBean);
                    }
                    processBean.setDisable(false);
                } else {
					processBean.setDisable(true);
                }
            }
            for (ProcessBean processBean : mStorageProcesses) {
                // Example: values 150 and 50 give a total of 200, so the percents are 75 and 25.
                processBean.setPercent(processBean.getValue() / totalValue * 100);
            }
            // The new list replaces the old one whole, so a reader never sees it half filled.
            mActiveProcesses = active;
        }
    }

    private boolean isSystemApp(ApplicationInfo pInfo) {
        // A null ApplicationInfo counts as a system app, so it is never put in the active list.
        return pInfo == null || (pInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    /**
     * Text that isn't a valid long gives 0.
     */
    private long string2Long(String text) {
        long value = 0;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Returns copies of stored beans, disabled ones included, whose percent (0 to 100) is at least
     * minPercent.
     */
    public List<ProcessBean> cloneAllProcess(float minPercent) {
        List<ProcessBean> processBeans = new ArrayList<>();
        // Copies are taken under the lock, so a running scan can't change the store or its values
        // while they are read.
        synchronized (sProcessesLock) {
            for (ProcessBean processBean : mStorageProcesses) {
                if (processBean.getPercent() >= minPercent) {
                    processBeans.add(processBean.clone());
                }
            }
        }
        return processBeans;
    }

    /**
     * isForce skips both Once checks but never the isRunning guard. When an unforced call returns
     * early, listeners are still called 300 ms later on the main thread with the current count.
     */
    public void detect(boolean isForce) {
        if (isRunning) {
            LogUtil.e(TAG, "Detect is running, return");
            return;
        }
        if (!isForce) {
            if (Once.beenDone(TimeUnit.MINUTES.toMillis(CLEAR_INTERVAL_TIME),CLEARED)) {
                LogUtil.e(TAG, "has cleared in "+CLEAR_INTERVAL_TIME+" minute");
                isCleared = true;
                // Cleared in place, so a caller holding the list from getProcesses sees it empty
                // too.
                mActiveProcesses.clear();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchProcessChanged();
                    }
                },300);
                return;
            }
            if(Once.beenDone(TimeUnit.MINUTES.toMillis(DETECT_INTERVAL_TIME),DETECTED)){
                LogUtil.e(TAG, "has detected in "+DETECT_INTERVAL_TIME+" minute");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchProcessChanged();
                    }
                },300);
                return;
            }
        }
        LogUtil.e(TAG, "start Detect: force: " + isForce);
        isRunning = true;
        mSingleExecutor.execute(mCheckRunnable);
    }

    public int getExtendMinute() {
        return mExtendMinute;
    }

    /**
     * Returns the current list: a later scan replaces it, and killAll clears it in place.
     */
    public List<ProcessBean> getProcesses() {
        return mActiveProcesses;
    }

    /**
     * True while the flag is set or while a kill is still within the five-minute cooldown.
     */
    public synchronized boolean isCleared() {
        return isCleared || Once.beenDone(TimeUnit.MINUTES.toMillis(CLEAR_INTERVAL_TIME), CLEARED);
    }

    /**
     * Does nothing while a scan is running. Within the cooldown it only sets the flag; otherwise
     * it asks ActivityManager to kill each active package's background processes, empties the list
     * in place and starts the cooldown. Listeners are not told here.
     */
    public void killAll() {
		if(isRunning){
            return;
        }
		if(Once.beenDone(TimeUnit.MINUTES.toMillis(CLEAR_INTERVAL_TIME),CLEARED)){
            LogUtil.e(TAG, "has killAll in "+CLEAR_INTERVAL_TIME+" minute");
            isCleared = true;
		}else {
            if( mActiveProcesses != null) {
                isCleared = true;
                Iterator<ProcessBean> iterator = mActiveProcesses.listIterator();
                while (iterator.hasNext()) {
                    ProcessBean processBean = iterator.next();
                    LogUtil.v(TAG, "packageName: " + processBean.getPackageName());
                    mActivityManager.killBackgroundProcesses(processBean.getPackageName());
                }
                mActiveProcesses.clear();
                // Starting the cooldown makes unforced detect calls report an empty list for five
                // minutes without scanning.
                Once.markDone(CLEARED);
            }
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called once per
     * dispatch.
     */
    public void registerListener(OnProcessChangedListener listener) {
        if (listener != null) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * The value is also saved to shared preferences, so the next instance reads it back in its
     * constructor.
     */
    public void setExtendMinute(int extendMinute) {
        mExtendMinute = extendMinute;
		SharedPreferencesUtils.getInstance().setExtendTime(extendMinute);
    }

    /**
     * Null or unknown listeners are ignored.
     */
    public void unRegisterListener(OnProcessChangedListener listener) {
        if (listener != null) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

	/**
	 * Called on the main thread with the size of the active list after a scan, or 300 ms after an
	 * early return from detect.
	 */
	public interface OnProcessChangedListener {
        void onProcessChanged(int count);
    }

}
