/*
 * Shows a phone and password login form and, once both fields pass a non-blank check and the
 * network is available, sends them in an asynchronous HTTP GET. A reply with code 0 carries a
 * DES-encrypted idtoken, which is decrypted and saved with the phone number in the "kuai"
 * preferences before the screen closes; any other code shows the server's error text. A progress
 * dialog shown before the request is dismissed in onFinish, after either success or failure. The
 * register and find-password links only open other screens.
 */
package com.evritec.kuai.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.application.ExitApplication;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tomato.common.DES;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InputLoginActivity extends BaseActivity {
	private Button cancelButton, loginButton;
	private TextView registerText, findPwdText;
	private EditText phoneText, pwdText;
	private String userPhone, userPwd;
	private CustomProgressDialog progressDialog;
	private String error;
	private int code;
	private JSONObject data;
	private String idToken;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_login);
		findViewById();
		// Adds this screen to the activity list held by ExitApplication.getInstance().
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		cancelButton = (Button) findViewById(R.id.cancel_button);
		loginButton = (Button) findViewById(R.id.login_button);
		registerText = (TextView) findViewById(R.id.register);
		findPwdText = (TextView) findViewById(R.id.find_pwd);

		phoneText = (EditText) findViewById(R.id.input_name_text);
		pwdText = (EditText) findViewById(R.id.input_pwd_text);

		// Each view gets its own InputClick, but InputClick keeps no state of its own, so all four
		// dispatch only through the outer fields.
		cancelButton.setOnClickListener(new InputClick());
		loginButton.setOnClickListener(new InputClick());
		registerText.setOnClickListener(new InputClick());
		findPwdText.setOnClickListener(new InputClick());
	}

	/**
	 * Expects userPhone and userPwd to be set already by the login click; with no network nothing
	 * is sent and only a message is shown.
	 */
	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// The dialog is created before login() so the handler's onFinish has a dialog to
			// dismiss.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			login();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void login() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.login-service.example/pt_login?";
		RequestParams params = new RequestParams();
		params.put("user_phone", userPhone);
		params.put("password", userPwd);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Both keys are read before code is tested, so a reply missing "error" or
					// "code" throws JSONException, which is only printed, and the screen stays
					// open.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("登陆成功");
						// the server returns the token DES-encrypted
						DES des = new DES("DES_KEY_PLACEHOLDER");
						data = response.getJSONObject("data");
						// A decrypt failure lands in the generic catch, so nothing is stored and
						// finish is not reached, although the success message has already been
						// shown.
						idToken = des.decrypt(data.getString("idtoken"));
						preferences = getSharedPreferences("kuai",
								Context.MODE_PRIVATE);
						editor = preferences.edit();
						editor.putString("idToken", idToken);
						editor.putString("phone", userPhone);
						// commit writes synchronously, so the token and phone are stored before
						// finish hands control back.
						editor.commit();
						finish();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				// login is public and can run without netWork, in which case progressDialog may
				// still be null.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * Dispatches every click on this screen by view id.
	 */
	private class InputClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_button:
				finish();
				break;
			case R.id.login_button:
				userPhone = phoneText.getText().toString();
				userPwd = pwdText.getText().toString();
				// Only the check trims; the untrimmed text is what gets sent, so " 138 " passes
				// and is sent with its spaces.
				if (userPhone.trim().equals("")) {
					DisPlay("手机号不能为空");
				} else if (userPwd.trim().equals("")) {
					DisPlay("密码不能为空");
				} else {
					netWork();
				}
				break;
			case R.id.register:
				openActivity(RegisterActivity.class);
				break;
			case R.id.find_pwd:
				openActivity(FindPassword.class);
				break;
			default:
				break;
			}
		}
	}

}
