/*
 * Collects a suggestion and a phone number and submits them. The shared click listener either
 * closes the screen or, once both fields have non-blank text, calls netWork. netWork checks
 * connectivity, shows a progress dialog and calls opinion. opinion sends both values as GET
 * parameters, then shows a thank-you message on a reply with code 0 or the server's error text
 * otherwise. The dialog opened in netWork is closed in onFinish, which the HTTP library calls
 * after either outcome.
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

public class Opinion extends BaseActivity {

	private EditText opinionText, phoneText;
	private Button backButton, subButton;
	
	private CustomProgressDialog progressDialog = null;
	
	private int code;
	private String error;
	private String opinion;
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion);
		findViewById();
	}

	@Override
	protected void findViewById() {
		opinionText = (EditText) findViewById(R.id.whereabouts);
		phoneText = (EditText) findViewById(R.id.you_phone);
		backButton = (Button) findViewById(R.id.about_us_back);
		subButton = (Button) findViewById(R.id.submit_button);
		backButton.setOnClickListener(clickListener);
		subButton.setOnClickListener(clickListener);
	}
	
	/**
	 * One listener serves both buttons and tells them apart by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_us_back:
				finish();
				break;
			case R.id.submit_button:
				opinion = opinionText.getText().toString();
				phone = phoneText.getText().toString();
				// trim is used only for this check, so whitespace-only input counts as empty, but
				// the untrimmed text is what gets sent.
				if(opinion.trim().equals("")) {
					Toast.makeText(Opinion.this, "请填写您的建议或意见", Toast.LENGTH_SHORT).show();
				} else if(phone.trim().equals("")) {
					Toast.makeText(Opinion.this, "请填写电话号码", Toast.LENGTH_SHORT).show();
				} else {
					netWork();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// A new dialog is created for each submission and kept in the field so that onFinish
			// can dismiss it.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			opinion();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	public void opinion() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api2.service.example/port/userPort/Cooperation.php?";
		RequestParams params = new RequestParams();
		params.put("detail", opinion);
		params.put("phone", phone);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						DisPlay("提交成功,感谢您宝贵的意见或建议");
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
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog never stays up once the
				// request ends.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
}
