/*
 * Screen for changing the nickname. The save button checks the text, shows a progress dialog and
 * sends the name with the encoded login token. On server code 0 it returns the name to the caller
 * as the name extra with result code 0. Leaving by the back button or back key returns result code
 * 5 with no data, so callers can tell a cancel from a change.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ModifyName extends BaseActivity {
	private Button backButton, modifyButton;
	private EditText modifyText;
	private int code;
	private String error, modify;
	private CustomProgressDialog progressDialog = null;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.modify_nickname_back);
		modifyButton = (Button) findViewById(R.id.name_modify);
		modifyText = (EditText) findViewById(R.id.name_edit);
		backButton.setOnClickListener(new NameClick());
		modifyButton.setOnClickListener(new NameClick());

	}

	private class NameClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_nickname_back:
				// Result 5 marks leaving without a change.
				ModifyName.this.setResult(5);
				finish();
				break;
			case R.id.name_modify:
				modify = modifyText.getText().toString();
				// Blank means empty after trimming, while the length limit counts the untrimmed
				// text; for example, "abcdefg" (7) passes and "abcdefgh" (8) is rejected.
				if (modify.trim().equals("")) {
					DisPlay("昵称不能为空");
				} else if (modify.length() > 7) {
					DisPlay("昵称最多不得超过七位");
				} else {
					netWork();
				}
				break;

			}

		}

	}

	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// The dialog appears only when a request is actually sent, and onFinish dismisses it
			// after both success and failure.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyName();
		} else {
			DisPlay("网络加载失败");
		}

	}

	/**
	 * 修改用户昵称
	 */
	public void modifyName() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.errand-service.example/updatename?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("name", modify);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");

					// Only code 0 closes the screen. Any other code shows the server's error text
					// and keeps the input for another try.
					if (code == 0) {
						DisPlay("修改成功");
						intent = new Intent();
						intent.putExtra("name", modify);					
						ModifyName.this.setResult(0, intent);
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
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
	@Override
	public void onBackPressed() {
		// Result 5 is set before finishing so the back key behaves like the back button.
		ModifyName.this.setResult(5);
		finish();
		super.onBackPressed();
	}

}
