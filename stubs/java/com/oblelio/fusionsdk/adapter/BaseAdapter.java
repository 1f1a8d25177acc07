package com.oblelio.fusionsdk.adapter;

import android.app.Activity;
import android.content.Intent;

import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;

import org.json.JSONObject;

/**
 * Plain stand-in for the aggregator host's adapter base, which the host loads into a game: the
 * calls the adapter overrides, and the three reports it makes back, kept where the host can read
 * them.
 */
public abstract class BaseAdapter {
    /** What the host was told: init done, the last login, and how many logouts. */
    public boolean initialised;
    public ApiLoginAccount loginAccount;
    public int logouts;

    public abstract void initSDK(Activity activity);

    public abstract void login(Activity activity, String param);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, FsOrderInfo fsOrderInfo, GameRoleInfo gameRoleInfo, JSONObject objectExt);

    public abstract void exit(Activity activity);

    public abstract void submitGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo);

    public abstract void showFloatView(Activity activity, boolean show);

    public abstract boolean isShowExitDialog();

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void afterInitSDK() {
        initialised = true;
    }

    public void afterLoginSDK(ApiLoginAccount account) {
        loginAccount = account;
    }

    public void afterLogoutSDK() {
        loginAccount = null;
        logouts++;
    }
}
