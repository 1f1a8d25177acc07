/*
 * Login screen that shows either the account and password form or, when started with the
 * "register" extra set to true, only the registration dialog. The form posts to /login, and
 * Success handles results for both LOGIN_CODE and REGISTER_CODE. On success it parses the response
 * with LoginAPI.JsonLogin, saves the account into the stored account list, notifies
 * RaldaTorSDK.iLoginListener and closes. finish is overridden so that leaving the form reopens
 * NewLoginActivity, while a successful login calls super.finish to skip that.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.RegisterDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RaldatorAccountActivity extends Activity implements INetListener, IDialogListener {
    /**
     * Request code passed to loginAPI.post and checked in Success to tell a login reply apart.
     */
    private static final int LOGIN_CODE = 301;
    /**
     * Request code that Success treats as a registration result, which also dismisses the register
     * dialog.
     */
    public static final int REGISTER_CODE = 302;

    private LoginAPI loginAPI;
    /**
     * Taken from the "register" extra; it decides both how init builds the screen and what finish
     * and RefreshUI do.
     */
    private boolean isRegister;
    private ConfigUtil cfg;
    private RelativeLayout rl_login;
    private RegisterDialog registerDialog;
    private EditText et_login_account;
    private EditText et_login_pass;
    private Button btn_login;
    private ImageView iv_account_close, iv_pass_close, iv_login_exit;
    private LinearLayout ll_register, ll_forget;
    /**
     * active change
     */
    private TextWatcher mWatcherLogin = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String account = et_login_account.getText().toString().trim();
            String pass = et_login_pass.getText().toString().trim();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pass)) {
                btn_login.setEnabled(false);
            } else {
                btn_login.setEnabled(true);
            }
            iv_account_close.setVisibility(account.length() == 0? View.GONE: View.VISIBLE);   // 判断账号输入框删除按钮是否可见
            iv_pass_close.setVisibility(pass.length() == 0? View.GONE: View.VISIBLE);          // 判断密码输入框删除按钮是否可见
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(this, "layout", "raldator_account"));
        // Defaults to false, which shows the login form.
        isRegister = getIntent().getBooleanExtra("register", false);
        loginAPI =  new LoginAPI();
        if (cfg == null) {
            cfg = ConfigUtil.ins(this);
        }
        init();
    }

    /**
     * In register mode only rl_login is looked up; the form views stay null and initListener is
     * not called, so no code that touches them can run in that mode.
     */
    private void init() {
        rl_login = (RelativeLayout) findViewById(Util.getIdByName(this, "id", "rl_login"));
        if (isRegister) {
            registerDialog = new RegisterDialog(this,this);
            rl_login.setVisibility(View.GONE);
            registerDialog.show();
        } else {
            et_login_account =  (EditText) findViewById(Util.getIdByName(this, "id", "et_login_account"));
            et_login_pass =  (EditText) findViewById(Util.getIdByName(this, "id", "et_login_pass"));
            ll_register =  (LinearLayout) findViewById(Util.getIdByName(this, "id", "ll_register"));
            ll_forget =  (LinearLayout) findViewById(Util.getIdByName(this, "id", "ll_forget"));
            btn_login =  (Button) findViewById(Util.getIdByName(this, "id", "btn_login"));
            iv_account_close = (ImageView) findViewById(Util.getIdByName(this, "id", "iv_account_close"));
            iv_pass_close =  (ImageView) findViewById(Util.getIdByName(this, "id", "iv_pass_close"));
            iv_login_exit =  (ImageView) findViewById(Util.getIdByName(this, "id", "iv_login_exit"));
            initListener();
        }
    }

    private void initListener() {
        et_login_pass.addTextChangedListener(mWatcherLogin);
        et_login_account.addTextChangedListener(mWatcherLogin);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLogin();
            }
        });
        ll_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is reused if it still exists; the form is hidden while it shows and
                // RefreshUI can make it visible again.
                if (registerDialog == null) {
                    registerDialog = new RegisterDialog(RaldatorAccountActivity.this,RaldatorAccountActivity.this);
                }
                rl_login.setVisibility(View.GONE);
                registerDialog.show();
            }
        });
        iv_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which disables the login button and hides
                // this clear icon.
                et_login_account.setText("");
            }
        });
        ll_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RaldatorAccountActivity.this, ChangePassActivity.class));
            }
        });
        iv_pass_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_login_pass.setText("");
            }
        });
        iv_login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Back goes through the overridden finish, so it behaves the same as the exit icon.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           finish();
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * From the login form, leaving reopens NewLoginActivity; in register mode it simply closes.
     */
    @Override
    public void finish() {
        if(isRegister) {
            super.finish();
        } else {
            startActivity(new Intent( RaldatorAccountActivity.this,NewLoginActivity.class));
           super.finish();
        }
    }

    /**
     * @return void
     * @Description login
     */
    private void getLogin() {
        // The trimmed values are what get sent, so leading or trailing spaces in the password are
        // dropped.
        String user = et_login_account.getText().toString().trim();
        String pass = et_login_pass.getText().toString().trim();
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
            ToastView.toastInfo(this,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_name_or_password_not_null_hint")));
        } else {
            Map<String, String> input = new HashMap<>();
            input.put("user", user);
            input.put("pass", pass);
            // The reply arrives in Success or Error tagged with LOGIN_CODE.
            loginAPI.post("/login", input, true, this, LOGIN_CODE,this);
        }
    }


    @Override
    public void Success(int code, String res) {
        if (code == LOGIN_CODE || code == REGISTER_CODE) {
            LoginInfo loginInfo = loginAPI.JsonLogin(this, res);
            if (loginInfo != null) {
                if(code == LOGIN_CODE){
                    ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_success_hint") ));
                } else {
                    // The dialog is nulled so that a later click on register builds a new one.
                    registerDialog.dismiss();
                    registerDialog = null;
                    ToastView.toastInfo(RaldatorAccountActivity.this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_register_success") ));
                }
                // Closes MobileAccountActivity when its static reference is set.
                if(MobileAccountActivity.activity != null){
                    MobileAccountActivity.activity.finish();
                }
                saveAccount(loginInfo.user, loginInfo.token, loginInfo.userid);// 保存登录信息数据
                // Requires RaldaTorSDK.iLoginListener to have been set, normally through startLogin.
                RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
                // super.finish bypasses the override, so NewLoginActivity is not reopened after a
                // successful login.
                super.finish();
            }
        }
    }

    @Override
    public void Error(int code) {
        // Every failure shows the same network error toast, whatever the request code.
        ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_connection_exception")));
    }

    @Override
    public void Exit() {

    }
    /**
     * 保存账号信息
     *
     * @param account  用户名
     * @param token    登录令牌
     * @param userid
     */
    private void saveAccount(String account, String token, String userid) {
        if (!TextUtils.isEmpty(account)) {
            String name_token = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(name_token)) {
                ArrayList<Account> accounts = AccountParse.stringToList(name_token);

                int rm_num = -1;
                for (int i = 0; i < accounts.size(); i++) {
                    if (accounts.get(i).getAccount().equals(account)) {
                        rm_num = i;
                        break;
                    }
                }
                if (rm_num != -1) {
                    accounts.remove(rm_num);
                }
                accounts.add(new Account(token, account, userid));
                UserInfo.setAccount(cfg, AccountParse.listToString(accounts));
            } else {
                // No stored list yet, so a new one is started with just this account.
                ArrayList<Account> accounts = new ArrayList<>();
                accounts.add(new Account(token, account, userid));
                UserInfo.setAccount(cfg, AccountParse.listToString(accounts));
            }
        }
    }

    @Override
    public void RefreshUI(int i) {
        if(isRegister){
            super.finish();
        } else {
            rl_login.setVisibility(i);
        }
    }
}
