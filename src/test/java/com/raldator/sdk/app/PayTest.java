/*
 * Drives the pay screen after a guest login. openPay wires the startPay listener so that success
 * or error is recorded in payResult. The pay helper resets the toast throttle, picks a method,
 * presses pay and waits on a condition chosen for that method, while logged searches Robolectric's
 * log for a tag and a fragment. The switches on the server (setPaid, payModes, binding) decide
 * which branch a pay request takes.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.net.HttpImpl;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkHarness {
    /**
     * Stays null until the listener fires; closeAndBackReportAnError resets it between its two
     * checks.
     */
    private String payResult;

    private PayActivity openPay() {
        guestLogin();
        RaldaTorSDK.startPay(game, new IPayListener() {
            @Override
            public void success() {
                payResult = "success";
            }

            @Override
            public void error() {
                payResult = "error";
            }
        }, "60 钻石", "6", "ORDER-9", "7");
        return launch(PayActivity.class);
    }

    /**
     * Clearing the toast first matters because several branches are judged by their toast, which
     * ToastView could otherwise drop.
     */
    private void pay(PayActivity pay, String method, BooleanSupplier answered) throws Exception {
        clearToast();
        click(pay, method);
        click(pay, "raldator_pay_btn");
        await(answered);
    }

    /**
     * Returns at the first log line with the fragment, and false when the tag has no lines.
     */
    private boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void payWithoutLoginOpensLoginInstead() {
        adapter.pay(game, new FsOrderInfo("60 钻石", "6", "ORDER-1"), new GameRoleInfo(1, 7, "七区", "r", "勇者", 1), null);
        // launch asserts the next started activity is the login screen, so pay without a session
        // opens login rather than the pay screen.
        launch(NewLoginActivity.class);
    }

    @Test
    public void platformBalanceIsRefusedUntilPaid() throws Exception {
        PayActivity pay = openPay();
        assertEquals("60 钻石", ((TextView) find(pay, "raldator_pay_order")).getText().toString());
        assertEquals(String.format(str("str_immediately_pay_hint"), "6"), ((TextView) find(pay, "raldator_pay_btn")).getText().toString());
        // Choosing one method shows its check image and clears the image of the other.
        click(pay, "raldator_pay_wechat");
        assertNotNull(((ImageView) find(pay, "raldator_pay_wechat_")).getDrawable());
        assertNull(((ImageView) find(pay, "raldator_pay_alipay_")).getDrawable());

        // While unpaid, the balance method is refused and the screen stays open.
        pay(pay, "raldator_pay_yx", () -> "平台币余额不足，请选择其他支付方式".equals(toast()));
        assertFalse(pay.isFinishing());
        server.setPaid(true);
        // Once the server marks it paid, the same request reports success, toasts the success hint
        // and finishes the screen.
        pay(pay, "raldator_pay_yx", () -> "success".equals(payResult));
        assertEquals(str("str_pay_success_hint"), toast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void eachPayModeReachesItsHandler() throws Exception {
        PayActivity pay = openPay();
        pay(pay, "raldator_pay_alipay", () -> str("str_pay_cancel_hint").equals(toast()));

        // The condition holds at once; the real wait is for the start with request code 55 that
        // follows.
        pay(pay, "raldator_pay_wechat", () -> true);
        Intent page = awaitStartForResult(pay, 55).intent;
        // Flag 5 makes the web page take the pay title and load a URL containing "/pay.html".
        assertEquals(5, page.getIntExtra("flag", 0));
        RaldatorWebViewActivity web = Robolectric.buildActivity(RaldatorWebViewActivity.class, page).setup().get();
        assertEquals(str("str_pay"), ((TextView) find(web, "raldator_webview_title")).getText().toString());
        WebView view = (WebView) find(web, "raldator_webview_wv");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("/pay.html"));
        // Handing the page the pay_success URL makes it set result code 55.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, HttpImpl.API_SERVER + "/pay_success.html");
        assertEquals(55, shadowOf(web).getResultCode());

        // Each payModes value routes the same button to a different handler: one logs the game id
        // between commas and ",30", one logs "gh_" plus the game id, and "browser" ends in the URL
        // error toast.
        server.payModes.put("weixin", "heepay");
        pay(pay, "raldator_pay_wechat", () -> logged("HeepayPlugin", "," + RaldaTorSDK.mGame + ","));
        assertTrue(logged("HeepayPlugin", ",30"));
        server.payModes.put("weixin", "wftpay");
        pay(pay, "raldator_pay_wechat", () -> logged("PayPlugin", "gh_" + RaldaTorSDK.mGame));
        server.payModes.put("weixin", "browser");
        pay(pay, "raldator_pay_wechat", () -> str("str_url_error_and_retry_hint").equals(ShadowToast.getTextOfLatestToast()));

        // A result extra of "success" reaches the listener's success and finishes the screen.
        pay.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals("success", payResult);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void failedRequestClosesTheLoadingDialog() throws Exception {
        PayActivity pay = openPay();
        goOffline();
        // When the request fails, the network toast shows, the loading dialog is dismissed and the
        // screen stays open.
        pay(pay, "raldator_pay_alipay", () -> str("str_network_intgerruption_and_check__hint").equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void closeAndBackReportAnError() {
        PayActivity pay = openPay();
        // The close icon reports error to the listener and finishes the screen.
        click(pay, "iv_close");
        assertEquals("error", payResult);
        assertTrue(pay.isFinishing());

        payResult = null;
        // The first screen has finished, so a second one is built from the same intent to check
        // the back key on its own.
        PayActivity again = Robolectric.buildActivity(PayActivity.class, pay.getIntent()).setup().get();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("error", payResult);
    }

    @Test
    public void payNeedingBindingAsksToBind() throws Exception {
        PayActivity pay = openPay();
        // Binding 2 makes the pay request open BoundDialog with the cannot-pay-without-binding
        // message, not a payment.
        server.binding = 2;
        pay(pay, "raldator_pay_alipay", () -> ShadowDialog.getLatestDialog() instanceof BoundDialog);
        assertEquals(str("str_unbinding_cant_consume"),
                ((TextView) find(ShadowDialog.getLatestDialog(), "tv_bound_info")).getText().toString());
    }

    @Test
    public void transferEntryOpensTheServiceMenu() {
        PayActivity pay = openPay();
        click(pay, "raldator_transfer_accounts");
        GiftBagActivity service = launch(GiftBagActivity.class);
        // The transfer entry opens the service menu with menu 4 shown and menu 3 hidden.
        assertEquals(View.VISIBLE, find(service, "raldator_menu_4_ll").getVisibility());
        assertEquals(View.GONE, find(service, "raldator_menu_3_ll").getVisibility());
    }
}
