/*
 * Robolectric tests for the screen opened from the floating icon after login. It lists gifts,
 * redeems a code to the clipboard, shows contact details, and opens the user-centre and menu web
 * pages. Robolectric records started activities but does not launch them, so the tests build each
 * activity from the recorded intent. They also feed each finished screen's result back by hand,
 * which is how a refused token or the switch button reaches the game as a logout counted by the
 * adapter.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class GiftBagTest extends SdkHarness {

    /** A guest logs in from the login screen, then taps the float icon. */
    private GiftBagActivity openGiftBag() {
        NewLoginActivity login = openLogin();
        await(() -> find(login, "tv_other_login").isShown());
        click(login, "tv_other_login");
        click(ShadowDialog.getLatestDialog(), "raldator_dialog_btn2");
        await(() -> adapter.loginAccount != null);
        overlays("raldator_f_iv").get(0).findViewById(id("raldator_f_iv")).performClick();
        ShadowActivity.IntentForResult opened = awaitStartForResult(game, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT);
        GiftBagActivity bag = Robolectric.buildActivity(GiftBagActivity.class, opened.intent).setup().get();
        // Runs main-thread tasks posted up to one second ahead, so that delayed loading on the new
        // screen takes place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return bag;
    }

    /** Hands the screen's result to the game, as the system does when it finishes. */
    private void returnToGame(android.app.Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(game).receiveResult(new Intent(game, finished.getClass()), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    @Test
    public void giftBagListsGiftsRedeemsACodeAndShowsService() throws Exception {
        GiftBagActivity bag = openGiftBag();
        ViewGroup gifts = (ViewGroup) find(bag, "raldator_gb_ll");
        // The fake server offers two gifts, and the list is filled asynchronously.
        await(() -> gifts.getChildCount() == 2);
        assertEquals("新手礼包", ((TextView) gifts.getChildAt(0).findViewById(id("raldator_gb_item_title"))).getText().toString());

        gifts.getChildAt(0).findViewById(id("raldator_gb_item_get")).performClick();
        // Waits until the redeem dialog with its copy button is present.
        await(() -> find(bag, "raldator_gb_dia_copy") != null);
        String code = ((TextView) find(bag, "raldator_gb_dia_number")).getText().toString();
        click(bag, "raldator_gb_dia_copy");
        ClipboardManager clip = (ClipboardManager) bag.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        click(bag, "raldator_ser_ll");
        assertEquals(View.VISIBLE, find(bag, "raldator_menu_4_ll").getVisibility());
        assertEquals("400-800-1234", ((TextView) find(bag, "tv_tel")).getText().toString());
        assertTrue(((TextView) find(bag, "raldator_menu_4_qq")).getText().toString().contains("800012345"));
    }

    @Test
    public void qqContactWithoutStoredLinkStartsNothing() {
        guestLogin();
        // Stores an empty contact link while the contact app's package is installed, so only the
        // link decides whether anything starts.
        ConfigUtil.ins(game).storeShareDataWithCommit("qq", "");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(game.getPackageManager()).installPackage(qq);
        // Built without an intent; the preceding guest login supplies the logged-in state.
        GiftBagActivity bag = Robolectric.buildActivity(GiftBagActivity.class).setup().get();
        click(bag, "raldator_contact_inform_qq");
        assertNull(shadowOf(bag).getNextStartedActivity());
    }

    @Test
    public void refusedLoginSwitchesAccount() throws Exception {
        GiftBagActivity bag = openGiftBag();
        ViewGroup gifts = (ViewGroup) find(bag, "raldator_gb_ll");
        await(() -> gifts.getChildCount() == 2);
        // Changes the server's token so that the next gift request is refused as an expired login.
        server.accounts.get(0).token = "expired";
        clearToast();
        gifts.getChildAt(1).findViewById(id("raldator_gb_item_get")).performClick();
        await(bag::isFinishing);
        assertEquals("登录已失效，请重新登录", toast());
        // Refusal clears the saved token and finishes the screen with the switch-account result.
        assertEquals("", UserInfo.getToken(ConfigUtil.ins(game)));
        returnToGame(bag);
        assertEquals(1, adapter.logouts);
    }

    @Test
    public void userCentreSwitchButtonLogsOutInTheHost() {
        GiftBagActivity bag = openGiftBag();
        click(bag, "raldator_sa_ll");
        ShadowActivity.IntentForResult page = awaitStartForResult(bag, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT);
        // The user-centre page is opened with flag 4.
        assertEquals(4, page.intent.getIntExtra("flag", 0));
        RaldatorWebViewActivity centre = Robolectric.buildActivity(RaldatorWebViewActivity.class, page.intent).setup().get();
        click(centre, "raldator_webview_sw");
        assertTrue(centre.isFinishing());
        // The result travels in two steps: from the web page back to the gift screen, and from
        // there to the game, ending in one logout.
        shadowOf(bag).receiveResult(page.intent, shadowOf(centre).getResultCode(), shadowOf(centre).getResultIntent());
        returnToGame(bag);
        assertEquals(1, adapter.logouts);
        assertEquals("", UserInfo.getUserid(ConfigUtil.ins(game)));
    }

    @Test
    public void floatMenuOpensItsWebPage() {
        guestLogin();
        // The menu item "3" ends up as type=3 in the page url, next to the account's uid.
        RaldatorXF.FloatClick("3");
        Intent page = awaitStartForResult(game, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT).intent;
        assertEquals(4, page.getIntExtra("flag", 0));
        assertTrue(page.getStringExtra("url").endsWith("/user.html?uid=" + server.accounts.get(0).uid + "&type=3"));
    }
}
