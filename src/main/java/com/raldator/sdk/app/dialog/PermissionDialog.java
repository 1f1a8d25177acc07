/*
 * Wraps a stock AlertDialog that tells the user a permission request failed and offers either to
 * close it or to open this app's system settings page. The dialog is built once in the constructor
 * and appears only when show is called.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.util.Util;

public class PermissionDialog {
    private AlertDialog alertDialog;

    public PermissionDialog(@NonNull Context context) {
        // Defaults to cancelable, so the back key can close the dialog.
        this(context, true);
    }

    public PermissionDialog(@NonNull Context context, boolean cancelable) {
        init(context, cancelable);
    }

    /**
     * Title, message and button texts come from string resources looked up by name through the SDK
     * context, not the passed one. The positive button carries the cancel text and only dismisses;
     * the negative button leads to settings.
     */
    private void init(final Context context, boolean cancelable) {
        alertDialog = new AlertDialog.Builder(context).setTitle(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_apply_permission_fail"))).
                setMessage(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_reject_permission_alert"))).setPositiveButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_cancel")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).setNegativeButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_go_settings")), new DialogInterface.OnClickListener() {
                    // The passed context must be an Activity, because this handler casts it to
                    // start settings for a result with request code 120; any other Context throws
                    // ClassCastException.
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The settings screen is chosen by a package URI built from the passed
                        // context's package name.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        ((Activity) context).startActivityForResult(intent, 120);
                    }
                }).setCancelable(cancelable).create();
    }

    public void show() {
        if (alertDialog != null) {
            alertDialog.show();
        }

    }
}
