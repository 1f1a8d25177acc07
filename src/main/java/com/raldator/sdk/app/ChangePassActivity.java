/*
 * Resets a password through a two-step SMS flow. The get-code button posts the account to /sms
 * with type reset, and the submit button posts the account, code and new password to /resets. Both
 * requests use one LoginAPI with this activity as the listener, and GETCODE or CHANGECODE lets
 * Success tell the replies apart. A successful code request starts a countdown on the get-code
 * button for the number of seconds the server returns. A successful reset closes the screen.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**     
 * 类名称：ChangePassActivity代表  密码修改界面
 */
public class ChangePassActivity extends Activity implements INetListener {
	
	private EditText et_change_account,et_pass_code,et_pass_change;
	private ImageView iv_change_exit,iv_account_close,iv_change_close;
	private Button btn_get_code, btn_submit;
	/**
	 * Holds the latest countdown so onDestroy can cancel it. It stays null until a code request
	 * first succeeds.
	 */
	private CountDownTimer mTimer_l;
	private LoginAPI loginAPI;
	/**
	 * Request codes passed to LoginAPI.post and handed back to Success to show which reply
	 * arrived.
	 */
	private final static int GETCODE =  100;
	private final static int CHANGECODE =  101;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name at runtime through Util.getIdByName, not
		// taken from compile-time constants.
		setContentView(Util.getIdByName(this,"layout","raldator_change_pass"));
		loginAPI = new LoginAPI();
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer_l != null) {
			mTimer_l.cancel();
		}
	}

	private void init(){
		et_change_account = (EditText) findViewById(Util.getIdByName(this,"id","et_change_account"));
		et_pass_code = (EditText) findViewById(Util.getIdByName(this,"id","et_pass_code"));
		et_pass_change = (EditText) findViewById(Util.getIdByName(this,"id","et_pass_change"));
		iv_change_exit = (ImageView) findViewById(Util.getIdByName(this,"id","iv_change_exit"));
		iv_account_close = (ImageView) findViewById(Util.getIdByName(this,"id","iv_account_close"));
		iv_change_close = (ImageView) findViewById(Util.getIdByName(this,"id","iv_change_close"));
		btn_get_code= (Button) findViewById(Util.getIdByName(this,"id","btn_get_code"));
		btn_submit= (Button) findViewById(Util.getIdByName(this,"id","btn_submit"));
		initListener();
	}

	private void initListener() {
		// One watcher on both the account field and the new-password field keeps each field's
		// clear icon in step with its text. The code field has no watcher.
		et_change_account.addTextChangedListener(mWatcherLogin);
		et_pass_change.addTextChangedListener(mWatcherLogin);
		btn_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = et_change_account.getText().toString().trim();
				if (TextUtils.isEmpty(userName)) {
					ToastView.toastInfo(ChangePassActivity.this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_account_not_null_hint")));
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user", et_change_account.getText().toString().trim());
					map.put("type", "reset");
					// GETCODE goes with the request, and the reply arrives in Success under that
					// code.
					loginAPI.post("/sms",map,true, ChangePassActivity.this,GETCODE,ChangePassActivity.this);
				}
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clickability is turned off before validation, so a second tap does nothing while
				// a reset is pending. Failed validation here turns it back on, and so do Success
				// and Error.
				btn_submit.setClickable(false);
				String user = et_change_account.getText().toString().trim();
				String code = et_pass_code.getText().toString().trim();
				String pass = et_pass_change.getText().toString().trim();
				// All three fields must be non-empty after trimming, so a field holding only
				// spaces counts as empty.
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(code)) {
					btn_submit.setClickable(true);
					ToastView.toastInfo(ChangePassActivity.this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_account_or_password_verification_code_not_null_hint")));
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user", user);
					map.put("code", code);
					map.put("pass", pass);	
					loginAPI.post("/resets",map,true, ChangePassActivity.this,CHANGECODE,ChangePassActivity.this);
				}
			}
		});
		
		iv_change_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		iv_account_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which then hides this icon.
				et_change_account.setText("");

			}
		});

		iv_change_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_pass_change.setText("");

			}
		});
	}

	private TextWatcher mWatcherLogin = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String account = et_change_account.getText().toString().trim();
			String pass = et_pass_change.getText().toString().trim();
			// GONE, not INVISIBLE, so an icon frees its space while its field is empty.
			iv_account_close.setVisibility(account.length() == 0 ? View.GONE: View.VISIBLE);
			iv_change_close.setVisibility(pass.length() == 0 ? View.GONE: View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void startTimer(int time) {
		// Converts the server's seconds to milliseconds with a one-second tick. For time 60, the
		// first tick shows 60 or 59, and the button stays disabled until onFinish.
		mTimer_l = new CountDownTimer(time * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_get_code.setEnabled(false);
				// Integer division rounds down, so 4500 ms left shows as 4.
				long resTime = millisUntilFinished / 1000;
				btn_get_code.setText(String.valueOf(resTime));
			}
			@Override
			public void onFinish() {
				btn_get_code.setText(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_get_verification_code")));
				btn_get_code.setEnabled(true);
			}
		};
		mTimer_l.start();
	}

	@Override
	public void Success(int code, String msg) {
		// A reply with any other request code falls through the switch and is ignored.
		switch (code) {
		case GETCODE:
			try {
				JSONObject jsonObject = new JSONObject(msg);
				int c = jsonObject.optInt("code");
				// A code of 200 in the body means success. optInt gives 0 when the field is
				// missing, which goes to the else branch and shows the server's message.
				if (c == 200) {
					ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_send_verification_code_success_hint")));
					// getJSONObject and getInt throw if data or time is missing. In that case the
					// success toast has already shown, but no countdown starts.
					JSONObject data = jsonObject.getJSONObject("data");
					int time = data.getInt("time");
					startTimer(time);
				} else {
					String vals = jsonObject.optString("message");
					ToastView.toastInfo(this, vals);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case CHANGECODE:
			try {
				// The button is restored before parsing, so it comes back even if the body is not
				// valid JSON.
				if (!btn_submit.isClickable()) {
					btn_submit.setClickable(true);
				}
				JSONObject jsonObject = new JSONObject(msg);
				int c = jsonObject.optInt("code");
				if (c == 200) {
					ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_reset_password_success_hint")));
					finish();
				} else {
					String vals = jsonObject.optString("message");
					ToastView.toastInfo(this, vals);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void Error(int code) {
		// A network failure on either request restores the submit button and shows the same toast.
		// The get-code button is left as it is.
		if (!btn_submit.isClickable()) {
			btn_submit.setClickable(true);
		}
		ToastView.toastInfo(this, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
	}
}
