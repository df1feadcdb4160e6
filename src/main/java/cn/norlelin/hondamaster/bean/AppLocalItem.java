/*
 * Plain mutable holder for one APK's path, size, label, icon, package name and version. Each
 * getter returns exactly what the matching setter stored, with no checks, so fields stay null or
 * zero until a caller fills them.
 */
package cn.norlelin.hondamaster.bean;

import android.graphics.drawable.Drawable;

/**
 * Holds an APK file found on the device with the package data read from it.
 */
public class AppLocalItem {
    private Drawable appIcon;
    private String appName;
    private String appPath;
    /**
     * Stored as given; the class applies no unit or range.
     */
    private long appSize;
    private String packageName;
    private int versionCode;
    private String versionName;


    public Drawable getAppIcon() {
        return this.appIcon;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppPath() {
        return this.appPath;
    }

    public long getAppSize() {
        return this.appSize;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    /**
     * The Drawable reference is kept as passed, so holder and caller share the same object.
     */
    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
