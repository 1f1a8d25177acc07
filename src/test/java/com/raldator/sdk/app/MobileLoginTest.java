/*
 * Drives the phone number login screen. A number passes the entry panel to the register panel if
 * it is unknown, or to the login panel if it is known; an account without a password is held to
 * code login there. Codes are read from the server's record through lastCode, keyed by number and
 * the purpose "login". openMobile and verify hold the steps the tests share: opening the screen,
 * then entering a number and waiting for the panel that replaces the entry panel.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class MobileLoginTest extends SdkHarness {

    private MobileAccountActivity openMobile() {
        // openLogin waits for the config fetch, then the mobile option starts the screen that
        // launch builds.
        click(openLogin(), "ll_moble_login");
        return launch(MobileAccountActivity.class);
    }

    private void verify(MobileAccountActivity mobile, String number, String panel) {
        type(mobile, "raldator_mobile_verify_number", number);
        click(mobile, "raldator_mobile_verify_next");
        // The panel the test expects must show and the entry panel must hide, since the two
        // replace each other.
        await(() -> find(mobile, panel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(mobile, "raldator_mobile_verify_rl").getVisibility());
    }

    @Test
    public void newNumberIsFormattedCheckedAndRegisteredByCode() throws Exception {
        MobileAccountActivity mobile = openMobile();
        type(mobile, "raldator_mobile_verify_number", "1234");
        click(mobile, "raldator_mobile_verify_next");
        // A four-digit number is refused; awaitToast also resets the toast throttle so the next
        // toast is not dropped.
        awaitToast(str("str_illegal_phone_number_hint"));

        type(mobile, "raldator_mobile_verify_number", "13812345678");
        // Eleven digits are grouped as 3, 4 and 4, and an appended space is removed again, so the
        // text stays "138 1234 5678".
        assertEquals("138 1234 5678", ((TextView) find(mobile, "raldator_mobile_verify_number")).getText().toString());
        ((EditText) find(mobile, "raldator_mobile_verify_number")).append(" ");
        assertEquals("138 1234 5678", ((TextView) find(mobile, "raldator_mobile_verify_number")).getText().toString());
        // verify types the plain digits again and expects the register panel, since no account
        // holds this number.
        verify(mobile, "13812345678", "raldator_mobile_reg_rl");
        // Reaching the register panel sends a code with no extra click, so the test waits for the
        // server to record it.
        await(() -> server.lastCode("13812345678", "login") != null);

        type(mobile, "raldator_mobile_reg_et", server.lastCode("13812345678", "login"));
        click(mobile, "raldator_mobile_reg_btn");
        await(() -> adapter.loginAccount != null);
        // The new account is the server's first, and it stores the number without the display
        // spaces.
        assertEquals("13812345678", server.accounts.get(0).phone);
        assertTrue(mobile.isFinishing());
    }

    @Test
    public void numberWithPasswordLogsInByPassword() {
        // account seeds the server directly; its uid is 200000 plus the count of earlier accounts,
        // so 200000 here.
        String uid = account("dave", "pw1", "13900000001").uid;
        MobileAccountActivity mobile = openMobile();
        verify(mobile, "13900000001", "raldator_mobile_login_rl");
        // A known number whose account has a password opens the login panel with the password row
        // shown.
        assertEquals(View.VISIBLE, find(mobile, "raldator_mobile_login_pass_rl").getVisibility());

        type(mobile, "raldator_mobile_login_pass_et", "pw1");
        click(mobile, "raldator_mobile_login_btn");
        await(() -> adapter.loginAccount != null);
        assertEquals(uid, adapter.loginAccount.getUid());
    }

    @Test
    public void numberWithoutPasswordIsLockedToCodeLogin() throws Exception {
        // The account has a null password and uses the phone number as its name.
        String uid = account("13700000002", null, "13700000002").uid;
        MobileAccountActivity mobile = openMobile();
        verify(mobile, "13700000002", "raldator_mobile_login_rl");
        assertEquals(View.VISIBLE, find(mobile, "raldator_mobile_login_code_rl").getVisibility());
        // Switching to password mode is refused with a hint, and the password row stays hidden.
        click(mobile, "raldator_mobile_login_btn_pass");
        awaitToast(str("str_account_no_password_use_code_hint"));
        assertEquals(View.GONE, find(mobile, "raldator_mobile_login_pass_rl").getVisibility());

        click(mobile, "raldator_mobile_login_code_btn");
        // Waiting for the send-success toast ensures the server has recorded the code before
        // lastCode reads it.
        awaitToast(str("str_verification_code_send_success_hint"));
        type(mobile, "raldator_mobile_login_code_et", server.lastCode("13700000002", "login"));
        click(mobile, "raldator_mobile_login_btn");
        await(() -> adapter.loginAccount != null);
        assertEquals(uid, adapter.loginAccount.getUid());
    }
}
