/*
 * Runs the second step of rebinding the account phone: the user types a new number, asks for an
 * SMS code and then submits the code. Both buttons share one click listener that checks input and
 * connectivity, shows a progress dialog and calls sendNewCode or modifyNewPhone. Those methods
 * send asynchronous GET requests whose handlers write the shared error and code fields and close
 * the dialog in onFinish. A confirmed bind saves the number locally and calls exit() on
 * ExitApplication.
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
 * 修改新绑定的号码
 * @ClassName: ModifyNewPhone 
 * @Description: 关于手机号码的相关设置
 */
public class ModifyNewPhone extends BaseActivity{
	
	private EditText phoneText,codeText;
	private Button modifyButton,codeButton,backButton;
	private String phone,testCode;
	/**
	 * Replaced on every request click; the handlers' onFinish dismisses whichever dialog this
	 * field holds when the reply arrives.
	 */
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Overwritten by each server reply: error holds the reply's message text and code its status,
	 * where 0 means success in both handlers.
	 */
	private String error;
	private int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone_new);
		// Must follow setContentView, since the lookups in findViewById search the layout set just
		// above.
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.modify_new_phone_back);
		modifyButton = (Button) findViewById(R.id.phone_new_modify);
		codeButton = (Button) findViewById(R.id.modify_new_code);
		phoneText = (EditText) findViewById(R.id.input_new_phone);
		codeText = (EditText) findViewById(R.id.input_new_code);
		backButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
		codeButton.setOnClickListener(clickListener);
		// Registers this screen with the shared ExitApplication instance, whose exit() is called
		// after a successful bind.
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * One listener serves all three buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		Connection connection = null;
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_new_phone_back:
				finish();
				break;
			case R.id.modify_new_code:
				// The number is trimmed only for the blank check; the untrimmed text is what gets
				// sent, so " 138" goes out with its leading space.
				phone = phoneText.getText().toString();
				if(phone.trim().equals("")){
					Toast.makeText(ModifyNewPhone.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					connection = new Connection();
					if (connection.isNetworkAvailable(ModifyNewPhone.this)) {
						// The dialog is created before the request so the handler's onFinish has
						// something to dismiss.
						progressDialog = CustomProgressDialog.createDialog(ModifyNewPhone.this);
						progressDialog.setMessage("正在加载中");
						progressDialog.show();
						sendNewCode();
					}else {
						DisPlay("网络加载失败");
					}
				}
				break;
			case R.id.phone_new_modify:
				// Both fields are read again here, so the bind request uses what is typed now;
				// only the code field is checked for blank.
				phone = phoneText.getText().toString();
				testCode = codeText.getText().toString();
				if(testCode.trim().equals("")){
					Toast.makeText(ModifyNewPhone.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					connection = new Connection();
					if (connection.isNetworkAvailable(ModifyNewPhone.this)) {
						progressDialog = CustomProgressDialog.createDialog(ModifyNewPhone.this);
						progressDialog.setMessage("正在加载中");
						progressDialog.show();
						modifyNewPhone();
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
	 * @Title: sendNewCode 
	 * @Description: 发送验证码
	 */
	public void sendNewCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/sendsms?";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("codetype", "104");// 104 表示新号码验证
		// The request is asynchronous: this method returns at once, and later either onSuccess or
		// onFailure runs, followed by onFinish.
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// A nonzero code shows the server's own error text; a reply lacking either key
					// lands in a catch, shows nothing, and only the dialog is dismissed.
					if (code != 0) {
						DisPlay(error);
					} else {
						DisPlay("验证码发送成功,请注意查收");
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
				// onFinish runs after success and failure alike, so the dialog is closed on every
				// outcome.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	/**
	 * 
	 * @Title: modifyNewPhone 
	 * @Description: 新号码绑定
	 */
	public void modifyNewPhone() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/api_checkcode?";
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// Uses the same codetype as sendNewCode, so the server checks the code against the one
		// sent for this number.
		params.put("codetype", "104");
		params.put("code", testCode);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Saves the number under the same "kuai"/"phone" names that MyAccount
						// reads to show the bound phone, and does so before calling exit().
						store("kuai", "phone", phone);
						ExitApplication.getInstance().exit();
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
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
