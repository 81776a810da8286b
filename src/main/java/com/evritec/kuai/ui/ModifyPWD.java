/*
 * Changes the account password: three fields are checked locally, then connectivity is checked and
 * an asynchronous GET sends the token, the old password and the new password. netWork shows the
 * progress dialog and calls modifyPwd, whose handler stores the reply's error and code and
 * dismisses the dialog in onFinish. The screen closes when the server returns code 0.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evritec.kuai.R;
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
 * 修改密码
 * @ClassName: ModifyPWD
 */
public class ModifyPWD extends BaseActivity {

	private EditText oldText, newText, againText;
	private Button modifyButton, backButton;
	private String oldPwd, newPwd, againPwd;
	private String error;
	private int code;
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		
		findViewById();
	}

	@Override
	protected void findViewById() {
		oldText = (EditText) findViewById(R.id.oldPWD);
		newText = (EditText) findViewById(R.id.newPWD);
		againText = (EditText) findViewById(R.id.againPWD);
		backButton = (Button) findViewById(R.id.modify_password_back);
		modifyButton = (Button) findViewById(R.id.password_modify);
		// Each button gets its own PasswordClick; the class holds no state, so the two instances
		// behave the same.
		backButton.setOnClickListener(new PasswordClick());
		modifyButton.setOnClickListener(new PasswordClick());
	}

	private class PasswordClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_password_back:
				finish();
				break;
			case R.id.password_modify:
				oldPwd = oldText.getText().toString();
				newPwd = newText.getText().toString();
				againPwd = againText.getText().toString();
				
				// Checks run in order and only the first failure is toasted; e.g. old "a", new
				// "a", again "b" reports the new password matching the old one, not the mismatch.
				// Unlike the phone screens, values are not trimmed, so a lone space passes the
				// blank checks.
				if (oldPwd.equals("")) {
					Toast.makeText(ModifyPWD.this, "当前密码不能为空",
							Toast.LENGTH_SHORT).show();
				}else if (newPwd.equals("")) {
					Toast.makeText(ModifyPWD.this, "新密码不能为空",
							Toast.LENGTH_SHORT).show();
				}else if (againPwd.equals("")) {
					Toast.makeText(ModifyPWD.this, "重复新密码不能为空",
							Toast.LENGTH_SHORT).show();
				}else if (oldPwd.equals(newPwd)) {
					Toast.makeText(ModifyPWD.this, "新密码与原始密码不能相同",
							Toast.LENGTH_SHORT).show();
				}else if (!newPwd.equals(againPwd)) {
					Toast.makeText(ModifyPWD.this, "两次输入密码不相同",
							Toast.LENGTH_SHORT).show();
				}else {
					// All local checks have passed; netWork still gates the request on
					// connectivity.
					netWork();
				}
				break;
			}
		}

	}
	/**
	 * 
	 * @Title: netWork 
	 * @Description: 判断网络是否可用
	 */
	public void netWork(){
		// Besides checking connectivity, this shows the progress dialog and starts the request;
		// the dialog must exist before modifyPwd runs so that its onFinish can dismiss it.
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(ModifyPWD.this)) {
			progressDialog = CustomProgressDialog.createDialog(ModifyPWD.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyPwd();
		}else {
			DisPlay("网络加载失败");
		}
	}
	/**
	 * 
	 * @Title: modifyPwd 
	 * @Description: 修改密码
	 */
	public void modifyPwd(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/updatePwd?";
		RequestParams params = new RequestParams();
		// The token comes from the inherited encode(); the old password is sent as pwd alongside
		// the new one.
		params.put("idtoken", encode());
		params.put("newpwd", newPwd);
		params.put("pwd", oldPwd);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// On code 0 the message is shown and the screen closes; otherwise the server's
					// error text is shown and the fields stay filled for another try.
					if (code == 0) {
						DisPlay("修改成功");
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
				// Runs after either outcome, closing the dialog even when the reply could not be
				// parsed.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
