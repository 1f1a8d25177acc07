/*
 * Walks one session through the adapter the way a host game would: init, login by registering a
 * new account, role upload, pay by platform balance and logout, printing one numbered line per
 * step. Each step after login waits on state that the SDK or the PlatformServer changes
 * (adapter.loginAccount, server.roles, the toast), because await only returns once the condition
 * holds after idling the main looper. The order matters, because role upload and pay run on the
 * session that the registration created.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.raldator.sdk.app.dialog.RegisterDialog;
import com.raldator.sdk.app.net.HttpImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a game, as the aggregator host runs it, driving the SDK through SDKyouquAdapter
 * against the platform server stand-in. Run with: mvn -B -q test -Dtest=HostExample
 */
public class HostExample extends SdkHarness {

    @Test
    public void run() throws Exception {
        assertTrue(adapter.initialised);
        System.out.println("1. initSDK: game " + RaldaTorSDK.mGame + ", platform server " + HttpImpl.API_SERVER
                + ", host told: " + adapter.initialised);

        adapter.login(game, "");
        NewLoginActivity options = launch(NewLoginActivity.class);
        // Clicking into the options before this frame is visible would press a hidden view.
        await(() -> options.findViewById(id("raldator_login_fl")).getVisibility() == View.VISIBLE);
        click(options, "ll_account_login");
        RaldatorAccountActivity account = launch(RaldatorAccountActivity.class);
        click(account, "ll_register");
        RegisterDialog form = (RegisterDialog) ShadowDialog.getLatestDialog();
        // The suffix keeps the last five digits of the clock, so a millisecond count ending in
        // 12345 gives player12345.
        String name = "player" + System.currentTimeMillis() % 100000;
        type(form, "et_account", name);
        type(form, "et_pass", "secret1");
        type(form, "et_verify", "secret1");
        click(form, "btn_register");
        await(() -> adapter.loginAccount != null);
        System.out.println("2. login: registered " + name + ", host got uid " + adapter.loginAccount.getUid()
                + " with " + adapter.loginAccount.getExtra());

        // Role type 1 lies in the one-to-three range the SDK uploads, so the server stores exactly
        // one role.
        adapter.submitGameRoleInfo(game, new GameRoleInfo(1, 7, "七区", "r-1", "勇者", 12));
        await(() -> server.roles.size() == 1);
        System.out.println("3. submitGameRoleInfo: server stored role " + server.roles.get(0));

        adapter.pay(game, new FsOrderInfo("60 钻石", "6", "ORDER-1"), new GameRoleInfo(1, 7, "七区", "r-1", "勇者", 12), null);
        PayActivity pay = launch(PayActivity.class);
        click(pay, "raldator_pay_yx");
        // Without this, ToastView would drop the pay reply if it came within two seconds of an
        // earlier toast.
        clearToast();
        click(pay, "raldator_pay_btn");
        // The server was reset before the test and is not marked paid, so this is the same balance
        // reply PayTest sees before setPaid.
        await(() -> toast() != null && toast().contains("余额"));
        System.out.println("4. pay: 6 yuan by platform balance, pay screen says: " + toast());

        adapter.logout(game);
        assertEquals(1, adapter.logouts);
        System.out.println("5. logout: host heard it (" + adapter.logouts + " logout), logged in: " + (adapter.loginAccount != null));
    }
}
