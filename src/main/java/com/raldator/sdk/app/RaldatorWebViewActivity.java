/*
 * Browser activity that opens the URL passed in the intent, titles itself from the integer "flag"
 * extra and reports outcomes to its caller through activity results. onCreate picks one of two
 * layouts by the "isGift" extra, binds views in init and click handlers in initListener, then
 * configures the WebView, clears all stored cookies and loads the page. MyWebViewClient intercepts
 * navigations: on the payment screen it closes with RESULT_CODE_5 once a pay_success.html URL is
 * reached, hands non-http schemes to the system and loads the rest itself. The switch-account
 * button logs the user out and closes with RESULT_CODE_SWITCH_ACCOUNT.
 */
package com.raldator.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.app.util.AppInfo;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

public class RaldatorWebViewActivity extends Activity implements Constants {

    /**
     * Removes every WebView cookie for the whole app; a CookieSyncManager instance is created
     * first because older Android releases need one to exist before CookieManager is used.
     */
    private static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private ImageView raldator_webview_icon;
    private TextView raldator_webview_title;
    private TextView raldator_webview_sw;
    private Context mContext;
    private WebView mWebView;
    /**
     * Selects title and behaviour: 1 forgot password, 2 service terms, 3 privacy policy, 4 user
     * center with the switch-account button, 5 payment, 6 contact service; 0 or any other value
     * keeps the layout's default title and button visibility.
     */
    private int flag = 0;
    /**
     * Half the screen width in pixels, set only for the gift layout and left at 0 otherwise.
     */
    private int halfWidth;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        Intent data = getIntent();
        boolean isGift = data.getBooleanExtra("isGift", false);
        // Gift layout: line1 gets a right margin of half the screen width, so on a 1080-pixel-wide
        // screen it stops 540 pixels short of the right edge.
        if (isGift) {
            setContentView(Util.getIdByName(mContext, "layout", "raldator_gift_webview"));
            LinearLayout line1 = (LinearLayout) findViewById(Util.getIdByName(getApplication(), "id", "line1"));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            halfWidth = dm.widthPixels / 2;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) line1
                    .getLayoutParams();
            layoutParams.setMargins(0, 0, halfWidth, 0);
        } else {
            setContentView(Util.getIdByName(mContext, "layout", "raldator_webview"));
        }
        // Views must be bound before listeners are attached and before the icon and title are set
        // below, or those calls would hit null fields.
        init();
        initListener();

        raldator_webview_icon.setImageDrawable(AppInfo.getAppIcon(mContext));

        flag = data.getIntExtra("flag", 0);
        String url = data.getStringExtra("url");
        // Only flag 4 shows the switch-account button; every other listed flag hides it.
        if (flag == 1) {
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_forget_password")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 2) {
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_service_terms")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 3) {
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_privacy_policy")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 4) {
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_user_center")));
            raldator_webview_sw.setVisibility(View.VISIBLE);
        } else if (flag == 5) {
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay")));
            raldator_webview_sw.setVisibility(View.GONE);
        } else if (flag == 6) {
            raldator_webview_title.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_contact_the_service")));
            raldator_webview_sw.setVisibility(View.GONE);
        }
        WebSettings webSettings = mWebView.getSettings();
        // 设置是否支持缩放
        webSettings.setSupportZoom(true);
        // 设置是否应使用其内置缩放机制
        webSettings.setBuiltInZoomControls(true);
        // 适应网页所, 大小以适合屏幕的宽度
        webSettings.setUseWideViewPort(true);
        // 设置是否保存密码
        webSettings.setSavePassword(false);
        // 设置是否启用JS
        webSettings.setJavaScriptEnabled(true);
        // With wide view port and overview mode, pages open zoomed out to fit the screen width,
        // and pinch zoom still works without the on-screen zoom buttons.
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        // 清除 cookie
        clearCookies(mContext);
        // The client is installed before loadUrl so that redirects and links from the first page
        // already pass through the rules in shouldOverrideUrlLoading.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(url);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getX() >= halfWidth) {

        }
        return super.dispatchTouchEvent(ev);
    }

    private void init() {
        raldator_webview_icon = (ImageView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_icon"));
        raldator_webview_title = (TextView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_title"));
        raldator_webview_sw = (TextView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_sw"));
        mWebView = (WebView) findViewById(Util.getIdByName(mContext, "id", "raldator_webview_wv"));
    }

    private void initListener() {
        findViewById(Util.getIdByName(mContext, "id", "raldator_webview_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFinish();
            }
        });
        // 切换账号
        raldator_webview_sw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored login is cleared before the result is set, so the caller handling
                // RESULT_CODE_SWITCH_ACCOUNT finds the user already logged out.
                UserInfo.exitLogin(ConfigUtil.ins(RaldatorWebViewActivity.this));
                RaldatorWebViewActivity.this.setResult(RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT, new Intent());
                exit();
            }
        });
    }

    private void getFinish() {
        exit();
    }

    private void exit() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns true so the event is consumed; other keys
        // keep the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFinish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * shouldOverrideUrlLoading returns true in every branch, so the WebView never navigates by
     * itself: each URL is loaded explicitly, handed to another app or ends the activity.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 支付页面
            if (flag == 5 && url.contains("pay_success.html")) {
                // Only when flag is 5 does a URL containing pay_success.html close the screen with
                // RESULT_CODE_5.
                Intent intent = new Intent();
                RaldatorWebViewActivity.this.setResult(RESULT_CODE_5, intent);
                exit();
            } else {
                // 非 http 链接交给系统处理
                if (!url.startsWith("http")) {
                    try {
                        // mContext is the application context, so FLAG_ACTIVITY_NEW_TASK is needed
                        // to start an activity from it; a scheme that no app handles throws and is
                        // only logged.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached for any URL starting with "http", which also covers https.
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }
    }

    /**
     * Left empty; the back key is already consumed in onKeyDown, which finishes the screen.
     */
    @Override
    public void onBackPressed() {

    }

}
