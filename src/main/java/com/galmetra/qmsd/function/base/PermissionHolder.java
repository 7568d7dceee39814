package com.galmetra.qmsd.function.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Which of the permissions that a loan needs are granted, refreshed at start and on every return
 * to a screen.
 */
public class PermissionHolder {

    public static boolean hasContactPermission;

    public static boolean hasSMSPermission;

    public static boolean hasCallLogPermission;

    public static void refresh(Context context) {
        hasContactPermission = granted(context, Manifest.permission.READ_CONTACTS);
        hasSMSPermission = granted(context, Manifest.permission.READ_SMS);
        hasCallLogPermission = granted(context, Manifest.permission.READ_CALL_LOG);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
