/*
 * Holds the data shown for one application package: its ApplicationInfo, icon, name, a value with
 * its percent, and disabled and system flags. Equality and hash code depend only on the package
 * name, so two beans for the same package count as one in sets and maps whatever their other
 * fields are. The package name must therefore be set before the bean is compared or hashed.
 */
package com.zenlanor.batterymaster.beans;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

public class ProcessBean {
    private ApplicationInfo appInfo;
    private Drawable icon;
    private String name;
    @NonNull
    private String packageName;
    private double value;
    private double percent;

    /**
     * Volatile, so a change made on one thread is seen by reads on other threads without extra
     * locking.
     */
    private volatile boolean disable;
    private boolean isSystem;

    /**
     * The copy is shallow: the new bean shares the same Drawable and ApplicationInfo objects, and
     * only the primitive and String fields are copied by value. No super.clone call is made, so
     * Cloneable is not needed.
     */
    @Override
    public ProcessBean clone() {
        ProcessBean processBean = new ProcessBean();
        processBean.setName(this.name);
        processBean.setIcon(this.icon);
        processBean.setValue(this.value);
        processBean.setPercent(this.percent);
        processBean.setApplicationInfo(this.appInfo);
        processBean.setDisable(this.disable);
        processBean.setSystem(this.isSystem);
        processBean.setPackageName(this.packageName);
        return processBean;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-ProcessBean argument falls to the instanceof check and returns false. A
        // null package name on this bean throws instead.
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ProcessBean)) {
            return false;
        } else {
            ProcessBean processBean = (ProcessBean) obj;
            return getPackageName().equals(processBean.getPackageName());
        }
    }

    public ApplicationInfo getApplicationInfo() {
        return appInfo;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public double getPercent() {
        return percent;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // This is kept consistent with equals by hashing the same package name, so equal beans
        // land in the same hash bucket.
        return getPackageName().hashCode();
    }

    public boolean isDisable() {
        return disable;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.appInfo = applicationInfo;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
