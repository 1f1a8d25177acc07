/*
 * Static entry point that holds SDK-wide state. init reads the game id, the game key and an
 * encrypted server URL from string resources, and keeps the activity and application context that
 * the other methods rely on. Login, pay and binding calls open an activity or dialog, and role
 * uploads post to the server through LoginAPI. init must run before any method that uses
 * getContext or mActivity, or getContext throws a NullPointerException. A lazily created
 * ConfigUtil (cfg) is shared by exitLogin, startPay and uploadRole to read or clear the stored
 * user id and token.
 */
package com.raldator.sdk.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.raldator.sdk.app.Iinterface.IBoundListener;
import com.raldator.sdk.app.Iinterface.ILoginListener;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundCardDialog;
import com.raldator.sdk.app.dialog.BoundPhoneDialog;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * @FileName RaldaTorSDK
 * @Description 接口功能
 */
public class RaldaTorSDK {
    /**
     * Game id read from resources in init; its MD5 also supplies the first decryption argument in
     * getBaseUrl.
     */
    public static String mGame;
    /**
     * Game key set in init; its MD5 supplies the second decryption argument in getBaseUrl.
     */
    public static String mKey;
    /**
     * Replaced only when startPay receives a non-null listener, so passing null keeps the one
     * registered earlier.
     */
    public static IPayListener iPayListener;
    /**
     * Replaced only when startLogin receives a non-null listener; RaldatorAccountActivity calls
     * Success on it after a login, so it must be set before a login completes.
     */
    public static ILoginListener iLoginListener;
    /**
     * Activity given to init; startLogin uses it for permission checks and to launch the login
     * screen.
     */
    public static Activity mActivity;
    /**
     * Created on first use from whichever Activity or Context reaches it first, then reused by
     * later calls.
     */
    private static ConfigUtil cfg;

    /**
     * Throws so the class is used only through its static members.
     */
    private RaldaTorSDK() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Application context set in init; getContext throws while it is still null.
     */
    private static Context sContext;

    /**
     * Order matters here: mGame and mKey have to be assigned before getBaseUrl runs, because
     * getBaseUrl hashes them to build the decryption arguments.
     */
    public static void init(Activity activity) {
        mActivity = activity;
        sContext = activity.getApplicationContext();
        mGame = getContext().getString(Util.getIdByName(getContext(), "string", "yooxun_game_id"));
        mKey = getContext().getString(Util.getIdByName(getContext(), "string", "yooxun_game_key"));
        // The decrypted address goes into the static HttpImpl.API_SERVER, which the network code
        // reads.
        HttpImpl.API_SERVER = getBaseUrl(getContext().getString(Util.getIdByName(getContext(), "string", "yooxun_sdk_base_url")));
    }

    /**
     * First argument is the MD5 string of mGame reversed; second is the MD5 string of mKey
     * reversed, then cut with substring(12, 28), which keeps the 16 characters at indices 12 to 27
     * and throws if the string is shorter than 28 characters.
     */
    private static String getBaseUrl(String url) {
        String gameString = new StringBuilder(MD5Util.MD5(mGame)).reverse().toString();
        String keyString = new StringBuilder(MD5Util.MD5(mKey)).reverse().toString().substring(12, 28);
        return ApiCrypter.decrypt(url, gameString, keyString);
    }

    /**
     * When read-storage permission is missing, this only asks for it, showing a rationale dialog
     * first when Android says one should be shown, and returns without opening the login screen.
     * NewLoginActivity is launched only when permission is already granted.
     */
    public static void startLogin(ILoginListener listener) {
        if (listener != null) {
            iLoginListener = listener;
        }
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(mActivity).setTitle(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_apply_permission_hint"))).setMessage(
                        RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_reject_permission_alert_two"))).setNegativeButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_go_accredit")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks for read and write storage with request code 1; the result is
                        // delivered to mActivity.
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }).create().show();
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            Intent intent = new Intent(mActivity, NewLoginActivity.class);
            mActivity.startActivity(intent);
        }
    }
    /**
     * 退出账号
     * @param act 退出账号，上下文
     */
    public static void exitLogin(Activity act) {
        // Calls RaldatorXF.onDestroy before the stored login data is cleared.
        RaldatorXF.onDestroy();
        if (cfg == null) {
            cfg = ConfigUtil.ins(act);
        }
        UserInfo.exitLogin(cfg);
    }
    /**
     * 启动支付
     * @param listener 支付回调接口 ，用于返回支付结果
     * @param act      支付
     * @param info     订单说明
     * @param money    支付金额
     * @param order    游戏订单id
     * @param server   游戏扩展参数,
     */
    public static void startPay(Activity act, IPayListener listener, String info, String money, String order, String server) {
        if (cfg == null) {
            cfg = ConfigUtil.ins(act);
        }
        if (listener != null) {
            Log.e("yangyangyang", "IPayListenerIPayListener");
            iPayListener = listener;
        }
        String token = UserInfo.getToken(cfg);
        if (TextUtils.isEmpty(token)) {
            // Passing null keeps the login listener that was registered before.
            RaldaTorSDK.startLogin(null);
        } else {
            // All four order values go to PayActivity as string extras under fixed keys.
            Intent intent = new Intent(act, PayActivity.class);
            intent.putExtra("info", info);
            intent.putExtra("money", money);
            intent.putExtra("order", order);
            intent.putExtra("server", server);
            act.startActivity(intent);
        }
    }
    /**
     * Bound mobile phone number
     * @param activity
     * @param iBoundListener
     */
    public static void BoundPhone(Activity activity,IBoundListener iBoundListener) {
        new BoundPhoneDialog(activity,iBoundListener).show();
    }

    /**
     *绑定身份证
     * @param activity
     * @param iBoundListener
     */
    public static void BoundCard(Activity activity,IBoundListener iBoundListener){
        new BoundCardDialog(activity,iBoundListener).show();
    }

    /**
     * Shows a dialog only when version is greater than the integer in the resource
     * yooxun_sdk_update_num; Integer.parseInt throws if that resource is not a number. For
     * example, version 5 against a stored 3 shows a dialog, while 3 against 3 shows nothing. force
     * 0 gives an optional dialog with update and skip buttons. force 1 gives a non-cancelable
     * dialog with only the update button. Any other value shows nothing.
     */
    public static void updateDialog(final Context context, int version, int force, String edition, final String download) {
        int currentAppVersionNum =  Integer.parseInt(RaldaTorSDK.getContext().getString(Util.getIdByName(getContext(), "string", "yooxun_sdk_update_num")));
        if (version > currentAppVersionNum) {
            String currentVersionName = AppInfo.getAppVersionName(context);
            if (force == 0) {
                new AlertDialog.Builder(context).setTitle(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_app_update"))).setMessage(
                        String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_app_update_message")), currentVersionName, edition)).setPositiveButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_immediately_update")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // ACTION_VIEW hands the download URL to whatever app handles it,
                                // for example a browser.
                                Uri content_url = Uri.parse(download);
                                intent.setData(content_url);
                                context.startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_not_update")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else if (force == 1) {
                new AlertDialog.Builder(context).setTitle(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_app_update"))).setMessage(
                        String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_app_update_message")), currentVersionName, edition)).setPositiveButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_immediately_update")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(download);
                                intent.setData(content_url);
                                // Unlike the optional dialog, this one is not dismissed after the
                                // click, so the forced prompt is still there when the user
                                // returns.
                                context.startActivity(intent);
                            }
                        }).setCancelable(false).show();
            }
        }
    }

    /**
     * Posts the role with the stored uid and token to /role. No listener is passed and 0 is given
     * as the request code, so the result is not reported back. This overload turns the long gid
     * into a string.
     */
    public static void uploadRole(Context context, String name, String serverId, int level, long gid, String area) {
        Map<String, String> input = new HashMap<>();
        if (cfg == null) {
            cfg = ConfigUtil.ins(context);
        }
        String uid = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);
        input.put("uid", uid);
        input.put("token", token);
        input.put("name", name);
        input.put("server", serverId);
        input.put("level", String.valueOf(level));
        input.put("gid", String.valueOf(gid));
        input.put("area", area);
        LoginAPI loginAPI = new LoginAPI();
        loginAPI.post("/role", input, false, null, 0, context);
    }

    /**
     * Same request as the overload above, but gid is sent exactly as given.
     */
    public static void uploadRole(Context context, String name, String serverId, int level, String gid, String area) {
        Map<String, String> input = new HashMap<>();
        if (cfg == null) {
            cfg = ConfigUtil.ins(context);
        }
        String uid = UserInfo.getUserid(cfg);
        String token = UserInfo.getToken(cfg);
        input.put("uid", uid);
        input.put("token", token);
        input.put("name", name );
        input.put("server", serverId );
        input.put("level", String.valueOf(level));
        input.put("gid", gid);
        input.put("area", area);
        LoginAPI loginAPI = new LoginAPI();
        loginAPI.post("/role", input, false, null, 0, context);
    }
    public static String getGame(){
        return mGame;
    }
    /**
     * Throws until init has been called.
     */
    public static Context getContext() {
        if (sContext != null) return sContext;
        throw new NullPointerException("u should init first");
    }

}
