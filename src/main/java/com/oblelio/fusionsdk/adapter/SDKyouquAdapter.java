/*
 * Connects the BaseAdapter calls to RaldaTorSDK and RaldatorXF. Init, login, logout, pay and role
 * upload each forward to the SDK, and the inherited afterInitSDK, afterLoginSDK and afterLogoutSDK
 * hooks report the results back. Login is asynchronous, and its JSON result is turned into an
 * ApiLoginAccount inside the listener. A switch-account activity result goes to the same logout
 * hook as logout(), so callers get one notification either way.
 */
package com.oblelio.fusionsdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.util.JyLog;
import com.raldator.sdk.app.Iinterface.ILoginListener;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;

import java.util.HashMap;

import org.json.JSONObject;

public class SDKyouquAdapter extends BaseAdapter {

    @Override
    public void initSDK(Activity activity) {
        // Called right after RaldaTorSDK.init returns, without waiting for any init callback.
        RaldaTorSDK.init(activity);
        afterInitSDK();
    }

    @Override
    public void login(Activity activity, String param) {
        // Only the Success callback is overridden. The login result is a JSON string whose userid,
        // sign, msg and time fields are copied into the map, with userid stored under the key
        // user_id.
        RaldaTorSDK.startLogin(new ILoginListener() {
            @Override
            public void Success(String info) {

                JyLog.i("info==>"+info);
                try {
                    // optString returns an empty string for a missing field, so an absent userid
                    // still builds an account. Only text that is not valid JSON reaches the catch,
                    // and then afterLoginSDK is never called.
                    JSONObject js=new JSONObject(info);
                    String uid=js.optString("userid");
                    HashMap<String,String> kv=new HashMap<String, String>();
                    kv.put("user_id",uid);
                    kv.put("sign",js.optString("sign"));
                    kv.put("msg",js.optString("msg"));
                    kv.put("time",js.optString("time"));

                    afterLoginSDK(new ApiLoginAccount(uid,kv));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        RaldaTorSDK.exitLogin(activity);
        // The logout hook fires as soon as exitLogin returns, without waiting for any confirmation
        // from the SDK.
        afterLogoutSDK();
    }

    @Override
    public void pay(Activity activity, FsOrderInfo fsOrderInfo, GameRoleInfo gameRoleInfo, JSONObject objectExt) {
        // After the listener come the goods name, the amount as a string, the platform bill number
        // and the server ID turned into a string.
        RaldaTorSDK.startPay(activity, new IPayListener() {
            @Override
            public void success() {

            }

            @Override
            public void error() {

            }
        }, fsOrderInfo.getGoodsFullName(), fsOrderInfo.getPayMoneyString(), fsOrderInfo.getFsBillNo(),
                gameRoleInfo.getServerID() + "");
    }

    @Override
    public void exit(Activity activity) {
        try{
            Toast.makeText(activity,"请注意,没有实现退出方法!!",Toast.LENGTH_LONG).show();
            throw new Exception("没有实现退出方法!!!");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void submitGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
        // Only data types 1 through 3 are forwarded. Any other value returns without calling the
        // SDK. Appending the server ID to an empty string converts it to a String.
        if(gameRoleInfo.getDataType()>=1 && gameRoleInfo.getDataType()<=3 ){
            RaldaTorSDK.uploadRole(activity, gameRoleInfo.getRoleName(), gameRoleInfo.getServerID()+"",
                    gameRoleInfo.getRoleLevel(), gameRoleInfo.getRoleID(), gameRoleInfo.getServerName());
        }
    }



    /* ================================= 悬浮logo相关操作 ==============================*/
    @Override
    public void showFloatView(Activity activity,boolean show) {

    }

    @Override
    public boolean isShowExitDialog() {
        return false;
    }

    /* ================================= 生命周期管理 ==============================*/
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // RaldatorXF is torn down after the base class has handled onDestroy.
        RaldatorXF.onDestroy();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Logs the result code for every activity result, not just the switch-account one.
        JyLog.i("onActivityResultonActivityResult"+resultCode);
        // A switch-account result from RaldatorXF is treated as a logout. Both the request code and
        // the result code must match.
        if (requestCode == RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT) {
            if (resultCode == RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT) {
                afterLogoutSDK();
            }
        }
    }
}
