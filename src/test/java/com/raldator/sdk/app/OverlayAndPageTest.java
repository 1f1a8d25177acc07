/*
 * Checks the overlays and pages outside the login and pay flows: the login notice, the welcome
 * hint of AccountFloatingLayer, the permission dialog and the terms page. Overlays are located
 * through overlays(), which returns the windows the window manager holds that contain a view with
 * the given id.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldator.sdk.app.dialog.PermissionDialog;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountFloatingLayer;
import com.raldator.sdk.app.util.LoginInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OverlayAndPageTest extends SdkHarness {

    @Test
    public void loginNoticeAndWelcomeOverlaysShow() {
        // The notice is sent as markup, and only its text is expected on screen, without the tags.
        server.notice = "<b>今晚维护</b>";
        LoginInfo me = guestLogin();
        View notice = overlays("raldator_notice_tv").get(0);
        assertEquals("今晚维护", ((TextView) notice.findViewById(id("raldator_notice_tv"))).getText().toString());
        // The notice button removes its own overlay.
        notice.findViewById(id("raldator_notice_btn")).performClick();
        assertTrue(overlays("raldator_notice_tv").isEmpty());

        new AccountFloatingLayer(game).show(game);
        assertTrue(AccountFloatingLayer.isRun);
        // The welcome hint is only expected after the looper is advanced 600 ms; it then removes
        // itself, which the last await waits for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View welcome = overlays("raldator_account_hint_tv").get(0);
        // The hint is the guest's user name followed by the welcome suffix.
        assertEquals(me.user + "，欢迎进入游戏！",
                ((TextView) welcome.findViewById(id("raldator_account_hint_tv"))).getText().toString());
        await(() -> overlays("raldator_account_hint_tv").isEmpty());
    }

    @Test
    public void permissionDialogLeadsToSettings() {
        new PermissionDialog(game).show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("str_apply_permission_fail"), shadowOf(dialog).getTitle().toString());
        // The negative button opens the app's details settings as a start for result.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void termsLinkOpensTheServerPageWithItsTitle() {
        NewLoginActivity login = openLogin();
        // The other-login link only shows once the options are up, so the click waits for it.
        await(() -> find(login, "tv_other_login").isShown());
        click(login, "tv_other_login");
        click(ShadowDialog.getLatestDialog(), "raldator_mobile_reg_clause");
        RaldatorWebViewActivity page = launch(RaldatorWebViewActivity.class);
        assertEquals(str("str_service_terms"), ((TextView) find(page, "raldator_webview_title")).getText().toString());
        // The terms page shows its title from resources, hides its switch and loads API_URL plus
        // "/service.html".
        assertEquals(View.GONE, find(page, "raldator_webview_sw").getVisibility());
        assertEquals(HttpImpl.API_URL + "/service.html", shadowOf((WebView) find(page, "raldator_webview_wv")).getLastLoadedUrl());
    }
}
