/*
 * Shows a half-screen side panel that slides in from the left, loads the user's gift packages from
 * the server and lets the user claim a redeem code, copy it, open a user-center web page, or dial
 * or message customer service. onCreate builds the views through init, wires the handlers through
 * initListener, and then starts the slide-in animation. When the slide-in ends, getPackage posts
 * "/package". Each response comes back to Success, keyed by its request code; package rows feed
 * getGift, and a gift response opens a dialog overlay. Every close path runs the slide-out
 * animation, whose end callback finishes the activity. The static yz, vip and yztime are filled
 * from the package response and read by init the next time the panel opens.
 */
package com.raldator.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.MessageEvent;
import com.raldator.sdk.app.model.Package;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements INetListener so that results from LoginAPI.post arrive in Success or Error, together
 * with the request code passed to that post.
 */
public class GiftBagActivity extends Activity implements INetListener {
    public Context mContext;
    /**
     * These are static, so they outlive a single instance: Success writes them from the "/package"
     * reply, and init reads them to draw the membership block. Before any reply they are 0, 0 and
     * null, and the block stays hidden.
     */
    public static int yz;
    public static int vip;
    public static String yztime;
    /**
     * Each code is passed to api.post and then matched in the switch inside Success to decide how
     * the JSON reply is parsed.
     */
    public static final int PGE_REQUEST_CODE = 0x1f;
    public static final int GIFT_REQUEST_CODE = 0X20;
    public static final int USERCENTER_CODE = 0X21;
    public static final int KF_REQUEST_CODE = 0X22;
    private RelativeLayout raldator_gb_rl;
    /**
     * mView is the inflated layout root and also the content view. mDialogView is inflated once in
     * initBagDialog, then added to and removed from mView as a child.
     */
    private View mDialogView, mView;
    private TranslateAnimation animationIn, animationOut;
    /**
     * isAnimationOut is true from the start to the end of the slide-out, so repeated close
     * triggers do not restart it. isDialog records whether the gift dialog is attached, so that
     * back closes the dialog before the panel.
     */
    private boolean isAnimationOut = false, isDialog = false;
    private LinearLayout mMenuLl2, mMenuLl3, mMenuLl4;
    private LinearLayout mLl;
    private TextView hintTv;
    private String qqurl;
    private String telurl;
    private String[] vip_infos;// 会员类型信息
    private LinearLayout line1;
    /**
     * Half the display width in pixels, set in init. It is used for the panel width, line1's right
     * margin and the gift dialog width.
     */
    private int halfWidth;
    boolean isTransferAccounts = false;
    private LoginAPI api = null;
    /**
     * Created fresh by getPackage and reused by getGift, which adds "id" to the same map.
     */
    private Map<String, String> input = null;
    /**
     * Cleared and refilled on every "/package" reply before loadData renders it.
     */
    private ArrayList<Package> mList = new ArrayList<Package>();
    private ConfigUtil cfg;
    /**
     * Default dial number. onCreate replaces it with the third "@" field of HttpImpl.NAME when
     * that field exists.
     */
    private String tel = "4000000000";
    private GestureDetector gesture;  //识别手势的
    private String mCustomizedId = null;  //客服id

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        mContext = this;
        // Layout ids are resolved by name at runtime through Util.getIdByName. The root starts
        // hidden and is made visible only when init starts the slide-in.
        mView = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gift_bag"), null);

        mView.setVisibility(View.GONE);

        setContentView(mView);

        // init must run first. It creates animationIn and animationOut and finds raldator_gb_rl,
        // and initListener attaches listeners to all three.
        init();
        initListener();
        // 显示名字、客服QQ和电话
        try {
            // NAME is split on "@" into name, service QQ and phone; for example "a@b@c" shows "a",
            // then "b" in the QQ line and "c" as the phone. If there are fewer fields, the index
            // error is swallowed by the empty catch, and only the views set before it keep their
            // new text.
            if (HttpImpl.NAME != null) {
                String[] s = HttpImpl.NAME.split("@");
                TextView nameTv = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_2_tv"));
                nameTv.setText(s[0]);
                // 更改客服qq
                TextView nameQQ = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_qq"));
                nameQQ.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_service_qq")), s[1]));
                // 修改电话
                TextView namePhone = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_phone"));

                tel = s[2];
                namePhone.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_service_phone_number")), tel));
            }
        } catch (Exception e) {
        }
        // The "activity" extra marks who opened the panel. Only the value "payActivity" changes
        // the menu.
        Intent intent = getIntent();
        if (intent != null) {
            String str = intent.getStringExtra("activity");
            if (str != null) {
                if (str.equals("payActivity")) {
                    // Opened from the pay screen: only the customer-service menu is shown, and
                    // isTransferAccounts stops the slide-in end from switching to the gift menu.
                    isTransferAccounts = true;
                    mMenuLl2.setVisibility(View.GONE);
                    mMenuLl3.setVisibility(View.GONE);
                    mMenuLl4.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * The empty click listener makes the dialog root clickable, so taps on it are consumed and do
     * not fall through to raldator_gb_rl behind it, whose click would slide the panel out.
     */
    private void initBagDialog() {
        mDialogView = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gb_dialog"), null);
        mDialogView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_dia_close")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBagDialog();
            }
        });
    }

    /**
     * 关闭礼包弹窗，直接把视图移走
     */
    private void closeBagDialog() {
        // Clears the flag first, so the next back press goes to the slide-out branch in onKeyDown.
        isDialog = false;
        ViewGroup vg = (ViewGroup) mView;
        vg.removeView(mDialogView);
    }

    private void showBagDialog(String infoS, String methodsS, final String numberS) {
        // Set before the view is attached, so onKeyDown routes back presses to closeBagDialog
        // while the dialog is shown.
        isDialog = true;

        ViewGroup vg = (ViewGroup) mView;
        TextView info = (TextView) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_info"));
        TextView methods = (TextView) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_methods"));
        TextView number = (TextView) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_number"));

        Button copy = (Button) mDialogView.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_dia_copy"));

        info.setText(infoS);
        methods.setText(methodsS);
        number.setText(numberS);
        // numberS is final so the copy handler copies the code shown in this dialog. The toast is
        // shown before the clipboard write.
        copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_copy_redeem_code_success_hint")));
                onCopy(numberS);
            }
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The dialog sits in the same half-width column as the panel: its right margin equals
        // line1's width and its width equals halfWidth.
        layoutParams.rightMargin = line1.getWidth();
        layoutParams.width = halfWidth;
        // The dialog is added to the panel's root and drawn above the views added earlier.
        // closeBagDialog detaches it again.
        vg.addView(mDialogView, layoutParams);
    }

    /***
     * 复制兑换码
     ***/
    @SuppressWarnings("deprecation")
    private void onCopy(String number) {
        // This uses the legacy android.text.ClipboardManager. setText replaces the current
        // clipboard contents with the redeem code.
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(number); // 复制
    }

    private void initAnimation() {

        // Both animations move the root by one full screen width over 300 ms. On a 1080-pixel-wide
        // screen, the slide-in runs from x=-1080 to 0 and the slide-out runs from 0 to -1080.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        animationIn = new TranslateAnimation(-width, 0, 0, 0);

        animationIn.setDuration(300);

        animationOut = new TranslateAnimation(0, -width, 0, 0);

        animationOut.setDuration(300);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here. The detector's result is ignored,
        // and the default activity handling decides the return value.
        gesture.onTouchEvent(event);//委托给Gesture分析MotionEvent
        return super.onTouchEvent(event);
    }

    /**
     * The override does nothing. onKeyDown returns true for the back key, so back presses are
     * handled there.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open gift dialog. Otherwise it starts the slide-out unless one is
        // already running. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDialog) {
                closeBagDialog();
            } else if (!isAnimationOut) {
                mView.startAnimation(animationOut);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    private void initListener() {
        animationIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in, the gift menu is shown unless the panel was opened from the
                // pay screen. The package list is fetched in both cases.
                if (!isTransferAccounts) {
                    mMenuLl2.setVisibility(View.GONE);
                    mMenuLl3.setVisibility(View.VISIBLE);
                    mMenuLl4.setVisibility(View.GONE);
                }
                getPackage();
            }
        });

        animationOut.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Set at the start so that taps, flings or back presses during the 300 ms run do
                // not start a second slide-out.
                isAnimationOut = true;


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationOut = false;

                // A TranslateAnimation does not keep its end position here, so the root would be
                // drawn back at x=0. Clearing the animation and hiding the root before finish
                // prevents that.
                mView.clearAnimation();
                mView.setVisibility(View.GONE);

                exit();

            }
        });

        gesture = new GestureDetector(new SimpleOnGestureListener() {

            //滑动
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The vertical check comes first. From (400,300) to (200,350), dy is 50 and the
                // left travel is 200, so the panel slides out. From (400,300) to (200,550), dy is
                // 250, so the fling is consumed and nothing happens. A right fling over 150 px is
                // also consumed with no action.
                if (Math.abs(e2.getRawY() - e1.getRawY()) > 200) {

                } else if (e1.getRawX() - e2.getRawX() > 150) {//左滑
                    if (!isAnimationOut) {
                        mView.startAnimation(animationOut);
                    }
                } else if (e2.getRawX() - e1.getRawX() > 150) {//右滑

                } else {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }

        });

        // Tapping the panel area or the image closes the panel by sliding it out, unless a
        // slide-out is already running.
        raldator_gb_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isAnimationOut) {
                    mView.startAnimation(animationOut);
                }
            }
        });

        findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_iv")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAnimationOut) {
                    mView.startAnimation(animationOut);
                }
            }
        });


        findViewById(Util.getIdByName(getApplication(), "id", "raldator_sa_ll")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts uid and token to "/website". The USERCENTER_CODE branch in Success opens
                // the returned URL.
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", UserInfo.getUserid(cfg));
                map.put("token", UserInfo.getToken(cfg));
                api.post("/website", map, true, GiftBagActivity.this, USERCENTER_CODE, GiftBagActivity.this);
            }
        });


        findViewById(Util.getIdByName(getApplication(), "id", "raldator_g_ll")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the panel to the gift menu without fetching again. The list built after
                // the slide-in stays in mLl.
                mMenuLl2.setVisibility(View.GONE);
                mMenuLl3.setVisibility(View.VISIBLE);
                mMenuLl4.setVisibility(View.GONE);
            }
        });

        /**
         * 显示客服菜单
         */
        findViewById(Util.getIdByName(getApplication(), "id", "raldator_ser_ll")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuLl2.setVisibility(View.GONE);
                mMenuLl3.setVisibility(View.GONE);
                mMenuLl4.setVisibility(View.VISIBLE);
            }
        });

        findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_ll")).setOnClickListener(new OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // telurl comes from the "tel" config array in init. isIntentAvailable checks that
                // some activity resolves ACTION_DIAL first, so startActivity is called only when a
                // dialer exists, and a toast is shown otherwise.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + telurl);
                intent.setData(data);
                if (isIntentAvailable(GiftBagActivity.this, intent)) {
                    startActivity(intent);
                } else {
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_not_found_app_hint")));
                }
            }
        });

        findViewById(Util.getIdByName(getApplication(), "id", "raldator_contact_inform_qq")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // qqurl stays null when init could not read index 1 of the "qq" config array. In
                // that case the tap does nothing.
                if (qqurl == null) {
                    return;
                }
                if (isQQClientAvailable(GiftBagActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl));
                    startActivity(intent);
                } else {
                    ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_uninstalled_qq_hint")));
                }
            }
        });
    }

    /**
     * 判定intent是否可用
     *
     * @param context
     * @param intent
     * @return
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // Returns true when at least one activity can handle the intent.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    /**
     * 判断qq是否安装
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for either of the two listed package names, ignoring case.
        // It returns true on the first match and false for a null list or no match.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void init() {
        // vip_infos and vips are both indexed by yz - 1. For example, yz=2 gives index 1, which is
        // the "season" drawable and the second entry of the string array.
        vip_infos = RaldaTorSDK.getContext().getResources().getStringArray(Util.getIdByName("strs_m_s_y", "array"));
        int[] vips = new int[]{Util.getIdByName(this, "drawable", "vip_month"), Util.getIdByName(this, "drawable", "season"),
                Util.getIdByName(this, "drawable", "vip_year"),};

        api = new LoginAPI();
        if (cfg == null) {
            cfg = ConfigUtil.ins(GiftBagActivity.this);
        }
        line1 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "line1"));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // For example, a 1080-pixel-wide display gives 540. line1 gets a right margin of 540, and
        // raldator_gb_rl becomes 540 wide.
        halfWidth = displayMetrics.widthPixels / 2;
        LayoutParams layoutParams = (LayoutParams) line1.getLayoutParams();
        layoutParams.setMargins(0, 0, halfWidth, 0);
        line1.setLayoutParams(layoutParams);

        raldator_gb_rl = (RelativeLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_rl"));
        LayoutParams l = (LayoutParams) raldator_gb_rl.getLayoutParams();
        l.width = halfWidth;
        raldator_gb_rl.setLayoutParams(l);

        mMenuLl2 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_2_ll"));
        mMenuLl3 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_3_ll"));
        mMenuLl4 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_menu_4_ll"));
        TextView tv_tel = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "tv_tel"));
        TextView tv_qq = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "tv_qq"));
        try {
            // The "qq" and "tel" config values are JSON arrays: index 0 is the displayed text and
            // index 1 is the link used by the click handlers. The first JSONException stops the
            // block. telurl is set last, so it stays null unless both arrays parse with two
            // entries.
            JSONArray qq = new JSONArray(cfg.getStringShareData("qq"));
            JSONArray tel = new JSONArray(cfg.getStringShareData("tel"));
            tv_tel.setText(tel.getString(0));
            tv_qq.setText(qq.getString(0));
            qqurl = qq.getString(1);
            telurl = tel.getString(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLl = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_ll"));
        hintTv = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_hint_tv"));

        ImageView iv_logo = (ImageView) findViewById(Util.getIdByName(getApplication(), "id", "iv_logo"));
        ImageView iv_vip = (ImageView) findViewById(Util.getIdByName(getApplication(), "id", "iv_vip"));
        TextView tv_vip = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "tv_vip"));
        TextView tv_info = (TextView) findViewById(Util.getIdByName(getApplication(), "id", "tv_info"));

        LinearLayout ll_vip = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "ll_vip"));
//        判断是否是vip
        if (vip == 0 && yz == 0) {
            ll_vip.setVisibility(View.GONE);
            RelativeLayout.LayoutParams iv_logo_params = (RelativeLayout.LayoutParams) iv_logo.getLayoutParams();
            iv_logo_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            iv_logo.setLayoutParams(iv_logo_params);


        } else {
            if (vip != 0) {
                tv_vip.setVisibility(View.VISIBLE);
                tv_vip.setText("VIP" + vip);
            } else {
                tv_vip.setVisibility(View.GONE);
            }
            if (yz != 0) {
                iv_vip.setVisibility(View.VISIBLE);
                int index = yz - 1;
                iv_vip.setImageResource(vips[index]);
                if (yztime != null) {
                    tv_info.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_expire_alert")), vip_infos[index], yztime));
                }
            } else {
                tv_info.setVisibility(View.GONE);
                iv_vip.setVisibility(View.GONE);
            }

        }

        // The root is made visible just before the slide-in starts so the animation is seen. When
        // it ends, the animationIn listener fetches the packages.
        initAnimation();
        mView.setVisibility(View.VISIBLE);
        mView.startAnimation(animationIn);

        initBagDialog();

    }

    private void getPackage() {
        // A new map is used for each package request. getGift later adds to this same map.
        input = getBaseMap();
        input.put("uid", UserInfo.getUserid(cfg));
        input.put("token", UserInfo.getToken(cfg));
        api.post("/package", input, true, GiftBagActivity.this, PGE_REQUEST_CODE, GiftBagActivity.this);
    }


    private void getGift(String id) {
        // Relies on input already created by getPackage. uid and token are read again from cfg for
        // each claim.
        input.put("id", id);
        input.put("uid", UserInfo.getUserid(cfg));
        input.put("token", UserInfo.getToken(cfg));
        api.post("/gift", input, true, GiftBagActivity.this, GIFT_REQUEST_CODE, GiftBagActivity.this);
    }

    private void loadData() {
        // An empty list shows the hint text. Otherwise one inflated row per package is appended to
        // mLl, each with the app icon, the package name and the package info.
        if (mList.size() == 0) {
            hintTv.setVisibility(View.VISIBLE);
        } else {
            hintTv.setVisibility(View.GONE);
            for (int i = 0; i < mList.size(); i++) {
                View view = View.inflate(mContext, Util.getIdByName(getApplication(), "layout", "raldator_gb_item"), null);
                ImageView icon = (ImageView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_icon"));
                TextView title = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_title"));
                TextView info = (TextView) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_info"));
                Button get = (Button) view.findViewById(Util.getIdByName(getApplication(), "id", "raldator_gb_item_get"));
                icon.setImageDrawable(AppInfo.getAppIcon(mContext));
                title.setText(mList.get(i).getName());
                info.setText(mList.get(i).getInfo());
                // The row index is captured as a final copy, so each "get" button claims its own
                // package id from mList.
                final int position = i;
                get.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getGift(mList.get(position).getId());
                    }
                });
                mLl.addView(view);
            }
        }
    }

    private void exit() {
        this.finish();
    }

    /**
     * Returns a new empty HashMap each call, so callers never share request maps.
     */
    private Map<String, String> getBaseMap() {
        return new HashMap<String, String>();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a switch-account result from the web view matters here. The activity logs the user
        // out and sets the result before finishing so that the caller receives it. It then posts a
        // MessageEvent of type 2 on EventBus.
        if (requestCode == RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT && resultCode == RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT) {
            if (cfg == null) {
                cfg = ConfigUtil.ins(mContext);
            }
            UserInfo.exitLogin(cfg);
            Intent intent = new Intent();
            setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT,
                    intent);
            exit();
            EventBus.getDefault().post(new MessageEvent(intent, 2));
        }
    }

    /**
     * Every reply is JSON with "code" and "data". A code of 200 is handled per request. A code of
     * 400 hands "message" to Util.switchAccount, and any other code shows "message" in a toast.
     */
    @Override
    public void Success(int code, String json) {
        /* 首先获取JSON完整数据 然后根据服务器返回的code判断是否成功 */
        switch (code) {
            case PGE_REQUEST_CODE:
                try {
                    // The list is cleared before parsing, so a reply that is a failure or cannot
                    // be parsed leaves the list empty.
                    if (mList.size() > 0) {
                        mList.clear();
                    }
                    JSONObject jso = new JSONObject(json);
                    JSONObject data = jso.optJSONObject("data");
                    int c = jso.optInt("code");
                    if (c == 200) {

                        // Updates the static membership fields and passes vip and yz to
                        // RaldatorXF.setFloat before building the gift list.
                        JSONObject user = data.optJSONObject("user");
                        yz = user.optInt("yz");

                        vip = user.optInt("vip");
                        yztime = user.optString("yztime");

                        RaldatorXF.setFloat(vip, yz);

                        JSONArray gift = data.optJSONArray("gift");
                        // Each "gift" entry becomes a Package of id, name and info. Any exception
                        // in this branch is logged and shows the hint text.
                        for (int i = 0; i < gift.length(); i++) {
                            JSONObject list = gift.optJSONObject(i);
                            Package pge = new Package(list.optString("id"), list.optString("name"), list.optString("info"));
                            mList.add(pge);
                        }
                        loadData();
                    } else if (c == 400) {
                        String msg = jso.optString("message");
                        Util.switchAccount(this, msg);
                    } else {
                        String msg = jso.optString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hintTv.setVisibility(View.VISIBLE);
                }
                break;
            case GIFT_REQUEST_CODE:
                try {
                    JSONObject jso = new JSONObject(json);
                    JSONObject data = jso.optJSONObject("data");
                    int c = jso.optInt("code");
                    if (c == 200) {
                        // Reads content, explain and code. getString throws if explain or code is
                        // missing, and the catch then logs the error without showing the dialog.
                        showBagDialog(data.optString("content"), data.getString("explain"), data.getString("code"));
                    } else if (c == 400) {
                        String msg = jso.getString("message");
                        Util.switchAccount(this, msg);
                    } else {
                        String msg = jso.getString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case USERCENTER_CODE:
                try {
                    JSONObject jso = new JSONObject(json);
                    JSONObject data = jso.optJSONObject("data");
                    int c = jso.optInt("code");
                    if (c == 200) {
                        // The web view is started for a result under REQUEST_CODE_SWITCH_ACCOUNT,
                        // so onActivityResult can react if the user switches account there.
                        Intent intent = new Intent(mContext,
                                RaldatorWebViewActivity.class);
                        intent.putExtra("isGift", true);
                        intent.putExtra("flag", 4);
                        intent.putExtra("url", data.optString("url"));
                        startActivityForResult(intent, RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT);
                    } else if (c == 400) {
                        String msg = jso.getString("message");
                        Util.switchAccount(this, msg);
                    } else {

                        String msg = jso.getString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case KF_REQUEST_CODE:
                try {
                    JSONObject jso = new JSONObject(json);
                    JSONObject data = jso.optJSONObject("data");

                    int c = jso.optInt("code");
                    if (c == 200) {
                        // Stores the returned clientId in mCustomizedId. A reply that is not 200
                        // shows its message instead.
                        mCustomizedId = data.getString("clientId");
                    } else {
                        String msg = jso.optString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void Error(int code) {
        // Every network failure shows the same interruption toast, whatever the request code.
        ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
    }

}
