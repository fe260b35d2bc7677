package com.lanvaro.v900.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppTools {

    /**
     * The versionName of this app's manifest, or "" if the package is not found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * Android 系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
