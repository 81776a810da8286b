/*
 * Shows the details of one order, identified by the "orderId" extra of the launching intent. When
 * network is available it shows a progress dialog and fetches the order's entries as JSON. Each
 * entry becomes an OrderDetailUtil in detailUtils, which an OrderDetailAdapter lists with a footer
 * holding map and call buttons. The footer is attached only after a successful load, and its
 * buttons read the first entry of detailUtils.
 */
package com.evritec.kuai.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.OrderDetailAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.tool.OrderDetailUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends BaseActivity {
	private OrderDetailAdapter adapter;
	private ArrayList<OrderDetailUtil> detailUtils = new ArrayList<OrderDetailUtil>();
	private View foot;
	private JSONObject object;
	private String error;
	private Button backButton, mapButton, phoneButton;
	private AlertDialog.Builder builder;
	private String orderId;
	private int code;
	private Connection connection;
	private CustomProgressDialog progressDialog;
	private ListView detailList;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		findViewById();
	}

	@Override
	protected void findViewById() {
		// Inflated without a parent, so its buttons must be looked up through foot; it only
		// becomes visible once added to the list after a successful response.
		foot = getLayoutInflater().inflate(R.layout.order_process_foot, null);
		backButton = (Button) findViewById(R.id.order_detail_finish);
		mapButton = (Button) foot.findViewById(R.id.look_map_btn);
		phoneButton = (Button) foot.findViewById(R.id.make_phone);
		detailList = (ListView) findViewById(R.id.order_detail_list);

		backButton.setOnClickListener(clickListener);
		mapButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);

		// The caller must put orderId as a String extra; it is sent as a request parameter.
		orderId = getIntent().getExtras().getString("orderId");
		// Runs last so that the views and listeners exist before any response can arrive.
		info();
	}

	// 请求前的判断
	private void info() {
		connection = new Connection();
		// 判断是否连接到网络
		if (connection.isNetworkAvailable(OrderDetail.this)) {
			progressDialog = CustomProgressDialog.createDialog(OrderDetail.this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			getInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Shared by all three buttons and dispatched by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_detail_finish:
				finish();
				break;

			// 一键呼叫
			case R.id.make_phone:
				// Confirms first: the message shows the number, and the call starts only from the
				// positive button.
				builder = new AlertDialog.Builder(OrderDetail.this);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once rather than opening the dialer, using the
						// phone of the first entry.
						intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + detailUtils.get(0).getPhone()));
						startActivity(intent);
					}
				});
				builder.setMessage(detailUtils.get(0).getPhone());
				builder.create().show();

				break;
			case R.id.look_map_btn:
            	// Passes the first entry's data to LookMap; lat and lng come from the JSON fields
            	// "x" and "y".
            	intent =new Intent();
            	intent.putExtra("image", detailUtils.get(0).getImage());
            	intent.putExtra("name", detailUtils.get(0).getName());
            	intent.putExtra("jobId", detailUtils.get(0).getJobId());
            	intent.putExtra("lat", detailUtils.get(0).getLat());
            	intent.putExtra("lng", detailUtils.get(0).getLng());
            	intent.setClass(OrderDetail.this, LookMap.class);
            	startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	public void getInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.example/runOrderDetail?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", orderId);

		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// getString throws when a key is absent, so a response without "error" skips
					// straight to the catch and shows nothing.
					error = response.getString("error");
					code = response.getInt("code");
					// 网络访问请求成功
					if (code == 0) {
						JSONArray info = response.getJSONObject("data").getJSONArray("orderProceed");
						// With two entries, two items are added in array order; if a key is
						// missing from the second entry, the first stays in detailUtils but no
						// adapter is set.
						for (int i = 0; i < info.length(); i++) {
							object = (JSONObject) info.get(i);
							OrderDetailUtil util = new OrderDetailUtil();
							util.setName(object.getString("name"));
							util.setImage(object.getString("imgPath"));
							util.setJobId(object.getString("job_Id"));
							util.setPhone(object.getString("driverPhone"));
							util.setLat(object.getString("x"));
							util.setLng(object.getString("y"));
							util.setTask(object.getString("end_name"));
							util.setAddress(object.getString("start_name"));
							util.setRemark(object.getString("teshuText"));
							util.setAddTime(object.getString("otime"));
							util.setRobTime(object.getString("grab_time"));
							util.setUpTime(object.getString("up_time"));
							util.setOrderType(object.getString("orderType"));
							util.setPayType(object.getString("pay_type"));
							util.setTaskPrice(object.getString("paotui_price"));
							util.setBuyPrice(object.getString("buy_price"));
							util.setVoice(object.getString("voice"));
							util.setSale(object.getString("paotui_sale"));

							detailUtils.add(util);
						}

						// The footer is added before setAdapter, the order older ListView versions
						// require for footers.
						adapter = new OrderDetailAdapter(OrderDetail.this, detailUtils);
						detailList.addFooterView(foot);
						detailList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if (code == 2) {
						DisPlay("您的账号在其他设备登录,请重新登陆");
						clear("kuai");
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

			// Runs after both success and failure, so the dialog is dismissed either way.
			@Override
			public void onFinish() {
				// 当请求执行完毕后，关闭Dialog
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}
}
