package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.UserInfo;

import org.junit.Test;

public class InitAndLoginTest extends SdkHarness {

    @Test
    public void initReadsGameAndDecryptsServerAddress() {
        assertEquals("10086", RaldaTorSDK.mGame);
        assertEquals("http://127.0.0.1:18739", HttpImpl.API_SERVER);
        assertTrue(adapter.initialised);
    }

    @Test
    public void loginWithoutPermissionOnlyAsksForIt() {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        adapter.login(game, "");
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(game.getApplication()).getNextStartedActivity().getAction());
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginFetchesConfigAndShowsOptions() {
        adapter.login(game, "");
        NewLoginActivity login = launch(NewLoginActivity.class);
        await(() -> login.findViewById(id("raldator_login_fl")).getVisibility() == View.VISIBLE);
        assertEquals(HttpImpl.API_SERVER, HttpImpl.API_URL);
        assertTrue(HttpImpl.NAME.contains("@"));
        assertTrue(ConfigUtil.ins(game).getStringShareData("qq").startsWith("["));
    }

    @Test
    public void savedTokenLogsInAutomatically() {
        LoginInfo first = guestLogin();
        RaldaTorSDK.exitLogin(game);
        UserInfo.setUserInfo(ConfigUtil.ins(game), first.user, first.token, first.userid);

        adapter.login(game, "");
        NewLoginActivity login = launch(NewLoginActivity.class);
        await(() -> adapter.loginAccount != null);
        assertEquals(first.userid, adapter.loginAccount.getUid());
        assertEquals(first.userid, UserInfo.getUserid(ConfigUtil.ins(game)));
        assertTrue(login.isFinishing());
        assertNotNull(shadowOf(game.getWindowManager()));
    }
}
