/*
 * Shows the user's cancelled orders: onCreate binds the empty-state panel and the list, then
 * netWork checks connectivity and, when online, myOrder fetches the order list and feeds its
 * orderCancel array to an OrderCancelAdapter. The finished and in-progress order screens make the
 * same request and each reads a different array from the reply's data object. Within this screen,
 * the list is fetched once and nothing reloads it.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.OrderCancelAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderCancel extends BaseActivity {

	private Connection connection;
	private OrderCancelAdapter adapter;
	
	private int code;
	private String error;
	private JSONObject data;
	/**
	 * Static, so the last fetched array is shared by every instance of this screen until a later
	 * reply replaces it.
	 */
	private static JSONArray cancel = new JSONArray();
	
	private LinearLayout noLayout;
	private ListView cancelList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_cancel);
		findViewById();
		netWork();
	}

	@Override
	protected void findViewById() {
		noLayout = (LinearLayout) findViewById(R.id.no_cancel_order);
		cancelList = (ListView) findViewById(R.id.my_cancel_order);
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
		// These callbacks run after the request returns. A code of 0 means success, and any other
		// code shows the server's error text.
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						data = response.getJSONObject("data");
						cancel = data.getJSONArray("orderCancel");
						// The empty-state panel is only ever hidden here and never shown again, so
						// with no cancelled orders it keeps the visibility its layout gives it.
						if(cancel.length() != 0) {
							noLayout.setVisibility(View.GONE);
						}
						adapter = new OrderCancelAdapter(MyOrderCancel.this, cancel);
						cancelList.setAdapter(adapter);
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

	
}
