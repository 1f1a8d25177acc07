/*
 * Builds a vertical, centered tile with an icon above a caption, taken from the LoginItemView XML
 * attributes "image" and "text". The constructors chain to the three-argument one, which reads
 * both attributes into fields before init creates the child views from them. Attribute indices are
 * looked up by name through Util at runtime.
 */
package com.raldator.sdk.app.widget.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldator.sdk.app.util.DensityUtil;
import com.raldator.sdk.app.util.Util;

public class LoginItemView extends LinearLayout {
    /**
     * Caption from the "text" attribute; it stays null when the attribute is absent, and the
     * TextView then shows nothing.
     */
    private String text;
    private Drawable drawable;

    public LoginItemView(Context context) {
        this(context,null);
    }

    public LoginItemView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LoginItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        /* 获取自定义属性 */
        TypedArray array = context.obtainStyledAttributes(attrs, Util.getStyleableIntArray(context, "LoginItemView"));
        // Indices into the styleable array are resolved by name, so "text" and "image" must match
        // the declared LoginItemView attribute names.
        text = array.getString(Util.getStyleableFieldId(context, "LoginItemView", "text"));
        drawable = array.getDrawable(Util.getStyleableFieldId(context, "LoginItemView", "image"));
        Log.d("vvvv","11111111111111");
        // Recycling releases the TypedArray, so it must come after both reads, whose values are
        // already held in fields.
        array.recycle();
        // init must run after the attributes are read, because the child views are built from text
        // and drawable.
        init(context);
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        // The image is added first, so in the vertical layout it sits above the caption.
        initImageView(context);
        initTextView(context);
    }

    /**
     * 初始化TextView
     * @param context
     */
    private void initTextView(Context context) {
        TextView tv = new TextView(context);
        LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // A 5dp gap between icon and caption, converted to pixels for the screen density.
        layoutParam.setMargins(0, DensityUtil.dip2px(context,5), 0, 0);
        tv.setLayoutParams(layoutParam);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#474747"));
        tv.setTextSize(14);
        addView(tv);
    }

    /**
     * 初始化ImageView
     * @param context
     */
    private void initImageView(Context context) {
        ImageView ivIcon = new ImageView(context);
        ivIcon.setImageDrawable(drawable);
        // A square icon, 75dp on each side, converted to pixels for both width and height.
        int width = DensityUtil.dip2px(context,75);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,width);
        ivIcon.setLayoutParams(layoutParams);
        addView(ivIcon);
    }
}
