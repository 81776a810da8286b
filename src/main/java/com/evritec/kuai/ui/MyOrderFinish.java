/*
 * Shows the user's finished orders and lets one be picked for rating. findViewById wires the row
 * click and registers a receiver; netWork checks connectivity; myOrder fetches the order list and
 * binds its orderEnd array to an OrderFinishAdapter. Clicking a row stores that order in the
 * static info field and opens DriverGrade. The receiver calls netWork again when it gets a
 * com.evritec.kuai broadcast whose broadcast extra is finish. That is the value MyOrderProcess
 * passes to its broadcast helper after each refresh, so this list refreshes along with the
 * in-progress one.
 */
package com.evritec.kuai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.OrderFinishAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFinish extends BaseActivity {

	private Connection connection;
	private OrderFinishAdapter adapter;
	private Intent intent;
	
	private int code;
	private String error;
	/**
	 * Replaced wholesale by each successful reply, together with a new adapter built from it. Row
	 * positions therefore index the array that the current adapter shows.
	 */
	private JSONArray end = new JSONArray();
	/**
	 * Public and static so the next screen can read the chosen order without it being passed in
	 * the intent.
	 */
	public static JSONObject info = new JSONObject();
	
	private LinearLayout noLayout;
	private ListView orderList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_finish);
		findViewById();
		netWork();
	}

	@Override
	protected void findViewById() {
		noLayout = (LinearLayout) findViewById(R.id.no_finish_order);
		orderList = (ListView) findViewById(R.id.finish_list);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The clicked position matches an index in end because the adapter was built
					// from this same array.
					info = (JSONObject) end.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent = new Intent();
				intent.setClass(MyOrderFinish.this, DriverGrade.class);
				startActivity(intent);
			}
			
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evritec.kuai");
		// Registered during view setup, so reloads triggered by the broadcast can arrive from
		// onCreate onward and run this activity's netWork.
		registerReceiver(new MyBroadcastReciver(), filter);
	}
	
	public void netWork() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			myOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	public void myOrder() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.service.example/testOrderList?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						end = response.getJSONObject("data").getJSONArray("orderEnd");
						// As on the cancelled screen, the empty-state panel is only hidden, never
						// re-shown, by this code.
						if(end.length() != 0) {
							noLayout.setVisibility(View.GONE);
						}
						adapter = new OrderFinishAdapter(MyOrderFinish.this, end);
						orderList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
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
				super.onFinish();
			}
		});
	}
	
	//广播接收组件
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//判断接收到的是否是我们指定的广播
			if(intent.getAction().equals("com.evritec.kuai"))
			{
				// Only the extra value finish triggers a reload. Other broadcasts with the same
				// action are ignored.
				if(intent.getStringExtra("broadcast").equals("finish"))
				{
					netWork();
				}
			}
		}
	}
}
