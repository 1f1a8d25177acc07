/*
 * A floating icon view is inflated once in the constructor and placed at the left edge, a quarter
 * of the way down the screen. show adds it to the WindowManager under an activity's window token,
 * and close removes it. The isShow flag keeps the view from being added or removed twice, and each
 * change is reported to the optional listener. The icon starts as the gift-bag image;
 * setXFIcon(false) switches it to the plain or member image chosen from the stored mVip and mYz.
 */
package com.raldator.sdk.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

/**
 * The float icon shown over the game after login, added to the window like the account layer.
 */
public class FloatingLayer {

    public interface FloatingLayerListener {
        void onShow();

        void onClose();

        void onClick();
    }

    private Context mContext;
    private View mPopView;
    private ImageView mIcon;
    private WindowManager mWindowManager;
    private LayoutParams mLayoutParams;
    private FloatingLayerListener mListener;
    /**
     * Set only after addView succeeds, so a failed show leaves it false and can be retried. close
     * clears it before removing, so a removal that throws still counts as closed.
     */
    private boolean isShow = false;
    /**
     * mVip and mYz are kept so that setXFIcon(false) can rebuild the account icon later without
     * being passed the values again.
     */
    private int mVip;
    private int mYz;

    @SuppressLint("InflateParams")
    public FloatingLayer(Context context, int vip, int yz) {
        this.mContext = context;
        this.mVip = vip;
        this.mYz = yz;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout and the icon id are looked up by name at run time, so renaming either
        // resource breaks this only when the app runs, not when it compiles.
        mPopView = inflater.inflate(Util.getIdByName(mContext, "layout", "raldator_floating"), null);
        mIcon = (ImageView) mPopView.findViewById(Util.getIdByName(mContext, "id", "raldator_f_iv"));
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }
        });
        // Until the gift bag is opened the icon shows that gifts wait.
        setXFIcon(true);

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, 520, PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // x stays 0 and y is a quarter of the screen height; on a 1920px-tall screen y is 480.
        mLayoutParams.y = mContext.getResources().getDisplayMetrics().heightPixels / 4;
    }

    public void setListener(FloatingLayerListener listener) {
        this.mListener = listener;
    }

    /**
     * Adds the icon over the activity's window, with that window's token.
     */
    public void show(Activity activity) {
        if (isShow) {
            return;
        }
        try {
            // The token comes from the activity's decor view. Before that view is attached the
            // token is null, the add fails, the exception is only printed, and isShow stays false.
            mLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
            mWindowManager.addView(mPopView, mLayoutParams);
            isShow = true;
            if (mListener != null) {
                mListener.onShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (!isShow) {
            return;
        }
        isShow = false;
        try {
            mWindowManager.removeViewImmediate(mPopView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onClose is reported even when removeViewImmediate threw, because the state was already
        // cleared.
        if (mListener != null) {
            mListener.onClose();
        }
    }

    /**
     * The member icon when the account has a VIP level or a membership, else the plain one.
     */
    public void setXFIcon(int vip, int yz) {
        mVip = vip;
        mYz = yz;
        // Only vip 0 together with yz 0 gives the plain icon. For example, vip 0 and yz 1 gives
        // the member icon.
        String name = (vip == 0 && yz == 0) ? "raldator_float_icon" : "raldator_float_vip";
        mIcon.setImageResource(Util.getIdByName(mContext, "drawable", name));
    }

    /**
     * true shows the gift-bag icon; false the account's own icon.
     */
    public void setXFIcon(boolean gift) {
        if (gift) {
            mIcon.setImageResource(Util.getIdByName(mContext, "drawable", "raldator_float_icon_gb"));
        } else {
            // Restores the icon from the last stored vip and yz, which are the constructor's
            // values until setXFIcon(int, int) changes them.
            setXFIcon(mVip, mYz);
        }
    }
}
