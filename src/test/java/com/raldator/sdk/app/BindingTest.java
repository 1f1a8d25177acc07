/*
 * Robolectric tests for binding a phone number and checking a real name. These run either as a
 * step forced during login or on demand through RaldaTorSDK.BoundPhone and BoundCard. The forced
 * cases set the fake server's binding value before a guest logs in. The login is reported to the
 * adapter only after the binding dialog is left or completed. The on-demand cases check the input
 * errors, the 3-4-4 spacing of the phone field and the countdown, then confirm the result on the
 * fake server's first account.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldator.sdk.app.dialog.BoundCardDialog;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.dialog.BoundPhoneDialog;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.server.PlatformServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BindingTest extends SdkHarness {
    /**
     * Set by the completion callbacks passed to BoundPhone and BoundCard, and polled with await.
     */
    private boolean bound;

    /** A guest logs in from the login screen while the platform requires the given binding. */
    private BoundDialog guestLoginRequiring(int binding) {
        // In these tests, binding 1 asks for a phone number and binding 2 asks for a real-name
        // check.
        server.binding = binding;
        NewLoginActivity login = openLogin();
        await(() -> find(login, "tv_other_login").isShown());
        click(login, "tv_other_login");
        click(ShadowDialog.getLatestDialog(), "raldator_dialog_btn2");
        await(() -> ShadowDialog.getLatestDialog() instanceof BoundDialog);
        return (BoundDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginNeedingPhoneAsksToBindAndLaterReportsLogin() {
        BoundDialog ask = guestLoginRequiring(1);
        assertEquals(str("str_binding_phone_number_to_data_security"), ((TextView) find(ask, "tv_bound_info")).getText().toString());
        // While the binding dialog is open, no login has been reported.
        assertNull(adapter.loginAccount);
        // Leaving without binding still reports the login.
        click(ask, "btn_bound_exit");
        assertEquals(server.accounts.get(0).uid, adapter.loginAccount.getUid());
    }

    @Test
    public void loginNeedingRealNameOpensCardCheckAndReportsLoginAfter() {
        BoundDialog ask = guestLoginRequiring(2);
        assertEquals(str("str_unbinding_cant_consume"), ((TextView) find(ask, "tv_bound_info")).getText().toString());
        click(ask, "btn_goto_bound");
        BoundCardDialog card = (BoundCardDialog) ShadowDialog.getLatestDialog();
        type(card, "et_name", "张三");
        // An 18-character number ending in X is accepted here.
        type(card, "et_card", "11010519491231002X");
        click(card, "btn");
        await(() -> adapter.loginAccount != null);
        assertEquals("张三", server.accounts.get(0).realName);
    }

    @Test
    public void bindPhoneWithSmsCode() throws Exception {
        LoginInfo me = guestLogin();
        clearToast();
        // clearToast runs first so that awaitToast sees only this dialog's messages.
        RaldaTorSDK.BoundPhone(game, () -> bound = true);
        BoundPhoneDialog dialog = (BoundPhoneDialog) ShadowDialog.getLatestDialog();
        type(dialog, "ed_user", "1234");
        click(dialog, "btn_get_code");
        awaitToast(str("str_illegal_phone_number_hint"));

        type(dialog, "ed_user", "13600000003");
        ((EditText) find(dialog, "ed_user")).append(" ");
        assertEquals("136 0000 0003", ((TextView) find(dialog, "ed_user")).getText().toString());
        click(dialog, "btn_get_code");
        awaitToast(str("str_verification_code_send_success_hint"));
        // After the code is sent, the button shows a countdown that starts at 60.
        assertTrue(((Button) find(dialog, "btn_get_code")).getText().toString().contains("60"));
        type(dialog, "et_code", server.lastCode("13600000003", "bind"));
        click(dialog, "btn_bound");
        await(() -> bound);
        PlatformServer.Account account = server.accounts.get(0);
        assertEquals(me.userid, account.uid);
        // The server stores the digits without the spaces the field shows.
        assertEquals("13600000003", account.phone);
    }

    @Test
    public void realNameCheckRefusesEmptyAndBadNumbers() throws Exception {
        guestLogin();
        clearToast();
        RaldaTorSDK.BoundCard(game, () -> bound = true);
        BoundCardDialog dialog = (BoundCardDialog) ShadowDialog.getLatestDialog();
        click(dialog, "btn");
        awaitToast(str("str_name_and_id_number_not_null_hint"));
        type(dialog, "et_name", "李四");
        type(dialog, "et_card", "12345");
        click(dialog, "btn");
        // A 5-digit number passes the empty check but the server refuses it, and its message is
        // shown as a toast.
        awaitToast("姓名或身份证号码不正确");
        type(dialog, "et_card", "110105194912310021");
        click(dialog, "btn");
        await(() -> bound);
        assertEquals("李四", server.accounts.get(0).realName);
    }
}
