/*
 * Shows the guest-play prompt from the login activity. Two links open the terms and privacy pages
 * in the SDK's web view, a checkbox controls whether the enter button reacts to clicks, and cancel
 * simply closes. Pressing enter dismisses the dialog and posts the guest login request with the
 * activity as listener, so the result is handled there rather than in this dialog.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raldator.sdk.app.NewLoginActivity;
import com.raldator.sdk.app.RaldatorWebViewActivity;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.Util;

/**
 * 功能：游客试玩提示框
 */
public class FastLoginDialog extends AlertDialog {
    private NewLoginActivity mContext;
    private LoginAPI loginAPI;

    public FastLoginDialog(@NonNull NewLoginActivity context) {
        // The theme is resolved by resource name and passed to AlertDialog's theme constructor.
        super(context, Util.getIdByName(context, "style", "MyDialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = Util.getIdByName(mContext, "layout", "raldator_dialog");//要转换的布局文件
        View view = LayoutInflater.from(mContext).inflate(layout, null);
        setContentView(view);

        init();
    }

    private void init() {
        loginAPI = new LoginAPI();

        final Button raldator_dialog_btn2 = (Button) findViewById(Util.getIdByName(mContext, "id", "raldator_dialog_btn2"));
        // The checkbox's checked state alone decides the enter button's clickability; nothing else
        // here changes it.
        CheckBox raldator_mobile_reg_rb = (CheckBox) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_rb"));

        findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_clause")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link starts the web view activity with a page flag and an absolute URL that
                // HttpImpl builds from a relative path.
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 2);// 2为服务说明条款
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
                mContext.startActivity(intent);
            }
        });

        findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_policy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                intent.putExtra("flag", 3);// 3为隐私政策
                intent.putExtra("url", HttpImpl.getAbsoluteUrl("/registerProtocol.html"));
                mContext.startActivity(intent);
            }
        });


        // Agreeing to the terms gates only clicks on the enter button. Its clickable state before
        // the first change follows the checkbox's state in the layout, set after its click listener.
        raldator_mobile_reg_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    raldator_dialog_btn2.setClickable(true);
                } else {
                    raldator_dialog_btn2.setClickable(false);
                }
            }
        });


        //取消
        findViewById(Util.getIdByName(mContext, "id", "raldator_dialog_btn1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel() rather than dismiss(), so any cancel listener set by the caller
                // also runs.
                cancel();
            }
        });

        //进入游戏
        raldator_dialog_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request. No parameters are sent, and the activity
                // receives the reply as listener under LOGIN.
                dismiss();
                //游客模式
                loginAPI.post("/tourist", null, true, mContext, NewLoginActivity.LOGIN, mContext);
            }
        });
        // Must follow setOnClickListener, because attaching a click listener makes a view
        // clickable and would otherwise undo an unchecked box.
        raldator_dialog_btn2.setClickable(raldator_mobile_reg_rb.isChecked());
    }
}
