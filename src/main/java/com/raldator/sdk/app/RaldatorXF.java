/*
 * Static entry point that owns the single floating button shown over the game after login, and the
 * actions it triggers. onCreate builds and shows the FloatingLayer only while mContext is null, so
 * repeated calls do nothing until onDestroy clears it; tapping the button opens GiftBagActivity
 * for a result. FloatClick asks the server's /website action for a page URL and opens it in
 * RaldatorWebViewActivity as the user center in gift layout. setFloat needs onCreate to have run
 * first, because it uses the stored layer directly.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.FloatingLayer;
import com.raldator.sdk.app.util.NoticeFloatingLayer;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RaldatorXF {

    private static FloatingLayer floatingLayer;
    private static Context mContext;
    /**
     * Request code for screens opened from the floating button; RaldatorWebViewActivity answers
     * with RESULT_CODE_SWITCH_ACCOUNT when the user switches account.
     */
    public static int REQUEST_CODE_SWITCH_ACCOUNT = 500;
    public static int RESULT_CODE_SWITCH_ACCOUNT = 600;

    public static void onCreate(final Activity activity, int vip, int yz) {

        // mContext also serves as the "already created" marker, and the application context is
        // stored rather than the activity.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
            floatingLayer = new FloatingLayer(mContext, vip, yz);
            floatingLayer.show(activity);
            floatingLayer.setListener(new FloatingLayer.FloatingLayerListener() {

                @Override
                public void onShow() {
                }

                @Override
                public void onClose() {

                }

                @Override
                public void onClick() {
                    if (mContext != null) {
                        if (activity != null) {
                            floatingLayer.setXFIcon(false);
                            Intent it = new Intent(mContext, GiftBagActivity.class);
                            activity.startActivityForResult(it, REQUEST_CODE_SWITCH_ACCOUNT);
                        }
                    }
                }
            });
        }
    }

    /**
     * num is sent as "type" together with the uid and token read from ConfigUtil; the request
     * passes true for the dialog flag and uses code 0.
     */
    public static void FloatClick(final String num) {
        ConfigUtil cfg = ConfigUtil.ins(RaldaTorSDK.mActivity);
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserInfo.getUserid(cfg));
        map.put("token", UserInfo.getToken(cfg));
        map.put("type", num);
        LoginAPI api = new LoginAPI();
        INetListener netInterFace = new INetListener() {

            @Override
            public void Success(int code, String data) {
                try {
                    JSONObject jso = new JSONObject(data);
                    JSONObject jsonData = jso.optJSONObject("data");
                    int c = jso.optInt("code");
                    // On code 200 the page opens as the user center (flag 4, switch-account
                    // visible) in the half-width gift layout, and its result goes back to
                    // RaldaTorSDK.mActivity; any parsing failure, including a missing data object,
                    // is only logged.
                    if (c == 200) {
                        Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                        intent.putExtra("isGift", true);
                        intent.putExtra("flag", 4);
                        intent.putExtra("url", jsonData.optString("url"));
                        RaldaTorSDK.mActivity.startActivityForResult(intent, REQUEST_CODE_SWITCH_ACCOUNT);
                    } else {
                        String ms = jso.getString("message");
                        ToastView.toastInfo(mContext, ms);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void Error(int code) {
                // Any transport failure shows the generic network-interruption hint.
                ToastView.toastInfo(RaldaTorSDK.mActivity, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));

            }
        };
        api.post("/website", map, true, netInterFace, 0, RaldaTorSDK.mActivity);
    }


    public static void setFloat(int vip, int yz) {
        floatingLayer.setXFIcon(vip, yz);
    }


    /**
     * Resetting mContext lets the next onCreate build a new layer, but it is reset only when a
     * layer exists.
     */
    public static void onDestroy() {
        if (floatingLayer != null) {
            floatingLayer.close();
            mContext = null;
        }
    }


    public static void hintUserInfo(Activity activity, int yz, int vip, String tips) {
        // The VIP-style hint is shown whenever vip or yz is nonzero, so vip 0 with yz 1 still gets
        // it; the notice layer is created in every case.
        if (vip == 0 && yz == 0) {
            ToastView.toastHint(activity, tips);
        } else {
            ToastView.toastHintVip(activity, tips);
        }
        new NoticeFloatingLayer(activity);
    }


}
