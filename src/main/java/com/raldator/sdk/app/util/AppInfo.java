/*
 * Reads details of the running app's own package from PackageManager: its icon, label, version
 * name and code, requested permissions and first signing signature. Each getter first resolves the
 * package name through getPackageName, then queries PackageManager with the flag it needs. On
 * NameNotFoundException it logs the stack trace and returns null, or 0 for the version code.
 */
package com.raldator.sdk.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

public class AppInfo {

    /**
     * Looks up the context's package name again and returns the packageName from its PackageInfo,
     * or null if the lookup fails.
     */
    private static String getPackageName(Context context) {
        String packname = null;
        try {
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packname = packinfo.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return packname;
    }

    public static Drawable getAppIcon(Context context) {
        Drawable icon = null;
        try {
            String packname = getPackageName(context);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packname, 0);
            icon = appInfo.loadIcon(pm);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }

    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            String packname = getPackageName(context);
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(packname, 0);
            versionName = packinfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        // A value of 0 comes back when the lookup fails.
        int versionCode = 0;
        try {
            String packname = getPackageName(context);
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(packname, 0);
            versionCode = packinfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getAppName(Context context) {
        String appName = null;
        try {
            String packname = getPackageName(context);
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packname, 0);
            appName = appInfo.loadLabel(pm).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * requestedPermissions is null when the manifest requests none, so callers must handle null as
     * well as an empty array.
     */
    public static String[] getAppPermission(Context context) {
        String[] permission = null;
        try {
            String packname = getPackageName(context);
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_PERMISSIONS);
            permission = packinfo.requestedPermissions;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return permission;
    }

    /**
     * GET_SIGNATURES is needed for signatures to be filled in; only the first entry is used, and
     * toCharsString renders it as a hex character string. Only NameNotFoundException is caught
     * here.
     */
    public static String getAppSignature(Context context) {
        String signature = null;
        try {
            String packname = getPackageName(context);
            PackageInfo packinfo = context.getPackageManager().getPackageInfo(packname, PackageManager.GET_SIGNATURES);
            android.content.pm.Signature[] signs = packinfo.signatures;
            signature = signs[0].toCharsString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return signature;
    }
}
