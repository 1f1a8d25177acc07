/*
 * Checks the SDK's protocol helpers apart from the UI: MD5 and the API cipher against fixed
 * vectors, LoginAPI.JsonLogin on a refused reply and on an unreadable one, PayResult parsing, and
 * how Alipay maps a status to a callback. The Alipay mapping is reached through its private answer
 * method by reflection.
 */
package com.raldator.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.pay.alipay.Alipay;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.PayResult;

import java.lang.reflect.Method;

import org.junit.Test;

public class ProtocolTest extends SdkHarness {
    /**
     * Fixed test key and IV; the expected ciphertext below holds only for this pair.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final String IV = "abcdef9876543210";

    @Test
    public void cipherAndDigestMatchIndependentTools() {
        // Both values computed with openssl and md5sum.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc"));
        assertEquals("k84ZwsgylwYfVdrcQk0Uww==", ApiCrypter.encrypt("hello", KEY, IV));
        assertEquals("hello", ApiCrypter.decrypt("k84ZwsgylwYfVdrcQk0Uww==", KEY, IV));
    }

    @Test(expected = IllegalArgumentException.class)
    public void cipherRefusesTextMadeWithAnotherKey() {
        // Replacing every '0' in the key gives a different key, and decrypting with it fails with
        // IllegalArgumentException.
        ApiCrypter.decrypt("k84ZwsgylwYfVdrcQk0Uww==", KEY.replace('0', '9'), IV);
    }

    @Test
    public void loginReplyRefusedOrUnreadableGivesNoLogin() throws Exception {
        // A non-200 code yields null and toasts the server's message; awaitToast resets the
        // throttle so the second toast shows.
        assertNull(new LoginAPI().JsonLogin(game, "{\"code\":1004,\"message\":\"账号或密码错误\",\"data\":{}}"));
        awaitToast("账号或密码错误");
        // A 200 reply whose token cannot be used still yields null, with the generic login-fail
        // toast.
        assertNull(new LoginAPI().JsonLogin(game, "{\"code\":200,\"data\":{\"token\":\"not a token\"}}"));
        awaitToast(str("str_login_fail_hint"));
    }

    @Test
    public void payResultReadsItsStatus() {
        // The status is read from the braces after resultStatus=, and text without that shape
        // gives null.
        assertEquals("9000", new PayResult("resultStatus={9000};result={ok};memo={}").getResultStatus());
        assertNull(new PayResult("garbage").getResultStatus());
    }

    @Test
    public void alipayStatusesMapToTheirAnswers() throws Exception {
        final StringBuilder got = new StringBuilder();
        Alipay alipay = new Alipay(game, "order", new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                got.append("success ");
            }

            @Override
            public void onDealing() {
                got.append("dealing ");
            }

            @Override
            public void onError(int errorCode) {
                got.append("error").append(errorCode).append(' ');
            }

            @Override
            public void onCancel() {
                got.append("cancel ");
            }
        });
        Method answer = Alipay.class.getDeclaredMethod("answer", String.class);
        answer.setAccessible(true);
        // The mapping is 9000 to success, 8000 to dealing and 6001 to cancel; 6002, 4000, null and
        // 5000 give error codes 3, 2, 1 and 4.
        for (String status : new String[]{"9000", "8000", "6001", "6002", "4000", null, "5000"}) {
            answer.invoke(alipay, status);
        }
        assertEquals("success dealing cancel error3 error2 error1 error4 ", got.toString());
    }
}
