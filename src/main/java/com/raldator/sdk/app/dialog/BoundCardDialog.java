/*
 * Collects a name and an ID card number, posts them with the stored user id and token to the card
 * endpoint, and reports the outcome when the dialog closes. Typing in either field runs one
 * watcher that enables the confirm button and shows each field's clear icon. The confirm button
 * runs getCard, and the server's reply comes back through Success or Error. Success sets isSuccess
 * and dismisses, and the dismiss listener then chooses between the bound listener and the
 * activity's Exit callback. The views exist only after onCreate, so all listeners are wired there.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

//绑定身份证
public class BoundCardDialog extends BaseDialog implements INetListener {
    private Context mContext;
    private EditText et_name, et_card;
    private ImageView iv_name, iv_card;
    private Button btn;
    private LoginAPI loginAPI;
    private ConfigUtil cfg;
    private ImageButton iv_exit;//退出

    private IDialogListener iDialogListener;
    private IBoundListener iBoundListener;
    /**
     * Set only by a code-200 reply. The dismiss listener reads it to tell a finished binding apart
     * from a close by the exit button or any other dismissal.
     */
    private boolean isSuccess;

    public BoundCardDialog(@NonNull Activity context, IBoundListener iBoundListener) {
        super(context);
        if (iBoundListener != null) {
            this.iBoundListener = iBoundListener;
        } else {
            // With no bound listener, the activity itself must implement IDialogListener, or this
            // cast throws ClassCastException at construction.
            iDialogListener = (IDialogListener) context;
        }
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = Util.getIdByName(mContext, "layout", "raldator_bound_card");
        setContentView(layout);
        init();
    }

    private void init() {
        // Every dismissal ends here. After success, the bound listener is told if one was given,
        // and otherwise the activity exits. Without success only the activity path exits, so a
        // caller that passed a bound listener hears nothing on cancel.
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

        // Ids are looked up by resource name and found in the content view, which is why init runs
        // only after setContentView.
        btn = (Button) findViewById(Util.getIdByName(mContext, "id", "btn"));
        iv_exit = (ImageButton) findViewById(Util.getIdByName(mContext, "id", "iv_exit"));
        et_name = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_name"));
        et_card = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_card"));
        iv_name = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_name"));
        iv_card = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_card"));
        setListener();
    }

    private void setListener() {
        //退出
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //名字x
        iv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_name.setText("");
            }
        });
        //卡号x
        iv_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_card.setText("");
            }
        });
        //确定
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCard();
            }
        });


        et_name.addTextChangedListener(mWatcherCard);
        et_card.addTextChangedListener(mWatcherCard);
    }
    /**
     * Reads both fields on each change rather than the changed text s, so one watcher serves both
     * inputs. Because of trimming, input of only spaces keeps the button disabled and the clear
     * icon hidden.
     */
    private TextWatcher mWatcherCard = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name = et_name.getText().toString().trim();
            String card = et_card.getText().toString().trim();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(card)) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }

            if (name.length() > 0) {
                iv_name.setVisibility(View.VISIBLE);
            } else {
                iv_name.setVisibility(View.GONE);
            }

            if (card.length() > 0) {
                iv_card.setVisibility(View.VISIBLE);
            } else {
                iv_card.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //请求服务器，提交实名认证
    private void getCard() {
        String name = et_name.getText().toString().trim();
        String card = et_card.getText().toString().trim();

        // Repeats the watcher's non-empty rule, so no request leaves with a blank field, whatever
        // state the button is in.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(card)) {
            String uid = UserInfo.getUserid(cfg);
            String token = UserInfo.getToken(cfg);

            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            map.put("token", token);
            map.put("name", name);
            map.put("card", card);

            // Tag 1 marks this call. Success ignores the tag, since this dialog sends no other
            // request.
            loginAPI.post("/card", map, true, this, 1, mContext);
        } else {
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_name_and_id_number_not_null_hint")));
        }
    }

    @Override
    public void Success(int type, String resultData) {
        try {
            JSONObject jso = new JSONObject(resultData);
            // optInt yields 0 for a missing or non-numeric code, so such a reply takes the failure
            // branch.
            int code = jso.optInt("code");
            if (code == 200) {
                isSuccess = true;
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_success_hint")));
                // Dismissing after isSuccess is set lets the dismiss listener report success.
                dismiss();
            } else {
                // getString throws when message is absent, and the catch below then shows the
                // generic binding-failure toast.
                String msg = jso.getString("message");
                ToastView.toastInfo(mContext, msg);
            }
        } catch (Exception e) {
            // Reached on unparsable JSON or a missing message.
            e.printStackTrace();
            ToastView.toastInfo(mContext,  RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_fail_hint")));
        }
    }

    @Override
    public void Error(int type) {
        // Every transport failure gets the same network hint and leaves the dialog open for
        // another try.
        ToastView.toastInfo(mContext,  RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
    }
}
