/*
 * Collects a new delivery address and submits it to the server with an HTTP GET. The address holds
 * a phone number, a consignee name, an address picked on a map and a house number. Tapping the
 * address field opens LocationSelect, and its returned address text and coordinates are kept in
 * fields until submit. The save button validates the inputs, checks the network, shows a progress
 * dialog and sends the request. A zero response code returns result 1 to the caller, and leaving
 * by either back path returns result 5.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class AddAddActivity extends BaseActivity{

	private EditText phoneText,nameText,houseText;
	private TextView fullText;
	private Button backButton; // 返回按钮
	private Button saveButton; // 提交按钮
	/**
	 * Snapshots of the input fields, taken when save is pressed and read later by AddAddress when
	 * it builds the request.
	 */
	private String phone, name, full, house;
	private Intent intent;
	/**
	 * Filled from LocationSelect's result; they stay null until a location has been picked.
	 */
	private String address,lat,lng;
	private int code;
	private String error;
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		findViewById(); // 初始化组件
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.save_back_btn);
		saveButton = (Button) findViewById(R.id.save_button);
		phoneText = (EditText) findViewById(R.id.cell_phone_text);
		nameText = (EditText) findViewById(R.id.consignee_text);
		houseText = (EditText) findViewById(R.id.house_num);
		fullText = (TextView) findViewById(R.id.full_address_text);
		fullText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回键
			case R.id.save_back_btn:
				// Result 5 marks a plain exit; ManageAddActivity reloads its list only on results
				// 0 and 1.
				setResult(5);
				finish();
				break;
			// 地址走到地图界面
			case R.id.full_address_text:
				intent = new Intent(AddAddActivity.this, LocationSelect.class);
				startActivityForResult(intent, 0);
				break;
			// 提交按钮
			case R.id.save_button:
				phone = phoneText.getText().toString();
				name = nameText.getText().toString();
				full = fullText.getText().toString();
				house = houseText.getText().toString();
				// Checks run in the order phone, name, address, so only the first empty field is
				// reported; whitespace-only input counts as empty and the house number is
				// optional.
				if (phone.trim().equals("")) {
					DisPlay("联系人电话不能为空");
				} else if (name.trim().equals("")) {
					DisPlay("收货人姓名不能为空");
				} else if (full.trim().equals("")) {
					DisPlay("详细地址不能为空");
				} else {
					newAddress();
				}
			}
		}
	};

	/**
	 * The dialog is shown before the request starts so that AddAddress's onFinish has one to
	 * dismiss; with no network nothing is sent.
	 */
	public void newAddress() {
		// 判断网络情况
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(AddAddActivity.this)) {
			progressDialog = CustomProgressDialog.createDialog(AddAddActivity.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show(); // 显示加载框
			AddAddress();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void AddAddress() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.shop.example/locationAdd?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("userPhone", phone);
		params.put("userName", name);
		// The address and house number are joined with " | ", so "A" and "3B" become "A | 3B".
		params.put("detailRegion", full + " | " + house);
		// lat is sent as x and lng as y.
		params.put("x", lat);
		params.put("y", lng);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// 获取返回码
					error = response.getString("error");
					code = response.getInt("code");
					// Result 1 makes ManageAddActivity clear its list and load it again.
					if (code == 0) {
						setResult(1);
						finish();
					} else if (code == 202){
						// code 202 is ignored without a message
					} else {
						DisPlay(error); 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 请求失败后执行
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			// 请求结束后执行
			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog closes either way.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the address, lat and lng extras from the returned intent's bundle and shows the
		// address text in the tappable field.
		if (resultCode == 0) {
			address = data.getExtras().getString("address");
			lat = data.getExtras().getString("lat");
			lng = data.getExtras().getString("lng");
			fullText.setText(address);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(5);
		finish();
		super.onBackPressed();
	}
}
