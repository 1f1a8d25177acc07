/*
 * Robolectric tests that drive the account screens end to end: the saved-account picker, guest
 * play, name-and-password login, registration and SMS password reset. Each test opens the login
 * screen, presses views looked up by resource name, and waits with await until the SDK reports a
 * login to the harness adapter or a toast appears. The fake server's account list and SMS codes
 * serve both as input and as the state to check. Saved accounts are written straight into the
 * settings in the SDK's own list format, so the picker starts from a known order.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldator.sdk.app.dialog.FastLoginDialog;
import com.raldator.sdk.app.dialog.RegisterDialog;
import com.raldator.sdk.app.dialog.TokenLoginDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.server.PlatformServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountLoginTest extends SdkHarness {

    /**
     * Writes the given logins, in order, as the stored account list, then calls exitLogin so that
     * the test starts logged out with only that list.
     */
    private void saveAccounts(LoginInfo... logins) {
        ArrayList<Account> list = new ArrayList<>();
        for (LoginInfo l : logins) {
            list.add(new Account(l.token, l.user, l.userid));
        }
        UserInfo.setAccount(ConfigUtil.ins(game), AccountParse.listToString(list));
        RaldaTorSDK.exitLogin(game);
    }

    /**
     * Reads the stored list back as names in stored order, so a test can check both which entries
     * remain and their order.
     */
    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (Account a : AccountParse.stringToList(UserInfo.getAccount(ConfigUtil.ins(game)))) {
            names.add(a.getAccount());
        }
        return names;
    }

    @Test
    public void pickSavedAccountDeleteOneAndLogIn() {
        LoginInfo a = guestLogin();
        LoginInfo b = guestLogin();
        saveAccounts(a, b);
        NewLoginActivity login = openLogin();
        await(() -> ShadowDialog.getLatestDialog() instanceof TokenLoginDialog);
        TokenLoginDialog picker = (TokenLoginDialog) ShadowDialog.getLatestDialog();
        // The picker preselects b, the last of the saved accounts.
        assertEquals(b.user, ((TextView) find(picker, "tv_username")).getText().toString());

        click(picker, "iv_open_popup");
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(id("raldator_login_po_lv"));
        // Presses the delete button on row 1, which is b. Only a then remains, so the next line
        // expects one row, and row 0 is then picked.
        list.getAdapter().getView(1, null, list).findViewById(id("raldator_login_oi_ib")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(id("raldator_login_oi_tv")).performClick();
        assertEquals(a.user, ((TextView) find(picker, "tv_username")).getText().toString());

        click(picker, "btn_login");
        await(() -> adapter.loginAccount != null);
        assertEquals(a.userid, adapter.loginAccount.getUid());
        Map<String, String> kv = adapter.loginAccount.getExtra();
        // Rebuilds the expected sign the same way: the MD5 of userid, then the reported time, then
        // the SDK key, joined as plain text.
        assertEquals(MD5Util.MD5(a.userid + kv.get("time") + RaldaTorSDK.mKey), kv.get("sign"));
        assertFalse(kv.get("msg").isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void otherLoginShowsOptionsAndGuestPlayNeedsTerms() {
        saveAccounts(guestLogin());
        NewLoginActivity login = openLogin();
        await(() -> ShadowDialog.getLatestDialog() instanceof TokenLoginDialog);
        click(ShadowDialog.getLatestDialog(), "rl_other_login");
        assertEquals(View.VISIBLE, login.findViewById(id("raldator_login_fl")).getVisibility());

        click(login, "tv_other_login");
        FastLoginDialog guest = (FastLoginDialog) ShadowDialog.getLatestDialog();
        Button enter = (Button) find(guest, "raldator_dialog_btn2");
        // The first click clears the terms check and makes the enter button unclickable; the
        // second click sets it again and restores the button.
        click(guest, "raldator_mobile_reg_rb");
        assertFalse(enter.isClickable());
        click(guest, "raldator_mobile_reg_rb");
        assertTrue(enter.isClickable());
        // The size before the press is the index the new guest account will take in the server's
        // list.
        int before = server.accounts.size();
        click(guest, "raldator_dialog_btn2");
        await(() -> adapter.loginAccount != null);
        assertEquals(server.accounts.get(before).uid, adapter.loginAccount.getUid());
        assertTrue(server.accounts.get(before).name.startsWith("游客"));
    }

    @Test
    public void accountLoginChecksFieldsAndKeepsOneEntryPerName() throws Exception {
        account("alice", "pw1", null);
        LoginInfo other = guestLogin();
        // Saves a stale entry under the same name as the real account, with an old token and user
        // id, ahead of the guest entry.
        saveAccounts(new LoginInfo("alice", "old", "9", null, null, 0, 0, 0, 0, 0, null, null), other);
        NewLoginActivity login = openLogin();
        await(() -> ShadowDialog.getLatestDialog() instanceof TokenLoginDialog);
        // Closes the picker so the name-and-password option on the login screen can be used.
        ShadowDialog.getLatestDialog().dismiss();
        click(login, "ll_account_login");
        RaldatorAccountActivity form = launch(RaldatorAccountActivity.class);

        // Clears the dialog record so that the null check below proves an empty form opens no
        // dialog.
        ShadowDialog.reset();
        click(form, "btn_login");
        awaitToast(str("str_name_or_password_not_null_hint"));
        assertNull(ShadowDialog.getLatestDialog());

        type(form, "et_login_account", "alice");
        type(form, "et_login_pass", "wrong");
        click(form, "btn_login");
        awaitToast("账号或密码错误");

        type(form, "et_login_pass", "pw1");
        click(form, "btn_login");
        await(() -> adapter.loginAccount != null);
        // After login the stale entry is gone and the name appears once, moved after the other
        // saved account.
        assertEquals(Arrays.asList(other.user, "alice"), savedNames());
        assertTrue(form.isFinishing());
    }

    @Test
    public void registerChecksFieldsThenLogsIn() throws Exception {
        click(openLogin(), "ll_account_login");
        RaldatorAccountActivity activity = launch(RaldatorAccountActivity.class);
        click(activity, "ll_register");
        RegisterDialog form = (RegisterDialog) ShadowDialog.getLatestDialog();

        type(form, "et_account", "bob");
        click(form, "btn_register");
        awaitToast(str("str_name_or_password_not_null_hint"));
        type(form, "et_pass", "pw1");
        type(form, "et_verify", "pw2");
        click(form, "btn_register");
        awaitToast(str("str_password_unequal_hint"));
        // Mismatched passwords are stopped before any request, so the server still has no
        // accounts.
        assertTrue(server.accounts.isEmpty());

        type(form, "et_verify", "pw1");
        click(form, "btn_register");
        await(() -> adapter.loginAccount != null);
        assertEquals("bob", server.accounts.get(0).name);
        assertEquals(server.accounts.get(0).uid, adapter.loginAccount.getUid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        PlatformServer.Account carol = account("carol", "old", null);
        click(openLogin(), "ll_account_login");
        click(launch(RaldatorAccountActivity.class), "ll_forget");
        ChangePassActivity reset = launch(ChangePassActivity.class);
        click(reset, "btn_get_code");
        awaitToast(str("str_account_not_null_hint"));

        type(reset, "et_change_account", "carol");
        click(reset, "btn_get_code");
        awaitToast(str("str_send_verification_code_success_hint"));
        Button getCode = (Button) find(reset, "btn_get_code");
        assertFalse(getCode.isEnabled());
        // Once a code is sent, the button is disabled and shows only a number.
        assertTrue(getCode.getText().toString().matches("\\d+"));

        // Takes the reset code the fake server recorded for that account.
        type(reset, "et_pass_code", server.lastCode("carol", "reset"));
        type(reset, "et_pass_change", "new1");
        click(reset, "btn_submit");
        awaitToast(str("str_reset_password_success_hint"));
        assertTrue(reset.isFinishing());
        assertEquals("new1", carol.pass);
    }
}
