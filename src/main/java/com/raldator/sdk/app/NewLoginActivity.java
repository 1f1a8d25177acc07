/*
 * Runs the SDK login screen and decides how the user signs in. On create it fetches the base
 * config if HttpImpl.API_URL is unset, then loadData tries a saved token, else offers the saved
 * accounts, else shows the login panel. Every api.post passes this activity as listener with a
 * request code, and Success dispatches on API_CODE, LOGIN or AUTH_LOGIN. Companion-app
 * authorisation runs /auth, then startBox, then onActivityResult for request 303, then /authorize
 * under LOGIN. A LOGIN reply stores the account, then either reports to RaldaTorSDK.iLoginListener
 * and finishes, or shows a BoundDialog, and Exit later reports the same loginInfo.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.dialog.FastLoginDialog;
import com.raldator.sdk.app.dialog.TokenLoginDialog;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements INetListener to receive replies for its own api.post calls, and IDialogListener so
 * dialogs can change the panel's visibility or finish the screen through RefreshUI and Exit.
 */
public class NewLoginActivity extends Activity implements INetListener, IDialogListener{
    private LoginAPI api = null;
    /**
     * The three request codes are distinct negative values so Success can tell the replies apart;
     * they are separate from the 303 request code used with startActivityForResult.
     */
    private static final int API_CODE = -101;//获取游讯盒盾地址
    public static final int LOGIN = -100;//登录
    public static final int AUTH_LOGIN = -102;//游讯盒子授权登录
    private Context mContext;
    /**
     * Set only by a LOGIN reply and stays null until then; Exit reads it.
     */
    private LoginInfo loginInfo;
    private ConfigUtil cfg;

    /**
     * Filled by checkInstall on the authorise click and read later by startBox, which does nothing
     * while it is null.
     */
    private PackageInfo packageInfo;
    private FrameLayout raldator_login_fl;
    /**
     * Created on the first click and reused for every later click.
     */
    private FastLoginDialog fastLoginDialog;

    /**
     * Created only when saved accounts exist; dismissed and cleared after a successful login.
     */
    private TokenLoginDialog tokenLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for resource lookups and toasts.
        mContext = getApplicationContext();
        // Layout and view ids are resolved by name at runtime, so resources with exactly these
        // names must exist.
        setContentView(Util.getIdByName(mContext, "layout", "raldator_login"));

        init();
        initListener();

        // api and cfg must be set before loadData or a Success reply runs, since both use them.
        api = new LoginAPI();
        cfg = ConfigUtil.ins(mContext);
        // A null API_URL means the base config has not been fetched yet. Fetch it from /api first;
        // Success or Error then calls loadData whether the fetch worked or not.
        if(HttpImpl.API_URL==null){
            api.post("/api", null, true, this,API_CODE,this);
        }else{
            RaldaTorSDK.exitLogin(this);
            loadData();
        }
    }

    private void init(){
        // This panel holds the login choices; it is shown when no automatic login applies and
        // hidden after a successful login.
        raldator_login_fl = (FrameLayout) findViewById(Util.getIdByName(mContext, "id", "raldator_login_fl"));
    }

    private void initListener(){
        //账号密码登录
        findViewById(Util.getIdByName(mContext, "id", "tv_other_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fastLoginDialog==null){
                    fastLoginDialog = new FastLoginDialog(NewLoginActivity.this);
                }
                fastLoginDialog.show();
            }
        });

        //手机号登录
        findViewById(Util.getIdByName(mContext, "id", "ll_moble_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here makes the phone-login screen replace this one rather than stack
                // on it.
                startActivity(new Intent(mContext,MobileAccountActivity.class));
                finish();
            }
        });

        //游讯账号登录
        findViewById(Util.getIdByName(mContext, "id", "ll_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,RaldatorAccountActivity.class));
                finish();
            }
        });

        //授权登录
        findViewById(Util.getIdByName(mContext, "id", "ll_auth_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the field because startBox needs the package name after the /auth reply
                // arrives.
                packageInfo = checkInstall();
                if (packageInfo != null){
                    // Only sent when the companion app is installed; the reply comes back to
                    // Success as AUTH_LOGIN.
                    api.post("/auth", null, true, NewLoginActivity.this,AUTH_LOGIN,NewLoginActivity.this);
                } else {
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_uninstalled_box_hint")));
                }
            }
        });
    }

    /**
     * 读取本地数据
     */
    private void loadData(){
        String token = UserInfo.getToken(cfg);
        String uid = UserInfo.getUserid(cfg);
        // A saved token takes priority and logs in automatically. The reply is handled as LOGIN.
        if(!TextUtils.isEmpty(token)){//自动登录
            raldator_login_fl.setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<>();
            map.put("uid", uid);
            map.put("token", token);
            api.post("/token", map, true, this,LOGIN,this);
        }else{//账号登录
            // Saved accounts are stored as a single string and parsed into a list by AccountParse.
            String account = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(account)){
                List<Account> accounts = AccountParse.stringToList(account);
                if (accounts.size()!=0){
                    tokenLoginDialog = new TokenLoginDialog(this,accounts,this);
                    tokenLoginDialog.show();
                }else{
                    // An account string that parses to an empty list is treated like having no
                    // saved accounts.
                    raldator_login_fl.setVisibility(View.VISIBLE);
                }
            }else{
                raldator_login_fl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检测盒子
     */
    private PackageInfo checkInstall(){
        PackageInfo packageInfo = null;
        try{
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // caught, so a null return means the app is not installed.
            packageInfo = getPackageManager().getPackageInfo(RaldaTorSDK.getContext().getString(Util.getIdByName(RaldaTorSDK.getContext(), "string", "yooxun_sdk_box_packagename")), 0);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 启动盒子
     */
    private void startBox(String auth){
        // An empty auth string or a null packageInfo means nothing is launched and no message is
        // shown.
        if (!auth.equals("") && packageInfo!=null ){//游讯盒子授权
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(packageInfo.packageName);
            // The launcher query only checks that the package has a launcher activity; the intent
            // actually started targets a fixed component below.
            ResolveInfo ri = getPackageManager().queryIntentActivities(intent, 0).iterator().next();
            if (ri!=null){
                Bundle bundle = new Bundle();
                Intent it = new Intent();
                bundle.putString("auth", auth);
                bundle.putString("state", "auth_login");
                bundle.putString("type","auth_login");
                bundle.putInt("encrypt", 1);
                it.putExtras(bundle);
                it.setAction("com.yooxun.auth");
                it.addCategory(Intent.CATEGORY_DEFAULT);
                ComponentName comp = new ComponentName(RaldaTorSDK.getContext().getString(Util.getIdByName(RaldaTorSDK.getContext(), "string", "yooxun_sdk_box_packagename")), "com.hyhy.box.activity.AuthSplashActivity");
                it.setComponent(comp);
                // Request code 303 is the one onActivityResult checks for.
                startActivityForResult(it,303);
            }
        }

    }

    /**
     * 存储account账号
     */
    private void saveAccount(String userName, String token,String userid){
        // An empty user name means nothing is saved.
        if(!TextUtils.isEmpty(userName)){
            String account = UserInfo.getAccount(cfg);
            if (!TextUtils.isEmpty(account)){
                // Removes any entry with the same name before appending, so each name appears once
                // and the latest login is last; e.g. saved a, b, c and a login as b gives a, c, b
                // with b's new token.
                int pos = -1;
                ArrayList<Account> list = AccountParse.stringToList(account);
                for (int i=0;i<list.size();i++){
                    if (list.get(i).getAccount().equals(userName)){//是否有重复账号，如有重复账号就修改并将下标为pos
                        pos = i;
                        break;
                    }
                }
                if (pos!=-1){
                    list.remove(pos);
                }

                list.add(new Account(token,userName,userid));
                UserInfo.setAccount(cfg,AccountParse.listToString(list));
            }else {
                ArrayList<Account> list = new ArrayList<>();
                list.add(new Account(token,userName,userid));
                UserInfo.setAccount(cfg,AccountParse.listToString(list));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a non-OK result, also shows the failure toast.
        if (requestCode==303&&resultCode==RESULT_OK){

            String state = data.getStringExtra("state");
            String json = data.getStringExtra("json");
            if (state.equals("SUCCESS")){//授权成功
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code");
                    if (code==200){
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        String access  = dataObject.optString("access");
                        // key1 is the reversed MD5 of mGame followed by the device UUID; key2 is
                        // 16 characters, indexes 12 to 27, of the reversed MD5 of mKey; both must
                        // match the keys used to encrypt access.
                        String key1 = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mGame+Util.getUUID(this))).reverse().toString();
                        String key2 = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mKey)).reverse().toString().substring(12,28);
                        String auth = ApiCrypter.decrypt(access, key1, key2);
                        Map<String, String> paras = new HashMap<>();
                        paras.put("auth", auth);
                        // The decrypted auth is posted under LOGIN, so it shares the login success
                        // path with token login.
                        api.post("/authorize", paras, true, this,LOGIN,this);
                    }else{
                        ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
                }
            }else{//授权失败
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
            }
        }else{
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
        }
    }

    @Override
    public void Success(int code, String json) {
        // Reply to the /api config fetch made in onCreate.
        if (code==API_CODE){//获取游讯盒盾数据成功
            try {
                JSONObject jso = new JSONObject(json);
                JSONObject data = jso.optJSONObject("data");
                int c = jso.optInt("code");
                if (c == 200) {
                    HttpImpl.API_URL = data.optString("url");
                    HttpImpl.NAME = data.optString("name");
                    // optJSONArray returns null when the key is missing, so toString then throws;
                    // the catch below still calls loadData, with url and name already set.
                    cfg.storeShareDataWithCommit("qq", data.optJSONArray("qq").toString());
                    cfg.storeShareDataWithCommit("tel",data.optJSONArray("tel").toString());
                }
                // loadData runs whether or not the code was 200, so the screen proceeds even
                // without new config.
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
                // 获取配置文件失败
                loadData();
            }

        }else if(code==LOGIN){//登录成功
            // When JsonLogin returns null this branch does nothing further and the screen stays as
            // it is.
            loginInfo = api.JsonLogin(this, json);
            if (loginInfo!=null){
                // The dialog is dismissed and cleared only while it is showing; otherwise the
                // field is left as is.
                if (tokenLoginDialog!=null){
                    if (tokenLoginDialog.isShowing()){
                        tokenLoginDialog.dismiss();
                        tokenLoginDialog = null;
                    }
                }
                ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_success_hint")));
                // Records or refreshes this account so the next launch can offer it in the token
                // login dialog.
                saveAccount(loginInfo.user,loginInfo.token,loginInfo.userid);
                raldator_login_fl.setVisibility(View.GONE);
                // An auth of 0 completes the login at once; any other value opens a BoundDialog
                // and leaves the activity open until Exit.
                if (loginInfo.auth==0){
                    RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
                    finish();
                }else{
                    new BoundDialog(this,loginInfo.auth).show();
                }
            }
        }else if(code==AUTH_LOGIN){
            try {
                JSONObject jso = new JSONObject(json);
                JSONObject data = jso.optJSONObject("data");
                int c = jso.optInt("code");
                if (c == 200) {
                    // The auth value from the server is handed to the companion app; an empty
                    // value leads startBox to do nothing.
                    String auth = data.optString("auth");
                    startBox(auth);
                } else {
                    // When the code is not 200, the server's own message is shown.
                    ToastView.toastInfo(mContext, jso.optString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
            }
        }
    }

    @Override
    public void Error(int code) {
        // Every network error shows the same toast; only the config fetch then continues into
        // loadData, while failed LOGIN or AUTH_LOGIN requests leave the screen unchanged.
        ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_connection_exception")));
        // 获取配置文件失败
        if (code==API_CODE){
            loadData();
        }
    }

    @Override
    public void RefreshUI(int visibility) {
        // Lets dialogs hide or show the login panel, for example while they are on screen.
        raldator_login_fl.setVisibility(visibility);
    }

    @Override
    public void Exit() {
        // Relies on loginInfo having been set by an earlier successful LOGIN reply.
        RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
        finish();
    }
}
