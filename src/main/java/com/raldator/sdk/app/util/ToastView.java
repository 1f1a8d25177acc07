/*
 * Shows short messages: toastInfo as a centred custom Toast limited to one every two seconds, and
 * toastHint and toastHintVip as Crouton banners inside the given activity.
 */
package com.raldator.sdk.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class ToastView {

    /**
     * Time of the last toast actually shown, shared by all calls; the starting value of 0 lets the
     * first call through.
     */
    private static long mTime = 0;

    @SuppressLint("InflateParams")
    public static void toastInfo(Context context, String text) {
        long cTime = System.currentTimeMillis();
        // The gap must be strictly more than 2000 ms; e.g. after a toast at 10000, a call at 12000
        // is dropped and one at 12001 shows. Dropped calls leave mTime unchanged, so they do not
        // extend the wait.
        if ((cTime - mTime) > 2000) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(Util.getIdByName(context, "layout", "raldator_toast"), null);
            TextView tv = (TextView) view.findViewById(Util.getIdByName(context, "id", "raldator_toast_tv"));
            tv.setText(text);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mTime = cTime;
        }
    }

    public static void toastHint(Activity activity, String tips) {
        // Inflation uses the application context, while Crouton attaches the view to the activity
        // itself.
        Context context = activity.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(Util.getIdByName(context, "layout", "raldator_account_hint"), null);
        TextView tv = (TextView) view.findViewById(Util.getIdByName(context, "id", "raldator_account_hint_tv"));
        tv.setText(tips);
        Crouton.make(activity, view).show();
    }

    public static void toastHintVip(Activity activity, String msg) {
        Context context = activity.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // A different layout, but the text view id is the same raldator_account_hint_tv.
        View view = inflater.inflate(Util.getIdByName(context, "layout", "raldator_account_hit_vip"), null);
        TextView tv = (TextView) view.findViewById(Util.getIdByName(context, "id", "raldator_account_hint_tv"));
        tv.setText(msg);
        Crouton.make(activity, view).show();
    }
}
