/*
 * Registration form with account, password and confirmation fields plus an agreement checkbox.
 * init binds views by resource name and setListener wires them. From then on one shared
 * TextWatcher keeps the register button enabled only while all three trimmed fields are non-empty
 * and the box is checked, and shows each field's clear icon only when that field has text.
 * Submitting validates again and posts to "/register" through LoginAPI, with the hosting context
 * receiving the reply. Closing through back or the exit icon reports 0 to the IDialogListener.
 */
package com.raldator.sdk.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorAccountActivity;
import com.raldator.sdk.app.RaldatorWebViewActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

public class RegisterDialog extends BaseDialog {
    private ImageView iv_user_close, iv_pass_close, iv_verify_close, iv_register_exit;
    private EditText et_account, et_pass, et_verify;
    private Button btn_register;
    private TextView tv_server;
    private TextView tv_policy;
    private CheckBox rb_register;

    private LoginAPI loginAPI;
    /**
     * Must also implement INetListener, because getRegister casts it to receive the register
     * response.
     */
    private Context mContext;

    /**
     * May be null; every call on it is null-checked.
     */
    private IDialogListener iDialogListener;

    public RegisterDialog(@NonNull Context context, IDialogListener iDialogListener) {
        super(context);
        this.mContext = context;
        this.iDialogListener = iDialogListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back notifies the listener with 0 and then still lets BaseDialog handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (iDialogListener != null)
                iDialogListener.RefreshUI(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(mContext, "layout", "raldator_account_dialog"));
        // init must follow setContentView, since findViewById only searches the content that was
        // just set.
        init();


    }

    private void init() {
        // A new LoginAPI for each created dialog, used only by getRegister.
        loginAPI = new LoginAPI();

        iv_user_close = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_user_close"));
        iv_pass_close = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_pass_close"));
        iv_verify_close = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_verify_close"));
        iv_register_exit = (ImageView) findViewById(Util.getIdByName(mContext, "id", "iv_register_exit"));

        et_account = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_account"));
        et_pass = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_pass"));
        et_verify = (EditText) findViewById(Util.getIdByName(mContext, "id", "et_verify"));

        tv_server = (TextView) findViewById(Util.getIdByName(mContext, "id", "tv_server"));
        tv_policy = (TextView) findViewById(Util.getIdByName(mContext, "id", "tv_policy"));

        btn_register = (Button) findViewById(Util.getIdByName(mContext, "id", "btn_register"));

        rb_register = (CheckBox) findViewById(Util.getIdByName(mContext, "id", "rb_register"));

        // Listeners are attached only after every view is found, because the watcher and click
        // handlers read several views, not just their own.
        setListener();
    }

    private void setListener() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegister();
            }
        });

        iv_user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which then hides this icon and disables the
                // button.
                et_account.setText("");
            }
        });
        iv_pass_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pass.setText("");
            }
        });
        iv_verify_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_verify.setText("");

            }
        });

        iv_register_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies with the same code 0 as the back key.
                dismiss();
                if (iDialogListener != null)
                    iDialogListener.RefreshUI(0);
            }
        });

        tv_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                // Flag 2 goes with the service page and flag 3 below with the register protocol
                // page; both URLs are built by HttpImpl from a relative path.
                intent.putExtra("flag", 2);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
                mContext.startActivity(intent);
            }
        });
        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/registerProtocol.html"));
                mContext.startActivity(intent);
            }
        });

        rb_register.setOnCheckedChangeListener(onCheckedChangeListener);

        et_account.addTextChangedListener(textWatcher);
        et_pass.addTextChangedListener(textWatcher);
        et_verify.addTextChangedListener(textWatcher);
    }

    /**
     * Initialised along with the field declarations, before the constructor body runs, so it
     * already exists when setListener attaches it. All three fields share this one watcher, so it
     * ignores its arguments and rereads every field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account = et_account.getText().toString().trim();
            String pass = et_pass.getText().toString().trim();
            String verify = et_verify.getText().toString().trim();

            // Example: account "bob", password "  " and confirmation "x" give an empty trimmed
            // password, so the button stays disabled even though the password field shows spaces.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pass) && !TextUtils.isEmpty(verify) && rb_register.isChecked()) {
                btn_register.setEnabled(true);
            } else {
                btn_register.setEnabled(false);
            }


            // Uses trimmed lengths, so a field holding only spaces hides its clear icon.
            iv_user_close.setVisibility(account.length() == 0 ? View.GONE : View.VISIBLE);
            iv_pass_close.setVisibility(pass.length() == 0 ? View.GONE : View.VISIBLE);
            iv_verify_close.setVisibility(verify.length() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Without this, checking the box after filling all fields would leave the button disabled
     * until the next keystroke.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The watcher reads every field and the box, so it applies the whole enable rule.
            textWatcher.onTextChanged(et_account.getText(), 0, 0, 0);
        }
    };


    private void getRegister() {
        String user = et_account.getText().toString().trim();
        String pass = et_pass.getText().toString().trim();
        String verify = et_verify.getText().toString().trim();

        // Checks again even though the button is only enabled for non-empty input, and shows a
        // toast instead of posting.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(verify)) {
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_name_or_password_not_null_hint")));
            return;
        }
        // Compared after trimming, so "abc " and "abc" count as equal and "abc" is the password
        // that gets sent.
        if (!pass.equals(verify)) {
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_password_unequal_hint")));
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("user", user);
        map.put("pass", pass);
        map.put("verify", verify);

        // Casts the context to INetListener so it receives the reply under
        // RaldatorAccountActivity.REGISTER_CODE; a context that does not implement it throws
        // ClassCastException here.
        loginAPI.post("/register", map, true, (INetListener) mContext, RaldatorAccountActivity.REGISTER_CODE, mContext);
    }
}
