/*
 * Runs runtime permission checks for caller-supplied listeners through one shared instance,
 * holding at most one waiting listener. doCheck either answers at once or stores the listener and
 * asks the system. The activity must forward its own onRequestPermissionsResult here for that
 * listener to hear back.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查：已有权限直接回调，否则向系统申请，结果由 Activity 的
 * onRequestPermissionsResult 交回。申请码默认 15，setRequestCode 只对下一次申请有效。
 */
public class PermissionsChecker {

    private static final int DEFAULT_REQUEST_CODE = 15;
    private static final PermissionsChecker instance = new PermissionsChecker();

    private int mRequestCode = DEFAULT_REQUEST_CODE;
    private PermissionCheckListener mListener;

    public static PermissionsChecker getInstance() {
        return instance;
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public void doCheck(Context context, String permission, PermissionCheckListener listener) {
        // The code is consumed and reset even when the permission is already granted, so a
        // setRequestCode before such a check does not carry over to the next one.
        int requestCode = mRequestCode;
        mRequestCode = DEFAULT_REQUEST_CODE;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAccess(permission);
            return;
        }
        // A new request made while another is pending replaces the pending listener, and the cast
        // below requires the context to be an Activity.
        mListener = listener;
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCheckListener listener = mListener;
        // The listener is cleared before the callback so the callback can start another check
        // without that check's listener being wiped. requestCode is not compared, only the first
        // permission is examined, and an empty result counts as denied.
        mListener = null;
        if (listener == null) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.permissionAccess(permissions[0]);
        } else {
            listener.permissionDenied();
        }
    }

    public interface PermissionCheckListener {
        void permissionAccess(String permission);

        void permissionDenied();
    }
}
