/*
 * Builds signed, encrypted request parameters and parses the login reply for the SDK's HTTP calls.
 * Both post overloads pass the caller's map through getHttpParams and hand the result to the
 * HttpImpl singleton; they differ only in whether isShowDialog is forwarded. JsonLogin decrypts
 * the token from a successful reply, stores the user, and writes vip, yz and notice into static
 * fields. It then starts the floating button, the login hint and the update check. getHttpParams
 * sends the game in plain form, plus a sign over all values and an encrypted JSON of the remaining
 * fields.
 */
package com.raldator.sdk.app.api;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.raldator.sdk.app.GiftBagActivity;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.ChannelUtil;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.NoticeFloatingLayer;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONObject;

public class LoginAPI {
    private HttpImpl httpImpl;

    public LoginAPI() {
        httpImpl = HttpImpl.getInstance();
    }

    public void post(String action, Map<String, String> map, boolean isShowDialog, INetListener inetlistener, int code, Context mContext) {
        httpImpl.post(action, LoginAPI.getHttpParams(action, mContext, map), isShowDialog, inetlistener, code, mContext);
    }

    public void post(String action, Map<String, String> map, INetListener inetlistener, int code, Context mContext) {
        httpImpl.post(action, LoginAPI.getHttpParams(action, mContext, map), inetlistener, code, mContext);
    }

    /**
     * Returns a filled LoginInfo only for code 200; any other code shows the server message, and
     * an exception shows the login-failed hint, both returning null.
     */
    public LoginInfo JsonLogin(Context mContext, String response) {
        LoginInfo loginInfo = null;

        try {
            final JSONObject jso = new JSONObject(response);

            JSONObject jsonData = jso.optJSONObject("data");
            int code = jso.optInt("code");

            if (code == 200) {

                String serverToken = jsonData.optString("token");
                // The token key is the reversed MD5 of the game id plus the device UUID. The IV is
                // 16 characters, indices 12 to 27, of the reversed MD5 of the app key.
                String clientKey = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mGame + Util.getUUID(mContext))).reverse().toString();
                String iv = new StringBuilder(MD5Util.MD5(RaldaTorSDK.mKey)).reverse().toString().substring(12, 28);
                String token = ApiCrypter.decrypt(serverToken, clientKey, iv);
                String userid = jsonData.optString("uid");
                String user = jsonData.optString("nick");
                String notice = jsonData.optString("notice");
                String tips = jsonData.optString("tips");
                int vip = jsonData.optInt("vip");
                int yz = jsonData.optInt("yz");
                String yztime = jsonData.optString("yztime");
                GiftBagActivity.vip = vip;
                GiftBagActivity.yz = yz;
                GiftBagActivity.yztime = yztime;
                // An empty notice leaves any earlier NoticeFloatingLayer.mNotice in place.
                if (!notice.equals("")) {
                    NoticeFloatingLayer.mNotice = notice;
                }
                String edition = jsonData.optString("edition");
                int version = jsonData.optInt("version");
                int force = jsonData.optInt("force");
                String download = jsonData.optString("download");
                int auth = jsonData.optInt("auth");
                JSONObject info = jsonData.optJSONObject("info");

                ConfigUtil cfg = ConfigUtil.ins(mContext);
                // User info is saved before the floating button is created, because FloatClick
                // later reads uid and token from this same config.
                UserInfo.setUserInfo(cfg, user, token, userid);
                RaldatorXF.onCreate(RaldaTorSDK.mActivity, vip, yz);
                RaldatorXF.hintUserInfo(RaldaTorSDK.mActivity, yz, vip, tips);
                RaldaTorSDK.updateDialog(RaldaTorSDK.mActivity, version, force, edition, download);

                loginInfo = new LoginInfo(user, token, userid, download, edition, version, force, auth, vip, yz, tips, info);


            } else {
                String ms = jso.optString("message");
                ToastView.toastInfo(mContext, ms);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
        }

        return loginInfo;
    }


    public static HttpParams getHttpParams(String action, Context context, Map<String, String> map) {
        HttpParams httpParams = new HttpParams();

        httpParams.put("game", RaldaTorSDK.mGame);
        Random ran = new Random();
        // rand runs from 0 to 9: even values sort keys ascending, odd ones descending, and rand is
        // itself one of the signed and sent fields.
        int rand = ran.nextInt(10);
        // 随机决定参数的排序方向
        Map<String, String> data = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (rand % 2 == 0)
                    return o1.compareTo(o2);
                else
                    return o2.compareTo(o1);
            }
        });

        data.put("rand", rand + "");
        String device = Util.getUUID(context);
        data.put("device", device);
        data.put("key", RaldaTorSDK.mKey);
        data.put("game", RaldaTorSDK.mGame);
        data.put("action", action);
        data.put("inv", ChannelUtil.getChannel(context));
        data.put("encrypt", "1");
        // Caller entries are added after the defaults and can replace them, but they cannot
        // replace "time", which is put last.
        if (map != null) {
            data.putAll(map);
        }
        data.put("time", System.currentTimeMillis() / 1000 + "");


        // Only values are concatenated, in the comparator's order. If the map adds no other keys,
        // rand 4 gives action, device, encrypt, game, inv, key, rand, time, and rand 3 gives the
        // reverse.
        Iterator<String> keys = data.keySet().iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (keys.hasNext()) {
            String k = keys.next();
            String v = data.get(k);
            stringBuilder.append(v);
        }
        // Base64.DEFAULT inserts line breaks, which are stripped before hashing.
        httpParams.put("sign", MD5Util.MD5(Base64.encodeToString(stringBuilder.toString().getBytes(), Base64.DEFAULT).replace("\n", "")));

        // action, key and game are signed but left out of the encrypted JSON; game still goes in
        // plain form as its own parameter, and the key is not sent by this method.
        data.remove("action");
        data.remove("key");
        data.remove("game");
        String json = new Gson().toJson(data);
        // The encryption key is the MD5 of the app key, and the IV is 16 characters, indices 8 to
        // 23, of the MD5 of the game id.
        String sign = MD5Util.MD5(RaldaTorSDK.mKey);
        String iv = MD5Util.MD5(RaldaTorSDK.mGame).substring(8, 24);
        String encrypt = ApiCrypter.encrypt(json, sign, iv);
        httpParams.put("data", encrypt);
        return httpParams;
    }
}
