/*
 * Prompts the user to bind a phone (auth 1) or verify identity (auth 2), and it cannot be closed
 * by back or by touching outside. The exit button dismisses and calls the activity's Exit. The
 * other button dismisses and opens the matching binding dialog with no bound listener, so that
 * dialog reports to the activity through its own dismiss handling.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.util.Util;

//绑定验证dialog 绑定手机、实名认证
public class BoundDialog extends BaseDialog {

    private Activity mContext;
    private IDialogListener iDialogListener;

    private int auth;//1绑定手机 2实名认证

    public BoundDialog(@NonNull Activity context, int auth) {
        super(context);
        this.mContext = context;
        this.auth = auth;
        // The activity must implement IDialogListener or this cast throws.
        iDialogListener = (IDialogListener) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = Util.getIdByName(mContext, "layout", "raldator_bound_dialog");//要转换的布局文件
        View view = LayoutInflater.from(mContext).inflate(layout, null);
        setContentView(view);

        init();
    }

    private void init() {
        setCancelable(false);

        TextView tv_bound_info = (TextView) findViewById(Util.getIdByName(mContext, "id", "tv_bound_info"));
        // Any auth other than 1 or 2 keeps the layout's own text, and the go button then only
        // dismisses.
        if (auth == 1) {
            tv_bound_info.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_binding_phone_number_to_data_security")));
        } else if (auth == 2) {
            tv_bound_info.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_unbinding_cant_consume")));
        }

        findViewById(Util.getIdByName(mContext, "id", "btn_bound_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (iDialogListener != null) {
                    iDialogListener.Exit();//退出
                }
            }
        });

        findViewById(Util.getIdByName(mContext, "id", "btn_goto_bound")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (auth == 1) {
                    // Passing null makes the new dialog cast the same activity to IDialogListener
                    // and call Exit when it closes, whether binding succeeded or not.
                    new BoundPhoneDialog(mContext, null).show();
                } else if (auth == 2) {
                    new BoundCardDialog(mContext, null).show();
                }
            }
        });
    }
}
