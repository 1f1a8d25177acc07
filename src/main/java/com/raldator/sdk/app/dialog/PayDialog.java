/*
 * Shows a fixed-size dialog that does not dim the screen behind it, with an image spinning in
 * place as a busy indicator. onCreate inflates a layout looked up by name and keeps its root in
 * view. init then sizes the window and starts the rotation, so it depends on view already being
 * set.
 */
package com.raldator.sdk.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.raldator.sdk.app.util.DensityUtil;
import com.raldator.sdk.app.util.Util;

public class PayDialog extends AlertDialog {
    /**
     * Used for inflation, resource lookups by name and dp conversion; kept because onCreate runs
     * after the constructor.
     */
    private Context mContext;
    private View view;

    public PayDialog(@NonNull Context context) {
        this(context, true, null);
    }

    public PayDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent and kept in view so init can find the progress image inside
        // it.
        view = LayoutInflater.from(mContext).inflate(Util.getIdByName(mContext, "layout", "raldator_pay_dialog"), null);
        setContentView(view);

        init();
    }


    private void init() {
        Window window = getWindow();
        // Clearing FLAG_DIM_BEHIND leaves whatever is behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = DensityUtil.dip2px(mContext, 200);
        wl.height = DensityUtil.dip2px(mContext, 120);

        // Attributes from getAttributes are edited in place but only take effect once they are set
        // back on the window.
        window.setAttributes(wl);

        ImageView iv_pro = (ImageView) view.findViewById(Util.getIdByName(mContext, "id", "iv_pro"));
        // Pivots at half the image's own width and height, so it turns about its centre rather
        // than a corner.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // Linear interpolation with infinite RESTART repeats gives one full turn every 700 ms at
        // constant speed, with no pause between turns.
        rotateAnimation.setDuration(700);
        iv_pro.startAnimation(rotateAnimation);
    }
}
