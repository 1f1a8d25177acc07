/*
 * Checks the adapter's init and login entry and its logout against the PlatformServer the harness
 * starts. The tests cover values read at init, the storage permission gate, the config fetch that
 * fills HttpImpl fields, auto-login from a saved token, the update prompt rules, which role types
 * are uploaded, and what logout clears. Each test starts from the harness's cleared static state,
 * so HttpImpl.API_URL and NAME are null until a login fetches config.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;

import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InitAndLoginTest extends SdkHarness {

    @Test
    public void initReadsGameAndDecryptsServerAddress() {
        // Both values are set by initSDK, which the harness runs before each test.
        assertEquals("10086", RaldaTorSDK.mGame);
        assertEquals("http://127.0.0.1:18739", HttpImpl.API_SERVER);
        assertTrue(adapter.initialised);
    }

    @Test
    public void loginWithoutPermissionOnlyAsksForIt() {
        // Only read access is withdrawn; the harness granted it together with write access.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        adapter.login(game, "");
        // The login asks with request code 1 and starts only the system permission request; the
        // null that follows shows no login screen was started.
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(game.getApplication()).getNextStartedActivity().getAction());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginFetchesConfigAndShowsOptions() throws Exception {
        adapter.login(game, "");
        NewLoginActivity login = launch(NewLoginActivity.class);
        await(() -> login.findViewById(id("raldator_login_fl")).getVisibility() == View.VISIBLE);
        // The config reply fills API_URL with the server address and NAME with a value holding an
        // '@', and it stores the "qq" entry as a JSON array string.
        assertEquals(HttpImpl.API_SERVER, HttpImpl.API_URL);
        assertTrue(HttpImpl.NAME.contains("@"));
        assertTrue(ConfigUtil.ins(game).getStringShareData("qq").startsWith("["));

        // With the server unreachable, the options still show, but a network error toast comes
        // with them.
        goOffline();
        adapter.login(game, "");
        NewLoginActivity offline = launch(NewLoginActivity.class);
        await(() -> offline.findViewById(id("raldator_login_fl")).getVisibility() == View.VISIBLE);
        assertEquals(str("str_network_connection_exception"), toast());
    }

    @Test
    public void savedTokenLogsInAutomatically() {
        LoginInfo first = guestLogin();
        // exitLogin ends the session; writing user, token and uid back afterwards leaves a stored
        // token for the next login to use.
        RaldaTorSDK.exitLogin(game);
        UserInfo.setUserInfo(ConfigUtil.ins(game), first.user, first.token, first.userid);

        adapter.login(game, "");
        NewLoginActivity login = launch(NewLoginActivity.class);
        await(() -> adapter.loginAccount != null);
        assertEquals(first.userid, adapter.loginAccount.getUid());
        assertEquals(first.userid, UserInfo.getUserid(ConfigUtil.ins(game)));
        // The login screen finishes by itself, with one float icon overlay added and no input from
        // the player.
        assertTrue(login.isFinishing());
        assertEquals(1, overlays("raldator_f_iv").size());
    }

    @Test
    public void updatePromptFollowsVersionAndForce() {
        // Version 1 raises no prompt, while version 5 gives a cancelable dialog with a dismiss
        // button; force 1 removes both the cancel and the dismiss button.
        server.version = 1;
        guestLogin();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.version = 5;
        guestLogin();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        server.force = 1;
        guestLogin();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(optional, forced);
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(game.getApplication()).getNextStartedActivity().getDataString().endsWith("/download.html"));
    }

    @Test
    public void roleUploadSendsTypesOneToThreeOnly() {
        LoginInfo me = guestLogin();
        // Type 4 is dropped and type 2 is sent, so the single stored role carries the second
        // role's fields, with the level sent as the string "12".
        adapter.submitGameRoleInfo(game, new GameRoleInfo(4, 7, "七区", "r-0", "不传", 1));
        adapter.submitGameRoleInfo(game, new GameRoleInfo(2, 7, "七区", "r-1", "勇者", 12));
        await(() -> server.roles.size() == 1);
        Map<String, String> role = server.roles.get(0);
        assertEquals(me.userid, role.get("uid"));
        assertEquals("勇者", role.get("name"));
        assertEquals("12", role.get("level"));
    }

    @Test
    public void logoutClearsLoginAndFloatIcon() {
        guestLogin();
        assertEquals(1, overlays("raldator_f_iv").size());
        adapter.logout(game);
        ConfigUtil cfg = ConfigUtil.ins(game);
        // Concatenating a null would give "null", so an empty result proves all three getters
        // return empty strings.
        assertEquals("", UserInfo.getToken(cfg) + UserInfo.getUserid(cfg) + UserInfo.getUsername(cfg));
        assertTrue(overlays("raldator_f_iv").isEmpty());
        assertEquals(1, adapter.logouts);
    }
}
