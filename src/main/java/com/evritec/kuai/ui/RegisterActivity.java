/*
 * Registers a new account from a phone number, an SMS verification code, a password typed twice
 * and an optional gender choice. The code button asks the server to text a code to the phone. The
 * register button checks the form and then starts a location request. Only the location callback
 * sends the registration, adding the located district code. On success it stores the decrypted id
 * token, the phone and the gender, then calls exit on the app-wide activity list. The form values
 * live in fields, which the click handler must fill before either request reads them.
 */
package com.evritec.kuai.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evritec.kuai.R;
import com.evritec.kuai.application.ExitApplication;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tomato.common.DES;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		AMapLocationListener {
	private EditText phoneText, codeText, pwdText, confirmText;
	private Button cancelButton, codeButton, registerButton, agreementButton;
	private RadioButton maleButton, femaleButton;
	private CheckBox agreeBox;

	/**
	 * Only qu has a starting value; it stays empty until a successful location fix replaces it
	 * with the district code.
	 */
	private String hphone, testCode, userpwd, confirmpwd, error, qu = "";
	/**
	 * Holds the result code of whichever response arrived last; both response handlers write it.
	 */
	private int code;
	/**
	 * Non-null only while a location request is pending; location() uses this to avoid starting a
	 * second request.
	 */
	private LocationManagerProxy aMapManager;

	private Connection connection;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		findViewById();
	}

	@Override
	protected void findViewById() {
		phoneText = (EditText) findViewById(R.id.input_phone);
		codeText = (EditText) findViewById(R.id.input_code);
		pwdText = (EditText) findViewById(R.id.set_pwd);
		confirmText = (EditText) findViewById(R.id.confirm_pwd);

		cancelButton = (Button) findViewById(R.id.cancel_button);
		codeButton = (Button) findViewById(R.id.get_code);
		registerButton = (Button) findViewById(R.id.register_button);
		agreementButton = (Button) findViewById(R.id.agreement);

		maleButton = (RadioButton) findViewById(R.id.handsome);
		femaleButton = (RadioButton) findViewById(R.id.beautiful);
		agreeBox = (CheckBox) findViewById(R.id.agree);

		// Each control gets its own RegisterClick, but the class keeps no state and picks its
		// action by view id, so one shared instance would behave the same.
		cancelButton.setOnClickListener(new RegisterClick());
		codeButton.setOnClickListener(new RegisterClick());
		registerButton.setOnClickListener(new RegisterClick());
		agreementButton.setOnClickListener(new RegisterClick());
		agreeBox.setOnClickListener(new RegisterClick());

		// Adds this activity to the app-wide list, so the exit() call after a successful
		// registration also covers this screen.
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * The dialog is kept in a field so the response's onFinish can dismiss it; without a network
	 * no dialog is shown and no request is made.
	 */
	private void send() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			registerCode();
		} else {
			this.DisPlay("网络加载失败");
		}
	}

	/**
	 * Called from the location callback, after qu has been set.
	 */
	private void register() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			userRegister();
		} else {
			this.DisPlay("网络加载失败");
		}
	}

	public void registerCode() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.carpool-service.example/sendsms?";

		RequestParams params = new RequestParams();
		params.put("phone", hphone);
		params.put("codetype", "100");

		client.get(url, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");

					if (code == 0) {
						DisPlay("验证码发送成功,请注意查收");
					} else {
						DisPlay(error);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			public void onFinish() {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				super.onFinish();
			};
		});
	}

	/**
	 * Sends the phone, password, code and district code that the click handler and location
	 * callback placed in fields.
	 */
	public void userRegister() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.carpool-service.example/appreg?";

		RequestParams params = new RequestParams();
		params.put("phone", hphone);
		params.put("pwd", userpwd);
		params.put("code", testCode);
		params.put("qu", qu);

		client.get(url, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");

					// A code of 0 means success; on any other code the server's error text is
					// shown instead.
					if (code == 0) {
						DES des = new DES("YOUR_DES_KEY");
						// If data or one of its keys is missing, the JSONException is only
						// printed, so nothing is stored and exit is not called.
						JSONObject data = response.getJSONObject("data");
						store("kuai", "idToken",
								des.decrypt(data.getString("idtoken")));
						store("kuai", "phone",
								data.getString("userPhone"));
						DisPlay("注册成功");
						// Gender is stored as "1" for male or "2" for female; if neither is
						// checked, no gender value is written.
						if(maleButton.isChecked()) {
							store("user", "gender", "1");
						}
						
						else if(femaleButton.isChecked()) {
							store("user", "gender", "2");
						}
						
						// Runs after every value has been stored, so the saved login is complete
						// before the activities close.
						ExitApplication.getInstance().exit();
					} else {
						DisPlay(error);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			// onFinish follows both success and failure, so the progress dialog is closed on
			// either path, even when parsing threw.
			public void onFinish() {

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				super.onFinish();
			};
		});
	}

	private class RegisterClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// The agree box has no case here, so clicking it only toggles the box.
			switch (v.getId()) {
			case R.id.cancel_button:
				finish();
				break;

			case R.id.get_code:
				hphone = phoneText.getText().toString();

				// Only the trimmed length is checked; hphone keeps any spaces the user typed, and
				// they are sent as-is.
				if (hphone.trim().length() == 0) {
					DisPlay("请填写电话号码");
				} else {
					send();
				}

				break;

			case R.id.register_button:
				hphone = phoneText.getText().toString();
				userpwd = pwdText.getText().toString();
				testCode = codeText.getText().toString();
				confirmpwd = confirmText.getText().toString();

				// The checks run in order and only the first failing one is shown. The password is
				// compared exactly, so "abc" and "abc " count as a mismatch.
				if (hphone.trim().length() == 0) {
					DisPlay("手机不能为空");
				} else if (testCode.trim().length() == 0) {
					DisPlay("验证码不能为空");
				} else if (userpwd.trim().length() == 0) {
					DisPlay("密码不能为空");
				} else if (!userpwd.equals(confirmpwd)) {
					DisPlay("两次输入密码不一致");
				} else if (!agreeBox.isChecked()) {
					DisPlay("请同意365用户协议");
				} else {
					// Registration is not sent here; it waits for the location callback so that qu
					// holds a district code.
					location();
				}
				break;

			case R.id.agreement:
				openActivity(Agreement.class);
				break;

			default:
				break;
			}
		}
	}

	// The registration request is sent once the district code has been located
	public void location() {

		// Repeated taps while a fix is pending do nothing, because the manager is still non-null.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			aMapManager.requestLocationData(
					"lbs", -1, 10, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels a pending location request, so leaving the screen before a fix means no
		// registration is sent.
		this.stopLocation();
	}

	public void stopLocation() {
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		// The field is reset even when it is already null, so the next location() call always
		// starts a fresh request.
		aMapManager = null;
	}

	/**
	 * This callback and the three after it are required by the listener interface but do nothing;
	 * only the AMapLocation overload acts.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// An error code of 0 marks a good fix. The request is stopped before register(), so a
		// further callback can't send a second registration.
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			qu = aMapLocation.getAdCode();
			stopLocation();
			register();
			
		} else {
			// Stopping on failure too clears the manager, so tapping register again starts a new
			// attempt.
			stopLocation();
			DisPlay("定位失败,请重试");
		}
	}
}
