/*
 * Shows a checkout screen for an order passed in through the launching Intent, lets the user pick
 * one of three pay types, and posts that choice with the stored user id and token to the /pay
 * endpoint. The server's reply comes back to Success through INetListener, and its mode picks the
 * next step: immediate success for yxpay, HeepayPlugin, the Alipay wrapper, an in-app web view, an
 * external browser or PayPlugin. Payments that return as activity results are sorted in
 * onActivityResult, where the isHeepay flag set in Success decides which result codes are read.
 * Outcomes reach the host through RaldaTorSDK.iPayListener, usually followed by finish().
 */
package com.raldator.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.heepay.plugin.api.HeepayPlugin;
import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.raldator.sdk.app.Iinterface.IDialogListener;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.dialog.BoundDialog;
import com.raldator.sdk.app.dialog.PayDialog;
import com.raldator.sdk.app.model.PaymentInfo;
import com.raldator.sdk.app.pay.alipay.Alipay;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.PayResult;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements INetListener so LoginAPI.post can hand the /pay response to Success or Error, and
 * Constants supplies the REQUEST_CODE_ and RESULT_CODE_ values compared in onActivityResult.
 */
@SuppressLint("InlinedApi")
public class PayActivity extends Activity implements INetListener, Constants, IDialogListener{
	private TextView payOrder, payMoney;
	private RelativeLayout payAlipay, payWechat, payYx,raldator_transfer_accounts;
	private ImageView payAlipay_, payWechat_, payYx_,raldator_transfer_, iv_close;
	private Button payBtn;
	/**
	 * Holds "alipay", "weixin" or "yxpay"; init sets alipay, clicks change it, and it is sent as
	 * the pay field and reread by startHeepayServiceJar and Success.
	 */
	private String _payType;
	/**
	 * Copied from the launching Intent in onCreate and forwarded unchanged in the /pay request.
	 */
	private String info, money, order, server;
	private PayDialog payDialog;
	/**
	 * Filled in Success only when the reply's mode is heepay, just before startHeepayServiceJar
	 * reads it.
	 */
	private PaymentInfo _paymentInfo;
	public Context mContext;
	/**
	 * Decides which branch of onActivityResult interprets a returned result; Success sets it per
	 * mode before starting a channel.
	 */
	private boolean isHeepay = false;
	/**
	 * PAY_REQUEST_CODE tags the /pay request so Success can pick out its response.
	 */
	public static final int PAY_REQUEST_CODE = 0x15,
			REQUEST_HTTP_RESULT_CODE_400 = 400;
	private LoginAPI api = null;
	private ConfigUtil cfg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = PayActivity.this;
		// The layout, views and drawables are all resolved by name at run time through
		// Util.getIdByName.
		View view = View.inflate(mContext,
				Util.getIdByName(getApplication(), "layout", "raldator_pay_activity"), null);
		setContentView(view);
		// init must run before initListener, because the listeners are attached to views that
		// initWidgets looks up.
		init();
		initListener();
		
		Intent data = getIntent();
		info = data.getStringExtra("info");
		money = data.getStringExtra("money");
		order = data.getStringExtra("order");
		server = data.getStringExtra("server");
		
		payOrder.setText(info);
		// The money extra fills the format argument as received, with no parsing or rounding.
		payMoney.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_money_amount")), money));
		payBtn.setText(String.format(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_immediately_pay_hint")), money));
	}


	public void initWidgets() {
		raldator_transfer_accounts = (RelativeLayout)getFindViewById("raldator_transfer_accounts");
		// The transfer row is shown only when this string resource equals exactly "Y"; any other
		// value hides it with GONE so it takes no space.
		if("Y".equals(RaldaTorSDK
				.getContext()
				.getString(Util.getIdByName(RaldaTorSDK.getContext(), "string", "yooxun_sdk_is_transfer_accounts")))){
			raldator_transfer_accounts.setVisibility(View.VISIBLE);
		}else{
			raldator_transfer_accounts.setVisibility(View.GONE);
		}
		payOrder = (TextView) getFindViewById("raldator_pay_order");
		payMoney = (TextView) getFindViewById("raldator_pay_money");
		payAlipay = (RelativeLayout) getFindViewById("raldator_pay_alipay");
		payWechat = (RelativeLayout) getFindViewById("raldator_pay_wechat");
		payYx = (RelativeLayout) getFindViewById("raldator_pay_yx");
		payAlipay_ = (ImageView) getFindViewById("raldator_pay_alipay_");
		payWechat_ = (ImageView) getFindViewById("raldator_pay_wechat_");
		payYx_ = (ImageView) getFindViewById("raldator_pay_yx_");
		payBtn = (Button) getFindViewById("raldator_pay_btn");
		iv_close = (ImageView)getFindViewById("iv_close");
	}

	private View getFindViewById(String id) {
		return findViewById(Util.getIdByName(getApplication(), "id", id));
	}

	private void initListener() {
		// Each pay option reacts to both its row and its tick image; both set the same _payType
		// and refresh the ticks through payWay.
		payBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getPay();
			}
		});

		payAlipay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_payType = "alipay";
				payWay();
			}
		});

		payWechat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_payType = "weixin";
				payWay();
			}
		});

		payYx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_payType = "yxpay";
				payWay();
			}
		});

		payAlipay_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_payType = "alipay";
				payWay();
			}
		});

		payWechat_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_payType = "weixin";
				payWay();
			}
		});

		payYx_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_payType = "yxpay";
				payWay();
			}
		});

		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports error to the host before finishing, the same as the back key in
				// onKeyDown.
				RaldaTorSDK.iPayListener.error();
				finish();
			}
		});
		raldator_transfer_accounts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, GiftBagActivity.class);
				intent.putExtra("activity", "payActivity");
				startActivity(intent);
			}
		});
	}

	/**
	 * cfg is created once; it holds the user id and token that getPay reads.
	 */
	private void init() {
		initWidgets();
		_payType = "alipay";
		payWay();
		api = new LoginAPI();
		if (cfg == null) {
			cfg = ConfigUtil.ins(this);
		}
	}
	
	/**
	 * Puts the choose drawable on one tick image and clears the others with resource 0; an unknown
	 * _payType changes nothing.
	 */
	private void payWay() {
		if (_payType.equals("alipay")) {
			payAlipay_.setImageResource(Util.getIdByName(getApplication(), "drawable", "raldator_choose"));
			payWechat_.setImageResource(0);
			payYx_.setImageResource(0);
		} else if (_payType.equals("weixin")) {
			payAlipay_.setImageResource(0);
			payWechat_.setImageResource(Util.getIdByName(getApplication(), "drawable", "raldator_choose"));
			payYx_.setImageResource(0);
		} else if (_payType.equals("yxpay")) {
			payAlipay_.setImageResource(0);
			payWechat_.setImageResource(0);
			payYx_.setImageResource(Util.getIdByName(getApplication(), "drawable", "raldator_choose"));
		}
	}

	/**
	 * The button background and progress dialog set here are restored in Success or Error while
	 * the dialog is still showing.
	 */
	private void getPay() {
		payBtn.setBackgroundResource(Util.getIdByName(getApplication(), "drawable", "raldator_paybtn_back2"));
		createDialog();
		Map<String, String> input = new HashMap<String, String>();
		input.put("uid", UserInfo.getUserid(cfg));
		input.put("token", UserInfo.getToken(cfg));
		input.put("pay", _payType);
		input.put("money", money);
		input.put("server", server);
		input.put("order", order);
		input.put("info", info);
		input.put("gh", "1");// 微信小程序
		api.post("/pay", input, false, PayActivity.this, PAY_REQUEST_CODE, this);
	}

	private void createDialog() {
		payDialog = new PayDialog(this);
		payDialog.show();
	}

	// 调用汇付宝服务jar
	private void startHeepayServiceJar() {
		// Joins token id, agent id, bill number and a per-type numeric code with commas, e.g. t,
		// a, b for alipay give "t,a,b,22"; other pay types start nothing.
		if (_payType.equals("alipay")) { // 支付宝
			HeepayPlugin.pay(
					PayActivity.this,
					_paymentInfo.getTokenID() + ","
							+ _paymentInfo.getAgentId() + ","
							+ _paymentInfo.getBillNo() + "," + 22);
		} else if (_payType.equals("weixin")) { // 微信

			HeepayPlugin.pay(
					PayActivity.this,
					_paymentInfo.getTokenID() + ","
							+ _paymentInfo.getAgentId() + ","
							+ _paymentInfo.getBillNo() + "," + 30);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 付款完成后平台回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (isHeepay) {
			// A REQUEST_CODE_4 with RESULT_CODE_4 pair is ignored in both branches.
			if (requestCode == REQUEST_CODE_4 && resultCode == RESULT_CODE_4) {

			} else if (resultCode == 4128) {
				// The try leaves either value null when data or its extras are missing.
				String respCode = null, respMessage = null;
				try { // 汇付宝
					respCode = data.getExtras().getString("respCode");
					respMessage = data.getExtras().getString("respMessage");
				} catch (Exception e) {
				}

				if (!TextUtils.isEmpty(respCode)) {
					// 01 reports success and finishes; 00 and -1 only show a toast and keep the
					// screen open.
					if ("01".equals(respCode)) {
						ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
						RaldaTorSDK.iPayListener.success();
						finish();
					}
					if ("00".equals(respCode)) {
						ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_handling_hint")));
					}
					if ("-1".equals(respCode)) {
						ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_fail_hint")));
					}
				}

				// respMessage is parsed separately from respCode, so both blocks can run for one
				// result; 9000 is success, 8000 shows a confirmation hint, any other status a
				// failure.
				if (!TextUtils.isEmpty(respMessage)) {
					PayResult result = new PayResult(respMessage);
					String resultStatus = result.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000")) {
						ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
						RaldaTorSDK.iPayListener.success();
						finish();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_result_confirmation_hint")));
					} else {
						ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_fail_hint")));
					}
				}
			}
		} else {
			if (requestCode == REQUEST_CODE_4 && resultCode == RESULT_CODE_4) {
				// 忽略
			} else if (requestCode == REQUEST_CODE_5 && resultCode == RESULT_CODE_5) {
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
				RaldaTorSDK.iPayListener.success();
				finish();
			} else if (data != null && data.getExtras() != null) {
				// Only a case-insensitive success counts as paid; anything else, including a
				// missing value, shows the cancel hint, and the screen closes either way.
				String respCode = data.getExtras().getString("resultCode");
				if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
					ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
					RaldaTorSDK.iPayListener.success();
				} else {
					ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_cancel_hint")));
				}
				finish();
			} else {
				// A result without extras just closes the screen without notifying iPayListener.
				finish();
			}
		}
	}

	/**
	 * 支付宝支付
	 */
	private void doAlipay(String pay_param) {
		// Alipay runs the payment on the orderInfo string from the reply; only onSuccess notifies
		// the host and closes.
		new Alipay(this, pay_param, new Alipay.AlipayResultCallBack() {
			@Override
			public void onSuccess() {
				ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
				RaldaTorSDK.iPayListener.success();
				finish();
			}

			@Override
			public void onDealing() {
				ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_handling_hint")));
			}

			@Override
			public void onError(int error_code) {
				// Codes 1, 2 and 3 each have their own hint; any other code gets the generic error
				// hint.
				switch (error_code) {
				case 1:
					ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_fail_result_parse_error_hint")));
					break;
				case 2:
					ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_error_pay_code_fail_hint")));
					break;
				case 3:
					ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_fail_network_connect_error_hint")));
					break;
				default:
					ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_error_hint")));
					break;
				}
			}

			@Override
			public void onCancel() {
				ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_cancel_hint")));
			}
		}).doPay();
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Back reports error and finishes, returning true to consume the key; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			RaldaTorSDK.iPayListener.error();
			finish();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void Success(int code, String response) {
		// Only PAY_REQUEST_CODE is handled; other codes are ignored.
		switch (code) {
		case PAY_REQUEST_CODE:
			// Restores the button and hides the dialog before parsing, so the screen is usable
			// whatever the reply holds.
			if (payDialog != null && payDialog.isShowing()) {
				payBtn.setBackgroundResource(Util.getIdByName(getApplication(), "drawable", "raldator_paybtn_back"));
				payDialog.dismiss();
			}
			try {
				// A reply that fails to parse lands in the catch and shows the pay fail hint.
				JSONObject jso = new JSONObject(response);
				JSONObject data = jso.optJSONObject("data");
				int c = jso.optInt("code");
				// A code other than 200 shows the reply's message field as the toast.
				if (c == 200) { // 成功
					int auth = data.optInt("auth"); // 0 为正常，其他值需绑定手机或实名认证
					if (auth == 0) {
						// For yxpay a 200 reply is itself the completed payment, so no channel is
						// opened.
						if(_payType.equals("yxpay")){
							ToastView.toastInfo(mContext,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_success_hint")));
							RaldaTorSDK.iPayListener.success();
							finish();
						}else{
							// mode comes from the server and may differ from the selected
							// _payType; an unmatched mode leaves the screen open without a toast.
							String pay = data.optString("mode");
							if (pay.equals("heepay")){
								isHeepay = true;
								// The bill number is taken from the reply's order field, not from
								// the order extra.
								_paymentInfo = new PaymentInfo();
								_paymentInfo.setTokenID(data.optString("tokenId"));
								_paymentInfo.setAgentId(data.optString("agentId"));
								_paymentInfo.setBillNo(data.optString("order"));
								startHeepayServiceJar();
							} else {
								isHeepay = false;
								String url = data.optString("url");
								String referer = data.optString("referer");
								if (pay.equals("alipay")) {
									doAlipay(data.optString("orderInfo"));
								} else if (pay.equals("webview")) {
									Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
									intent.putExtra("flag", 5);
									intent.putExtra("url", url);
									intent.putExtra("referer", referer);
									// REQUEST_CODE_5 lets onActivityResult recognise the web
									// view's return.
									startActivityForResult(intent, REQUEST_CODE_5);
								} else if (pay.equals("browser")) {
									/* Create the Intent object for this specific activity */
									Uri uri = Uri.parse (data.optString("url"));
									// resolveActivity checks that some installed app handles the
									// URL, since startActivity would otherwise throw
									// ActivityNotFoundException.
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);

									// Start the activity only if an installed app can handle this intent, otherwise prompt the user
									if (intent.resolveActivity(getPackageManager()) != null) {
										startActivity(intent);
									} else {
										Toast.makeText(this,RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_url_error_and_retry_hint")), Toast.LENGTH_SHORT).show();
									}
								} else if (pay.equals("wftpay")) {
									// 调用微信小程序的唤醒方法。
									RequestMsg msg = new RequestMsg();
									String tokenId = data.optString("token_id");
									String appId = data.optString("app_id");
									String ghId = data.optString("gh_id");

									msg.setTokenId(tokenId);
									msg.setAppId(appId);
									// 拉起小程序userName ID
									msg.setMiniProgramId(ghId);
									// 设置进入的小程序版本，正式上线版本传0，测试版本传1
									msg.setMiniProgramType(0);
									msg.setTradeType(MainApplication.PAY_MINI_PROGRAM);
									PayPlugin.unifiedH5Pay(this, msg);
								}
							}
						}
					} else { // 绑定手机或者实名认证提示
						// With a non-zero auth no payment is started; the value is handed to
						// BoundDialog.
						new BoundDialog(this, auth).show();
					}
				} else {
					String msg = jso.optString("message");
					ToastView.toastInfo(mContext,msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_pay_fail_hint")));
			}
			break;
		}
	}
	@Override
	public void Error(int code) {
		// Same restore as in Success; after a network failure the screen stays open so the user
		// can tap pay again.
		if (payDialog != null && payDialog.isShowing()) {
			payBtn.setBackgroundResource(Util.getIdByName(getApplication(), "drawable", "raldator_paybtn_back"));
			payDialog.dismiss();
		}
		ToastView.toastInfo(mContext, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
	}
	/**
	 * RefreshUI and Exit belong to INetListener and do nothing here.
	 */
	@Override
	public void RefreshUI(int progress) {
	}
	@Override
	public void Exit() {
	}

}
