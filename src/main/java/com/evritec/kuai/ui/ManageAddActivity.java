/*
 * Lists the user's saved delivery addresses for a store and returns the chosen one to the calling
 * screen. onCreate starts the load before it wires the views, and the response is parsed into
 * AddressUtil items held in addressUtils, which also serves list clicks by position. Picking an
 * address in range returns result 0 with send, name, phone and address extras. The add button
 * opens AddAddActivity, and a result of 0 or 1 from it clears the list and reloads it. The system
 * back key returns result 4, while the on-screen back button finishes without setting a result.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.ManageAddressAdapter;
import com.evritec.kuai.adapter.NoAddAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.tool.AddressUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddActivity extends BaseActivity {

	private Button backButton; // 返回按钮
	private Button addButton; // 新增收货地址按钮
	private ListView listView; // 收货地列表
	private Intent intent;
	private ManageAddressAdapter addressAdapter;
	/**
	 * Shared by the adapter and the item click handler, so list positions index straight into it.
	 * manageAdd appends to it, which is why clear() must run before a reload.
	 */
	private ArrayList<AddressUtil> addressUtils = new ArrayList<AddressUtil>();
	private AddressUtil addressUtil;
	private int code;
	private String error;
	private NoAddAdapter noAdapter;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage);
		// The request is asynchronous, so findViewById assigns listView before the response
		// handler uses it.
		address();
		findViewById(); // 初始化组件
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.ads_manage_back);
		addButton = (Button) findViewById(R.id.add_ads_button);
		backButton.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		listView = (ListView) findViewById(R.id.address_manage_list); // 收货地址列表
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击item

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// An address whose type is "1" is refused with a message and the screen
						// stays open; any other type is returned to the caller.
						if (addressUtils.get(position).getType().equals("1")) {
							DisPlay("您选择的地址不在派送范围之内");
						} else {
							intent = new Intent();
							// send carries the value parsed from the peisongfei field.
							intent.putExtra("send", addressUtils.get(position).getSend());
							intent.putExtra("name", addressUtils.get(position).getName());
							intent.putExtra("phone", addressUtils.get(position).getPhones());
							intent.putExtra("address", addressUtils.get(position).getAddress());
							// Result 0 with these four extras hands the chosen address back to the
							// caller.
							setResult(0, intent);
							finish();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Returns result 4 with an empty intent and no extras, unlike a pick, which returns 0 with
		// address data.
		setResult(4, new Intent());
		finish();
	}

	public void address() {
		// 判断网络情况
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(ManageAddActivity.this)) {
			progressDialog = CustomProgressDialog.createDialog(ManageAddActivity.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show(); // 显示加载框
			manageAdd();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void manageAdd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.shop.example/userLocationList?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		// The store id and coordinates come from bundle() under the keys shopId, x and y.
		params.put("storeid", bundle("shopId"));
		params.put("x", bundle("x"));
		params.put("y", bundle("y"));
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// A non-zero code shows the server's error text and leaves the list as it was.
					if (code == 0) {
						// 获取JSON数组的方法
						JSONArray array = response.getJSONArray("data");
						System.out.println(array);
						// An empty data array installs NoAddAdapter in place of the address
						// adapter.
						if (array.length() != 0) {
							// 循环获取里面的参数值
							for (int i = 0; i < array.length(); i++) {
								JSONObject info = array.getJSONObject(i);
								// A fresh object is built for each row because addressUtil is a
								// reused field; reusing one object would make every entry the
								// same.
								addressUtil = new AddressUtil();
								addressUtil.setName(info.getString("user_name"));
								addressUtil.setPhones(info.getString("user_phone"));
								addressUtil.setAddress(info.getString("detail_region"));
								addressUtil.setIds(info.getString("id"));
								addressUtil.setStatus(info.getString("status"));
								addressUtil.setType(info.getString("type"));
								addressUtil.setLat(info.getString("x"));
								addressUtil.setLng(info.getString("y"));
								// Every key is read with getString, so a missing key throws
								// JSONException and stops the loop. The items added before it stay
								// in addressUtils, but no adapter is set.
								addressUtil.setSend(info.getString("peisongfei"));
								addressUtils.add(addressUtil);
							}
							// 传递变量给adapter
							addressAdapter = new ManageAddressAdapter(ManageAddActivity.this, addressUtils);
							// 刷新适配器
							addressAdapter.notifyDataSetChanged();
							// 把adapter放到listView里面
							listView.setAdapter(addressAdapter);
						} else {
							noAdapter = new NoAddAdapter(ManageAddActivity.this);
							noAdapter.notifyDataSetChanged();
							listView.setAdapter(noAdapter);
						}
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 请求失败时执行
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			// 请求结束后执行
			@Override
			public void onFinish() {
				// Closes the dialog whether the request succeeded or failed.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ads_manage_back:
				// Finishes without calling setResult, unlike the system back key, which sets 4.
				finish();
				break;
			case R.id.add_ads_button:
				intent = new Intent();
				intent.setClass(ManageAddActivity.this, AddAddActivity.class);
				// Request code 1; AddAddActivity answers 1 after a save and 5 on back.
				startActivityForResult(intent, 1);
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 0 and 1 trigger a fresh load after the old items are dropped; other codes, such
		// as 5, leave the list untouched.
		if (resultCode == 0 || resultCode == 1) {
			clear();
			address();
		}
	}

	public void clear() {
		addressUtils.clear();
	}
}
