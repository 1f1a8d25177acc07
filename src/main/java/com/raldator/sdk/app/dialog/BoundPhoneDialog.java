/*
 * Binds a phone number to the logged-in account in two requests. The code button validates the
 * number and posts it to the SMS endpoint as type 1, and the bind button posts the number and code
 * to the bind endpoint as type 2. Success dispatches on that type: a sent code starts the resend
 * countdown from the server's time, and a bound phone sets isSuccess and dismisses. Two text
 * watchers keep the bind button enabled only while both fields hold text. The phone watcher also
 * reformats the number with spaces, so each reader strips spaces before use. The dismiss listener
 * then reports success to the bound listener or exits the activity.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raldator.sdk.app.Iinterface.IBoundListener;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BoundPhoneDialog extends BaseDialog implements INetListener {
    private Context mContext;
    private Button btn_bound;//绑定
    private EditText ed_user, et_code;
    private ImageButton btn_exit;//退出
    private Button btn_get_code;
    private ImageView iv_user;
    private LoginAPI loginAPI;
    private ConfigUtil cfg;

    private IDialogListener iDialogListener;
    private IBoundListener iBoundListener;
    /**
     * Set only when the bind reply has code 200. The dismiss listener reads it to choose between
     * the success and exit callbacks.
     */
    private boolean isSuccess;

    public BoundPhoneDialog(@NonNull Activity context, IBoundListener iBoundListener) {
        super(context);
        if (iBoundListener != null) {
            this.iBoundListener = iBoundListener;
        } else {
            // Without a bound listener, the activity must implement IDialogListener, or
            // construction fails with ClassCastException.
            iDialogListener = (IDialogListener) context;
        }
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = Util.getIdByName(mContext, "layout", "raldator_bound_phone");
        setContentView(layout);
        init();
    }

    private void init() {
        // After success, the bound listener is notified, or the activity exits if none was given.
        // Otherwise only the activity path exits, so a caller's bound listener hears nothing when
        // the user backs out.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (isSuccess) {
                    if (iBoundListener != null) {
                        iBoundListener.success();
                    } else {
                        iDialogListener.Exit();
                    }
                } else {
                    if (iDialogListener != null) {
                        iDialogListener.Exit();
                    }
                }
            }
        });
        loginAPI = new LoginAPI();
        cfg = ConfigUtil.ins(mContext);

        iv_user = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_user"));
        btn_exit = (ImageButton) findViewById(Util.getIdByName(mContext, "id", "btn_exit"));
        ed_user = (EditText) findViewById(Util.getIdByName(mContext, "id", "ed_user"));
        et_code = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_code"));
        btn_get_code = (Button) findViewById(Util.getIdByName(mContext, "id", "btn_get_code"));
        btn_bound = (Button) findViewById(Util.getIdByName(mContext, "id", "btn_bound"));
        setListener();
    }

    private void setListener() {
        // Each field has its own watcher, and each reads the other field directly to decide the
        // bind button's state.
        ed_user.addTextChangedListener(mWatcherMobile);
        et_code.addTextChangedListener(mWatcherCode);

        //退出
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //获取验证码
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped because the phone watcher inserts them for display, so
                // checkMobile sees bare digits, e.g. 138 1234 5678 becomes 13812345678.
                String mobile = ed_user.getText().toString().trim().replace(" ", "");
                if (!Util.checkMobile(mobile)) {
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_illegal_phone_number_hint")));
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user", mobile);
                    map.put("uid", UserInfo.getUserid(cfg));
                    map.put("token", UserInfo.getToken(cfg));
                    // Tag 1 below routes the reply to the verification-code branch of Success.
                    map.put("type", "bind");
                    loginAPI.post("/sms", map, true, BoundPhoneDialog.this, 1, mContext);
                }
            }
        });
        //输入框x
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_user.setText("");
            }
        });
        //绑定
        btn_bound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBind();
            }
        });
    }

    private TextWatcher mWatcherMobile = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //更新绑定按钮状态
            String mobile = s.toString();
            String code = et_code.getText().toString().trim();
            // mobile is the raw text, untrimmed and with its display spaces, so a field holding
            // only spaces still enables the bind button. getBind then strips it to empty and shows
            // the empty-field toast.
            if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {
                btn_bound.setEnabled(true);
            } else {
                btn_bound.setEnabled(false);
            }

            //输入框清除按钮显示
            if (mobile != null && mobile.length() > 0) {
                iv_user.setVisibility(View.VISIBLE);
            } else {
                iv_user.setVisibility(View.GONE);
            }

            //手机号按 3 4 4 位插入空格
            if (s == null || s.length() == 0) return;
            // Spaces are dropped except at positions 3 and 8, and one is inserted before the 4th
            // and 9th kept character. Tracing 13812345678 gives 138 1234 5678. A space typed at
            // position 3 is kept as it is, since the length-4 check finds a space already last.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                    continue;
                } else {
                    sb.append(s.charAt(i));
                    if ((sb.length() == 4 || sb.length() == 9)
                            && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');

                    }
                }
            }
            // The equality check also ends the recursion: setText below fires this watcher again,
            // and the second pass builds the same string, so it sets nothing.
            if (!sb.toString().equals(s.toString())) {
                // Cursor fix-up. Typing the 4th digit of "1381" gives start 3 and before 0. sb is
                // "138 1" with a space at 3, so index goes from 4 to 5, just after the new digit.
                // A one-character delete moves it back one instead. A paste puts it after the
                // pasted text, and a dropped space at the end leaves it at the end.
                int index = start + 1;
                if (count > 1) {
                    index = start + count + sb.length() - s.length();
                } else if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    // 删除
                    if (before == 1) {
                        index--;
                    }
                }
                ed_user.setText(sb.toString());
                // Clamping keeps the cursor inside the new text when the computed index runs past
                // its end.
                ed_user.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mWatcherCode = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The code is read untrimmed here but trimmed in getBind.
            String code = s.toString();
            String mobile = ed_user.getText().toString().trim();
            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(mobile)) {
                btn_bound.setEnabled(true);
            } else {
                btn_bound.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //重新请求验证码倒计时
    private void startTimer(int time) {
        // time is in seconds, so time 60 gives a 60000 ms countdown ticking once a second. A reply
        // with no time gives 0, and CountDownTimer then finishes at once.
        CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is locked at each tick and unlocked only in onFinish. Integer
                // division floors the remaining time, so 45500 ms left shows 45.
                btn_get_code.setClickable(false);
                long second = millisUntilFinished / 1000;
                btn_get_code.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_reget_verification_code_count_down")), String.valueOf(second)));
            }

            @Override
            public void onFinish() {
                btn_get_code.setClickable(true);
                btn_get_code.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_get_verification_code")));
            }
        };
        timer.start();
    }

    //绑定手机号
    private void getBind() {
        String mobile = ed_user.getText().toString().trim().replace(" ", "");
        String code = et_code.getText().toString().trim();

        // Repeats the watchers' non-empty rule and adds the format check, so the bind request
        // leaves only with a number checkMobile accepts and a non-empty code.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(code)) {
            if (!Util.checkMobile(mobile)) {
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_illegal_phone_number_hint")));
            } else {
                String uid = UserInfo.getUserid(cfg);
                String token = UserInfo.getToken(cfg);

                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("token", token);
                map.put("user", mobile);
                map.put("code", code);

                // Tag 2 routes the reply to the bind branch of Success.
                loginAPI.post("/bind", map, true, this, 2, mContext);
            }
        } else {
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_phone_number_or_verification_code_not_null_hint")));
        }
    }


    @Override
    public void Success(int type, String resultData) {
        // type is the tag passed to post: 1 for the code request and 2 for the bind request. Any
        // other value is ignored.
        if (type == 1) {
            try {
                JSONObject jso = new JSONObject(resultData);
                int code = jso.optInt("code");
                if (code == 200) {
                    // If data is absent, optJSONObject returns null and this call throws, so the
                    // catch shows the send-failure toast instead of the success one.
                    startTimer(jso.optJSONObject("data").optInt("time"));
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_verification_code_send_success_hint")));
                } else {
                    // optString does not throw, unlike the getString used for the bind reply.
                    String msg = jso.optString("message");
                    ToastView.toastInfo(mContext, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_send_fail")));
            }
        } else if (type == 2) {
            try {
                JSONObject jso = new JSONObject(resultData);
                int code = jso.optInt("code");
                if (code == 200) {
                    isSuccess = true;
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_success_hint")));
                    dismiss();
                } else {
                    // A missing message throws and falls through to the binding-failure toast
                    // below.
                    String msg = jso.getString("message");
                    ToastView.toastInfo(mContext, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_fail_hint")));
            }
        }
    }

    @Override
    public void Error(int type) {
        // Both request types share this toast, and the dialog stays open so the user can retry.
        ToastView.toastInfo(mContext,  RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
    }
}
