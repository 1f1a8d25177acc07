/*
 * Robolectric tests for logging in through a separate box app. Without the app, only a toast
 * appears. With it, the fake package and launcher entry let the SDK start the app for result; the
 * test then plays the app's part. It approves the request on the fake server and answers with the
 * auth string encrypted under the key and iv derived from the game id, device id and SDK key, and
 * the SDK logs in the approved account.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AuthLoginTest extends SdkHarness {
    private static final String BOX = "com.hyhy.box";

    private NewLoginActivity openOptions() {
        NewLoginActivity login = openLogin();
        // The screen opens asynchronously, so the helper waits until the auth-login option is
        // actually shown.
        await(() -> find(login, "ll_auth_login").isShown());
        return login;
    }

    @Test
    public void withoutTheBoxOnlyTellsSo() throws Exception {
        // No package is installed in this test.
        click(openOptions(), "ll_auth_login");
        awaitToast(str("str_uninstalled_box_hint"));
    }

    @Test
    public void boxAuthorisesAndTheAccountLogsIn() throws Exception {
        PackageInfo box = new PackageInfo();
        box.packageName = BOX;
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = BOX;
        // Installing the package and registering a launcher activity for it lets the SDK find the
        // app and build an intent to start it.
        shadowOf(game.getPackageManager()).installPackage(box);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = BOX;
        launcher.activityInfo.name = BOX + ".MainActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent().addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BOX), launcher);
        String uid = account("erin", "pw", null).uid;

        NewLoginActivity login = openOptions();
        click(login, "ll_auth_login");
        // Waits for the start-for-result with request code 303 and checks that it targets the box
        // package.
        ShadowActivity.IntentForResult toBox = awaitStartForResult(login, 303);
        assertEquals(BOX, toBox.intent.getComponent().getPackageName());
        String auth = toBox.intent.getStringExtra("auth");

        // The box: its player approves, and it answers with the authorisation encrypted for this device.
        server.approve(auth, "erin");
        // The key is the MD5 hex of game id plus device id, reversed: 32 characters, hence 32
        // bytes for AES.
        String key = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mGame + Util.getUUID(game))).reverse().toString();
        // The iv is the reversed MD5 hex of the SDK key, characters 12 to 27: 16 characters, the
        // 16 bytes AES/CBC needs.
        String iv = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mKey)).reverse().toString().substring(12, 28);
        JSONObject answer = new JSONObject().put("code", 200)
                .put("data", new JSONObject().put("access", ApiCrypter.encrypt(auth, key, iv)));
        // Delivers the app's result, a SUCCESS state and a JSON answer with code 200, to the login
        // screen as the system would.
        shadowOf(login).receiveResult(toBox.intent, Activity.RESULT_OK,
                new Intent().putExtra("state", "SUCCESS").putExtra("json", answer.toString()));
        await(() -> adapter.loginAccount != null);
        assertEquals(uid, adapter.loginAccount.getUid());
    }
}
