package com.raldator.sdk.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;

import java.util.UUID;

/**
 * Resource lookups by name, the device id and the small checks the screens share.
 */
public class Util {

    /**
     * Resource id of the given type and name in the context's package; 0 when there is none.
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Same lookup in the SDK's context; note the order: name first, then type.
     */
    public static int getIdByName(String name, String type) {
        return getIdByName(RaldaTorSDK.getContext(), type, name);
    }

    public static int getStringIdByName(String name) {
        return getIdByName(name, "string");
    }

    /**
     * The attribute ids of a declare-styleable, read from the R class of the context's package.
     */
    public static int[] getStyleableIntArray(Context context, String name) {
        return (int[]) getStyleableField(context, name);
    }

    /**
     * The index of one attribute within a declare-styleable, e.g. LoginItemView_text.
     */
    public static int getStyleableFieldId(Context context, String styleable, String field) {
        return (Integer) getStyleableField(context, styleable + "_" + field);
    }

    private static Object getStyleableField(Context context, String field) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no styleable " + field, e);
        }
    }

    /**
     * The device id sent with every request: made once, then kept in the settings.
     */
    public static String getUUID(Context context) {
        ConfigUtil cfg = ConfigUtil.ins(context);
        String uuid = UserInfo.getUuid(cfg);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            UserInfo.setUuid(cfg, uuid);
        }
        return uuid;
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * The server no longer accepts this login: show why, clear the login and hand the
     * switch-account result back to whoever opened the screen.
     */
    public static void switchAccount(Activity activity, String message) {
        ToastView.toastInfo(activity, message);
        UserInfo.exitLogin(ConfigUtil.ins(activity));
        activity.setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, new Intent());
        activity.finish();
    }
}
