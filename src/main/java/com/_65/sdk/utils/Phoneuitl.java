package com._65.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Phoneuitl {
    /** The label of the installed package, or null when there is no such package. */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
