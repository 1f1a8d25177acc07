/*
 * Runs sign-in and sign-up by phone number through three panels in one layout: a number panel, a
 * registration panel and a login panel. Tapping Next checks the number and sends an /sms request
 * of type "verify". The reply's data.type then opens either registration, which sends an SMS code
 * at once, or login in password or code mode. Every request goes through LoginAPI.post with a
 * request code, and the reply comes back to Success or Error, which tell replies apart by that
 * code. The fields VIEW, mobile, loginType and isCode carry state between the click handlers, the
 * text watchers and those callbacks. A successful login stores the account, reports to
 * RaldaTorSDK.iLoginListener and finishes the activity.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.model.Account;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.AccountParse;
import com.raldator.sdk.app.util.ChannelUtil;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileAccountActivity extends Activity implements Constants,
		INetListener {
	/**
	 * Points at the live instance from onCreate onward, and is cleared in onDestroy only if it
	 * still refers to that same instance.
	 */
	public static Activity activity;
	private Context mContext;
	private ConfigUtil cfg;

	private RelativeLayout raldator_mobile_verify_rl,raldator_mobile_reg_rl,raldator_mobile_login_rl;
	private Button raldator_mobile_verify_next,raldator_mobile_reg_btn;
	private Button raldator_mobile_reg_code,
			raldator_mobile_login_btn_code,raldator_mobile_login_btn_pass,raldator_mobile_login_btn,
			raldator_mobile_login_code_btn;
	private ImageView raldator_mobile_verify_close, raldator_mobile_login_close;

	private EditText raldator_mobile_verify_number,raldator_mobile_reg_et;
	
	private EditText raldator_mobile_login_code_et,raldator_mobile_login_pass_et;
	private TextView raldator_mobile_reg_tv,raldator_mobile_login_tv;
	private RadioButton raldator_mobile_reg_rb;		
	private RelativeLayout raldator_mobile_login_code_rl,raldator_mobile_login_pass_rl;
	
	/**
	 * Tracks which panel is showing: 1 for the number panel, 2 for registration, 3 for login.
	 * onKeyDown reads it to decide what the back key does.
	 */
	private int VIEW = 1;
	/**
	 * Holds the terms radio button's state, starting as checked. The register button is enabled
	 * only while this is true and the code field is not empty.
	 */
	private boolean isChecked = true;
	/**
	 * Login mode: 1 means SMS code and 2 means password. It decides which field the single login
	 * button reads and when the watcher shows the clear icon.
	 */
	private int loginType = 2;
	/**
	 * Set when the server says the number logs in by code only. While it is set, the password tab
	 * shows a hint instead of switching modes.
	 */
	private boolean isCode = false;
	/**
	 * mobile_ keeps the trimmed number with its display spaces for on-screen text, while mobile
	 * has every space removed and is what each request sends as "user".
	 */
	private String mobile, mobile_;
	private LoginAPI api = null;

	/**
	 * Countdown timers for the resend buttons on the registration panel (mTimer_r) and the login
	 * panel (mTimerL). Each is null when idle.
	 */
	private CountDownTimer mTimer_r,mTimerL;
	/**
	 * Rebuilt from getBaseMap for every request, so parameters never carry over between requests.
	 */
	private Map<String, String> input = null;

	/**
	 * Request codes handed to api.post and echoed back to Success, where a switch routes each
	 * reply to its handler.
	 */
	private static final int PASS_LOGIN_CODE = 201;
	private static final int LOGIN_SMS_CODE = 202;
	private static final int REG_SMS_CODE = 203;
	private static final int VERIFY_CODE = 204;
	private static final int MOBILE_CODE = 205;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		mContext = getApplicationContext();
		// Layout and view ids are looked up by resource name through Util.getIdByName rather than
		// through compiled R constants.
		setContentView(Util.getIdByName(mContext, "layout", "raldator_mobile"));
		// init must run before initListener and before the watchers are added, because both use
		// the view fields it fills.
		init();
		initListener();
		api = new LoginAPI();
		// cfg backs the stored account list that saveAccount reads and writes.
		if (cfg == null) {
			cfg = ConfigUtil.ins(this);
		}
		raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
		raldator_mobile_verify_number.addTextChangedListener(mWatcherMobile);
		raldator_mobile_reg_et.addTextChangedListener(mWatcherRegCode);
		raldator_mobile_login_code_et.addTextChangedListener(mWatcherLogin);
		raldator_mobile_login_pass_et.addTextChangedListener(mWatcherLogin);
	}

	/**
	 * Fills every view field by resource name. A name missing from the layout leaves its field
	 * null.
	 */
	private void init() {
		raldator_mobile_verify_rl=(RelativeLayout) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_rl"));
		raldator_mobile_verify_next=(Button) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_next"));
		raldator_mobile_verify_number=(EditText) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_number"));
		
		raldator_mobile_verify_close=(ImageView) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_close"));
		
		raldator_mobile_reg_rl=(RelativeLayout) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_rl"));
		raldator_mobile_reg_rb=(RadioButton) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_rb"));
		raldator_mobile_reg_btn=(Button) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_btn"));
		raldator_mobile_reg_et=(EditText) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_et"));
		raldator_mobile_reg_tv=(TextView) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_tv"));
		
		raldator_mobile_reg_code=(Button) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_code"));

		raldator_mobile_login_rl=(RelativeLayout) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_rl"));
		raldator_mobile_login_tv=(TextView) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_tv"));
		raldator_mobile_login_btn_code=(Button) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_btn_code"));
		raldator_mobile_login_btn_pass=(Button) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_btn_pass"));
		raldator_mobile_login_code_rl=(RelativeLayout) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_code_rl"));
		raldator_mobile_login_pass_rl=(RelativeLayout) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_pass_rl"));
		raldator_mobile_login_code_et=(EditText) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_code_et"));
		raldator_mobile_login_pass_et=(EditText) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_pass_et"));
		raldator_mobile_login_btn=(Button) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_btn"));
		
		raldator_mobile_login_code_btn=(Button) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_code_btn"));
		raldator_mobile_login_close=(ImageView) findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_close"));
	}

	private void initListener() {
		findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_verify_back"))
				.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// Leaving the number panel opens NewLoginActivity and closes this screen,
						// instead of only switching panels.
						startActivity(new Intent(MobileAccountActivity.this,NewLoginActivity.class));
						finish();
					}
				});
		
		raldator_mobile_verify_next.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// For example, "138 1234 5678" typed into the field gives mobile_ "138 1234 5678"
				// and mobile "13812345678".
				mobile_ = raldator_mobile_verify_number.getText().toString().trim();
				mobile = mobile_.replace(" ", "");
				if (!Util.checkMobile(mobile)) {
					ToastView.toastInfo(
							mContext,
							RaldaTorSDK
									.getContext()
									.getString(
											Util.getStringIdByName("str_illegal_phone_number_hint")));
					return;
				} else {
					getVerify();
				}
			}
		});
		
		raldator_mobile_verify_close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clearing the text fires mWatcherMobile, which then disables Next and hides this
				// clear icon.
				raldator_mobile_verify_number.setText("");
			}
		});
		
		findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_back")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				VIEW = 1;
				raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
				raldator_mobile_reg_rl.setVisibility(View.GONE);
				// Cancels any registration countdown and restores the code button, so a later
				// visit starts fresh.
				stopTimerR();
			}
		});
		
		raldator_mobile_reg_rb.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A click flips the flag and then forces the widget to match it. The flag, not the
				// radio button, is what the enable checks read.
				if (isChecked) {
					isChecked = false;
					raldator_mobile_reg_rb.setChecked(false);
				} else {
					isChecked = true;
					raldator_mobile_reg_rb.setChecked(true);
				}
				// Recomputes the register button state at once, so toggling the terms alone can
				// enable or disable it.
				String code = raldator_mobile_reg_et.getText().toString().trim();
				if (!TextUtils.isEmpty(code)&&isChecked) {
					raldator_mobile_reg_btn.setEnabled(true);
				}else {
					raldator_mobile_reg_btn.setEnabled(false);
				}
			}
		});
		
		raldator_mobile_reg_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String code = raldator_mobile_reg_et.getText().toString().trim();
				if(TextUtils.isEmpty(code)){
					ToastView.toastInfo(
							mContext,
							RaldaTorSDK
							.getContext()
							.getString(
									Util.getStringIdByName("str_enter_verification_code_alert")));
				}else{
					// Registration submits through the same /mobile request as code login, and
					// both replies arrive under MOBILE_CODE.
					getMobile(code);
				}
			}
		});
		
		findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_clause")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Both terms links open RaldatorWebViewActivity with a page path made absolute by
				// HttpImpl.getAbsoluteUrl. Flag 2 here and 3 below tell the two pages apart.
				Intent intent = new Intent(mContext,RaldatorWebViewActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("url", HttpImpl.getAbsoluteUrl("/service.html"));
				startActivity(intent);
			}
		});
		findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_reg_policy")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,RaldatorWebViewActivity.class);
				intent.putExtra("flag", 3);
				intent.putExtra("url", HttpImpl.getAbsoluteUrl("/policy.html"));
				startActivity(intent);
			}
		});
		
		raldator_mobile_reg_code.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				getRegNote();
			}
		});
		
		findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_back")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				exitLoginView();
			}
		});
		
		raldator_mobile_login_btn_code.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Restyles the two tabs so the code tab looks selected, swaps the visible input
				// row and switches to code mode.
				raldator_mobile_login_btn_code.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_33"));
				raldator_mobile_login_btn_code.setTextColor(Color.parseColor("#ffffff"));
				raldator_mobile_login_btn_pass.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_4"));
				raldator_mobile_login_btn_pass.setTextColor(Color.parseColor("#c6c6c6"));
				raldator_mobile_login_code_rl.setVisibility(View.VISIBLE);
				raldator_mobile_login_pass_rl.setVisibility(View.GONE);
				loginType = 1;
				
				// The login button is shared by both modes, so its enabled state is re-read from
				// the field that is now visible.
				String code = raldator_mobile_login_code_et.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					raldator_mobile_login_btn.setEnabled(false);
				}else {
					raldator_mobile_login_btn.setEnabled(true);
				}
			}
		});
		
		raldator_mobile_login_btn_pass.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// After a "code" reply from the verify step, the password tab refuses to switch
				// and explains why.
				if (isCode) {
					ToastView.toastInfo(
							mContext,
							RaldaTorSDK
							.getContext()
							.getString(
									Util.getStringIdByName("str_account_no_password_use_code_hint")));
				}else {
					raldator_mobile_login_btn_code.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_3"));
					raldator_mobile_login_btn_code.setTextColor(Color.parseColor("#c6c6c6"));
					raldator_mobile_login_btn_pass.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_44"));
					raldator_mobile_login_btn_pass.setTextColor(Color.parseColor("#ffffff"));
					raldator_mobile_login_code_rl.setVisibility(View.GONE);
					raldator_mobile_login_pass_rl.setVisibility(View.VISIBLE);
					// The password branch mirrors the code tab: it sets the opposite styling,
					// shows the password row and re-checks that field for the button state.
					loginType = 2;
					
					String pass = raldator_mobile_login_pass_et.getText().toString().trim();
					if (TextUtils.isEmpty(pass)) {
						raldator_mobile_login_btn.setEnabled(false);
					}else {
						raldator_mobile_login_btn.setEnabled(true);
					}
				}
				
			}
		});
		
		raldator_mobile_login_close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clearing the password fires mWatcherLogin, which disables the login button and
				// hides this icon again.
				raldator_mobile_login_pass_et.setText("");
			}
		});
		
		raldator_mobile_login_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Dispatches on loginType. Code mode checks for an empty code here, while password
				// mode leaves that check to getPassLogin.
				if (loginType == 1) {
					String code = raldator_mobile_login_code_et.getText().toString().trim();
					if(TextUtils.isEmpty(code)){
						ToastView.toastInfo(
								mContext,
								RaldaTorSDK
								.getContext()
								.getString(
										Util.getStringIdByName("str_enter_verification_code_alert")));
					}else{
						getMobile(code);
					}
				}else if (loginType == 2) {
					getPassLogin();
				}
			}
		});
		
		findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_forget")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,ChangePassActivity.class));
			}
		});
		findViewById(Util.getIdByName(mContext, "id", "raldator_mobile_login_reg")).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (loginType==1) {
					// Makes the current mode's input unfocusable before RaldatorAccountActivity
					// opens with the register extra.
					raldator_mobile_login_code_et.setFocusable(false);
				}else if (loginType==2) {
					raldator_mobile_login_pass_et.setFocusable(false);
				}
							
				Intent intent = new Intent(mContext, RaldatorAccountActivity.class);
				intent.putExtra("register", true);
				startActivity(intent);
			}
		});
		raldator_mobile_login_code_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				getLoginNote();
			}
		});
	}
	
	/**
	 * Keeps Next and the clear icon in step with whether the field is empty, then regroups the
	 * digits with spaces.
	 */
	private TextWatcher mWatcherMobile = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String mobile = s.toString();
			if (TextUtils.isEmpty(mobile)) {
				raldator_mobile_verify_next.setEnabled(false);
			}else {
				raldator_mobile_verify_next.setEnabled(true);
			}

			if (mobile != null && mobile.length() > 0) {
				raldator_mobile_verify_close.setVisibility(View.VISIBLE);
			} else {
				raldator_mobile_verify_close.setVisibility(View.GONE);
			}

			if (s == null || s.length() == 0)
				return;
			// Reformat the number as "xxx xxxx xxxx"
			StringBuilder sb = new StringBuilder();
			// Spaces are kept only at positions 3 and 8, and any other space is dropped. When the
			// builder reaches length 4 or 9 and its last character is not a space, a space is put
			// before that character. Typing "13812" builds "138", then "138 1" on the fourth
			// digit, then "138 12".
			for (int i = 0; i < s.length(); i++) {
				if ((i != 3) && (i != 8) && (s.charAt(i) == ' ')) {
					continue;
				} else {
					sb.append(s.charAt(i));
					if ((sb.length() == 4 || sb.length() == 9)
							&& sb.charAt(sb.length() - 1) != ' ') {
						sb.insert(sb.length() - 1, ' ');
					}
				}
			}
			// Only a changed string is written back. setText fires this watcher again, and the
			// second pass finds the text already formatted and stops.
			if (!sb.toString().equals(s.toString())) {
				// Cursor placement: by default it goes just after the changed character. If a
				// space now sits at the edit position, it skips past the space on insert and steps
				// back over it on delete. Typing the fourth digit at start 3 gives "138 1" and
				// index 5. A one-character delete elsewhere leaves the cursor at start. A paste
				// puts it after the pasted text, and a dropped space at the end leaves it at the end.
				int index = start + 1;
				// For a paste of "13812345678" into an empty field, start is 0, count is 11, sb is
				// 13 long and s is 11, so index = 0 + 11 + 13 - 11 = 13, the end of the text.
				if (count > 1) {
					index = start + count + sb.length() - s.length();
				} else if (start < sb.length() && sb.charAt(start) == ' ') {
					if (before == 0) {
						index++;
					} else {
						index--;
					}
				} else {
					if (before == 1) {
						index--;
					}
				}
				raldator_mobile_verify_number.setText(sb.toString());
				// Clamps the cursor so it never goes past the rebuilt text.
				raldator_mobile_verify_number.setSelection(Math.min(index, sb.length()));
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Enables the register button only when a code is present and the terms flag is set, matching
	 * the radio button handler.
	 */
	private TextWatcher mWatcherRegCode = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String code = s.toString();
			if (TextUtils.isEmpty(code)||!isChecked) {
				raldator_mobile_reg_btn.setEnabled(false);
			}else {
				raldator_mobile_reg_btn.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Shared by the code and password fields, so the login button follows whichever field changed
	 * last. The clear icon is managed only in password mode.
	 */
	private TextWatcher mWatcherLogin = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String login = s.toString();
			if (TextUtils.isEmpty(login)) {
				raldator_mobile_login_btn.setEnabled(false);
			}else {
				raldator_mobile_login_btn.setEnabled(true);
			}
			if (loginType==2) {
				if (login != null && login.length() > 0) {
					raldator_mobile_login_close.setVisibility(View.VISIBLE);
				} else {
					raldator_mobile_login_close.setVisibility(View.GONE);
				}
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Consumes the back key and uses it to move between panels. From registration or login it
	 * returns to the number panel and stops that panel's countdown. Only from the number panel
	 * does it close the screen. Other keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (VIEW == 1) {
				finish();
			} else if (VIEW == 2) {
				VIEW = 1;
				raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
				raldator_mobile_reg_rl.setVisibility(View.GONE);
				stopTimerR();
			} else if (VIEW == 3) {
				exitLoginView();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Left empty. Back handling by panel is done in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Returns an empty map each time, and every request method fills it with its own keys.
	 */
	private Map<String, String> getBaseMap() {
		return new HashMap<String, String>();
	}

	/**
	 * The extra 500 ms keeps the first whole-second label from showing one less. A time of 60
	 * gives 60500 ms, and 60500 / 1000 shows 60. The button stays unclickable until onFinish,
	 * which blocks a repeat request during the countdown.
	 */
	private void startTimerR(int time) {
		raldator_mobile_reg_code.setClickable(false);
		mTimer_r = new CountDownTimer(time * 1000 + 500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				raldator_mobile_reg_code.setText(String
						.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				raldator_mobile_reg_code.setClickable(true);
				raldator_mobile_reg_code.setText("重新获取");
			}
		};
		mTimer_r.start();
	}

	/**
	 * Safe to call when nothing is running. It resets the label and clickability and cancels the
	 * timer if one exists, so onDestroy and the back paths can all call it.
	 */
	private void stopTimerR() {
		if (raldator_mobile_reg_code != null) {
			raldator_mobile_reg_code.setClickable(true);
			raldator_mobile_reg_code.setText("获取验证码");
		}
		if (mTimer_r != null) {
			mTimer_r.cancel();
			mTimer_r = null;
		}
	}
	
	/**
	 * Same countdown as startTimerR, driving the login panel's code button.
	 */
	private void startTimerL(int time) {
		raldator_mobile_login_code_btn.setClickable(false);
		mTimerL = new CountDownTimer(time * 1000 + 500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				raldator_mobile_login_code_btn.setText(String.valueOf(millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				raldator_mobile_login_code_btn.setClickable(true);
				raldator_mobile_login_code_btn.setText("获取验证码");
			}
		};
		mTimerL.start();
	}

	private void stopTimerL() {
		if (raldator_mobile_login_code_btn != null) {
			raldator_mobile_login_code_btn.setClickable(true);
			raldator_mobile_login_code_btn.setText("获取验证码");
		}
		if (mTimerL != null) {
			mTimerL.cancel();
			mTimerL = null;
		}
	}
	
	/**
	 * Clears both login inputs, hides the clear icon, returns to the number panel and stops the
	 * login countdown. The back button and the back key both use it.
	 */
	private void exitLoginView(){
		raldator_mobile_login_code_et.setText(""); 
		raldator_mobile_login_pass_et.setText("");
		raldator_mobile_login_close.setVisibility(View.GONE);
		VIEW = 1;
		raldator_mobile_verify_rl.setVisibility(View.VISIBLE);
		raldator_mobile_login_rl.setVisibility(View.GONE);
		stopTimerL();
	}

	/**
	 * Stopping both timers keeps their callbacks from touching views after the activity is gone,
	 * and the static reference lets the finished activity go.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may have replaced the static reference since, so it is cleared only
		// while it still names this one.
		if (activity == this) {
			activity = null;
		}
		stopTimerL();
		stopTimerR();
	}

	/**
	 * Sends the space-free number, the password and the channel from ChannelUtil to /login. The
	 * reply is handled under PASS_LOGIN_CODE, the same branch as code login.
	 */
	private void getPassLogin() {
		String pass = raldator_mobile_login_pass_et.getText().toString().trim();
		if (TextUtils.isEmpty(pass)) {
			ToastView.toastInfo(
					mContext,
					RaldaTorSDK
							.getContext()
							.getString(
									Util.getStringIdByName("str_password_not_null_hint")));
		} else {

			input = getBaseMap();
			input.put("user", mobile);
			input.put("pass", pass);
			input.put("inv", ChannelUtil.getChannel(this));

			// This activity is passed as the listener, so the reply lands in Success or Error with
			// PASS_LOGIN_CODE.
			api.post("/login", input, true, this, PASS_LOGIN_CODE, this);
		}
	}
	
	private void getLoginNote() {
		// Requests a login SMS. Its reply under LOGIN_SMS_CODE starts the login panel's countdown.
		input = getBaseMap();
		input.put("user", mobile);
		input.put("type", "login");
		api.post("/sms", input, true, this, LOGIN_SMS_CODE, this);
	}

	/**
	 * Sends type "login" like getLoginNote, but also passes the channel and routes the reply to
	 * REG_SMS_CODE, which drives the registration countdown instead of the login one.
	 */
	private void getRegNote() {
		Log.e("mobiledebug", "getRegNote");
		input = getBaseMap();
		input.put("user", mobile);
		input.put("type", "login");
		input.put("inv", ChannelUtil.getChannel(this));
		api.post("/sms", input, true, this, REG_SMS_CODE, this);
	}

	private void getVerify() {
		// Asks the server how this number should proceed. The reply's data.type, handled under
		// VERIFY_CODE, picks the next panel.
		Log.e("mobiledebug", "getVerify");
		input = getBaseMap();
		input.put("user", mobile);
		input.put("type", "verify");
		api.post("/sms", input, true, this, VERIFY_CODE, this);
	}

	private void getMobile(String code) {
		// Used both to register and to log in by code. The two differ only in which panel's button
		// calls it.
		Log.e("mobiledebug", "getMobile");
		input = getBaseMap();
		input.put("user", mobile);
		input.put("code", code);
		input.put("inv", ChannelUtil.getChannel(this));
		api.post("/mobile", input, true, this, MOBILE_CODE, this);
	}

	/**
	 * Moves the logged-in account to the end of the stored list. Any entry with the same name is
	 * removed first, then the new one is appended. With stored accounts a, b and c, logging in as
	 * b gives a, c, b with b's new token. An empty name stores nothing, and an empty store starts
	 * a new list.
	 */
	private void saveAccount(String userName, String token, String userid) {
		if (TextUtils.isEmpty(userName)) {
			return;
		} else {
			String account = UserInfo.getAccount(cfg);
			ArrayList<Account> list = null;
			// 原来有数据
			if (!TextUtils.isEmpty(account)) {
				int pos = -1;
				list = AccountParse.stringToList(account);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getAccount().equals(userName)) {
						pos = i;
						break;
					}
				}
				if (!(pos == -1)) {
					list.remove(pos);
				}
				list.add(new Account(token, userName, userid));
				UserInfo.setAccount(cfg, AccountParse.listToString(list));
			} else {// 原来没有数据
				list = new ArrayList<Account>();
				list.add(new Account(token, userName, userid));
				UserInfo.setAccount(cfg, AccountParse.listToString(list));
			}
		}
	}

	@Override
	public void Success(int code, String data) {
		// PASS_LOGIN_CODE (password login) and MOBILE_CODE (code login or registration) share one
		// handler. If JsonLogin returns null, nothing happens here and the user stays on the current
		// view.
		switch (code) {
			case PASS_LOGIN_CODE:
			case MOBILE_CODE:
				LoginInfo loginInfo = api
						.JsonLogin(this,data);
				if (loginInfo != null) {
					ToastView.toastInfo(
							mContext,
							RaldaTorSDK
									.getContext()
									.getString(
											Util.getStringIdByName("str_login_success_hint")));
					saveAccount(loginInfo.user,
							loginInfo.token, loginInfo.userid);
					RaldaTorSDK.iLoginListener.Success(loginInfo.info.toString());
					finish();
				}
				break;
			// A reply with code 200 starts the login countdown for data.time seconds. Any other
			// code shows the server's message. A parse error, or a missing data object whose
			// lookup throws, ends in the catch branch with a send-failure toast.
			case LOGIN_SMS_CODE:
				try {
					JSONObject jso = new JSONObject(data);
					int c = jso.optInt("code");
					if (c == 200) {
						int time = jso.optJSONObject("data").optInt("time");
						startTimerL(time);
						ToastView.toastInfo(
								mContext,
								RaldaTorSDK
										.getContext()
										.getString(
											Util.getStringIdByName("str_verification_code_send_success_hint")));
					} else {
						String msg = jso.optString("message");
						ToastView.toastInfo(mContext, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastView.toastInfo(
							mContext,
							RaldaTorSDK
									.getContext()
									.getString(
								Util.getStringIdByName("str_send_fail")));
				}
				break;
			// Handled the same way as LOGIN_SMS_CODE, but drives the registration panel's
			// countdown.
			case REG_SMS_CODE:
				try {
					JSONObject jso = new JSONObject(data);
					int c = jso.optInt("code");
					if (c == 200) {
						int time = jso.optJSONObject("data").optInt("time");
						startTimerR(time);
						ToastView.toastInfo(
								mContext,
								RaldaTorSDK
										.getContext()
										.getString(
											Util.getStringIdByName("str_verification_code_send_success_hint")));
					} else {
						String msg = jso.optString("message");
						ToastView.toastInfo(mContext, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastView.toastInfo(
							mContext,
							RaldaTorSDK
									.getContext()
									.getString(
											Util.getStringIdByName("str_send_fail")));
				}
				break;
			// A reply with code 200 picks the panel from data.type. "register", "pwd" and "code"
			// each open a panel, and any other value leaves the number panel showing. A failed
			// parse or missing data shows a request-failure toast.
			case VERIFY_CODE:
				try {
					JSONObject jso = new JSONObject(data);
					int c = jso.optInt("code");
					if (c == 200) {
						String msg = jso.optJSONObject("data").optString("type");
						if (msg.equals("register")) {
							VIEW = 2;
							raldator_mobile_verify_rl.setVisibility(View.GONE);
							raldator_mobile_reg_rl.setVisibility(View.VISIBLE);
							raldator_mobile_reg_tv.setText(String.format(
									RaldaTorSDK
									.getContext()
									.getString(
											Util.getStringIdByName("str_phone_number_used_login")),
											mobile_));
							// Opening registration sends the registration SMS right away, so the
							// user does not have to tap the code button first.
							getRegNote();
						} else if (msg.equals("pwd")) {
							VIEW = 3;
							// isCode must be cleared before performClick. Otherwise the password
							// tab's listener would show the hint instead of setting loginType to 2
							// and styling the tabs.
							isCode = false;
							raldator_mobile_login_btn_pass.performClick();
							raldator_mobile_verify_rl.setVisibility(View.GONE);
							raldator_mobile_login_rl.setVisibility(View.VISIBLE);
							raldator_mobile_login_tv.setText(String.format(
									RaldaTorSDK
									.getContext()
									.getString(
											Util.getStringIdByName("str_phone_number_used_login")),
											mobile_));
						}else if (msg.equals("code")) {
							// Code mode is set up by hand here rather than with performClick,
							// because the code tab's listener does not set isCode. No SMS is
							// requested until the user taps the code button.
							VIEW = 3;
							raldator_mobile_verify_rl.setVisibility(View.GONE);
							raldator_mobile_login_rl.setVisibility(View.VISIBLE);
							raldator_mobile_login_tv.setText(String.format(
									RaldaTorSDK
									.getContext()
									.getString(
											Util.getStringIdByName("str_phone_number_used_login")),
											mobile_));
							// isCode is set here and cleared by a "pwd" reply. Until then the password
							// tab shows a hint instead of switching modes.
							isCode = true;
							loginType = 1;
							raldator_mobile_login_btn_code.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_33"));
							raldator_mobile_login_btn_code.setTextColor(Color.parseColor("#ffffff"));
							raldator_mobile_login_btn_pass.setBackgroundResource(Util.getIdByName(mContext, "drawable", "raldator_drawable_4"));
							raldator_mobile_login_btn_pass.setTextColor(Color.parseColor("#c6c6c6"));
							raldator_mobile_login_code_rl.setVisibility(View.VISIBLE);
							raldator_mobile_login_pass_rl.setVisibility(View.GONE);
						}
						
					} else {
						// Any reply code other than 200 shows the server's message and keeps the
						// number panel open.
						String msg = jso.optString("message");
						ToastView.toastInfo(mContext, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastView.toastInfo(
							mContext,
							RaldaTorSDK
									.getContext()
									.getString(
											Util.getStringIdByName("str_request_fail")));
				}
				break;
		}
	}

	@Override
	public void Error(int code) {
		// Every failed request shows the same network hint whatever its request code, and neither
		// countdown starts.
		ToastView.toastInfo(
				mContext,
				RaldaTorSDK
						.getContext()
						.getString(
								Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
	}
}
