/*
 * Runs the first step of rebinding the account phone: an SMS code is sent to the currently bound
 * number and the code the user types is checked. The number arrives as an intent extra and drives
 * both requests. A click listener checks input and connectivity, shows a progress dialog and calls
 * sendCode or modifyPhone. Each asynchronous handler stores the reply's error and code and
 * dismisses the dialog, and a verified code moves the user on to ModifyNewPhone.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evritec.kuai.R;
import com.evritec.kuai.application.ExitApplication;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定号码
 * @ClassName: ModifyPhone
 */
public class ModifyPhone extends BaseActivity {

	private Button backButton, codeButton, modifyButton;
	private EditText boundText, codeText;
	private String phone, testCode;
	private CustomProgressDialog progressDialog = null;

	private String error;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone);
		// Requires a "phone" extra, which MyAccount supplies; it is read before findViewById
		// because that method puts it into the hint.
		phone = getIntent().getExtras().getString("phone");
		findViewById();
	}

	@Override
	protected void findViewById() {
		boundText = (EditText) findViewById(R.id.hint_bound_phone);
		codeText = (EditText) findViewById(R.id.input_code);
		backButton = (Button) findViewById(R.id.modify_phone_back);
		codeButton = (Button) findViewById(R.id.modify_get_code);
		modifyButton = (Button) findViewById(R.id.phone_modify);
		backButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);

		// The current number is only a hint; the field's own text is never read, so requests
		// always use the number from the intent.
		boundText.setHint(phone);
		// Registered with the same ExitApplication instance that ModifyNewPhone calls exit() on
		// after binding.
		ExitApplication.getInstance().addActivity(this);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		Connection connection = null;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_phone_back:
				finish();
				break;
			case R.id.modify_get_code:
				// No blank check here, because the number comes from the intent rather than from
				// user input.
				connection = new Connection();
				if (connection.isNetworkAvailable(ModifyPhone.this)) {
					progressDialog = CustomProgressDialog.createDialog(ModifyPhone.this);
					progressDialog.setMessage("正在加载中");
					progressDialog.show();
					sendCode();
				} else {
					DisPlay("网络加载失败");
				}
				break;
			case R.id.phone_modify:
				// Only the typed code is read; the number stays the one the code was sent to.
				testCode = codeText.getText().toString();
				if(testCode.trim().equals("")){
					Toast.makeText(ModifyPhone.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					connection = new Connection();
					if (connection.isNetworkAvailable(ModifyPhone.this)) {
						progressDialog = CustomProgressDialog.createDialog(ModifyPhone.this);
						progressDialog.setMessage("正在加载中");
						progressDialog.show();
						modifyPhone();
					}else {
						DisPlay("网络加载失败");
					}
				}
				break;
			}
		}
	};

	/**
	 * 
	 * @Title: sendCode 
	 * @Description: 发送验证码
	 */
	public void sendCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/sendsms?";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("codetype", "103");// 103 原来号码验证
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 confirms the SMS request; any other code shows the server's error
					// text, and a reply missing a key shows nothing.
					if (code == 0) {
						DisPlay("验证码发送成功,请注意查收");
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
				// Runs after success or failure, so the dialog never stays open once a reply or
				// error arrives.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	/**
	 * 
	 * @Title: modifyPhone 
	 * @Description: 验证输入的手机号
	 */
	public void modifyPhone() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/api_checkcode?";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// Must match the codetype used in sendCode so that the server checks this code against the
		// one it sent.
		params.put("codetype", "103");// 103 原来电话号码
		params.put("code", testCode);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Opens the new-number step and then finishes, so going back from that
						// step skips this screen; a wrong code keeps the user here with the
						// server's message.
						openActivity(ModifyNewPhone.class);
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
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
