/*
 * Shows stores near the user's saved location and opens a store screen when one is tapped. The
 * location comes from the comma-separated preference "address" under "kuaitime", read as
 * longitude, latitude, city code and a fourth field passed on as position. A list load starts
 * during view setup, on each pull-to-refresh through myHandler, and on each "com.evritec.location"
 * broadcast. Each load checks the network, shows a single progress dialog and replaces nearbyUtils
 * from the response. The back key needs two presses within two seconds to end the process.
 */
package com.evritec.kuai.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.NearbyAdapter;
import com.evritec.kuai.adapter.NoShopAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.custom.RefreshableView;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.tool.NearbyUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyShops extends BaseActivity {
	private JSONObject info;
	private String error, lat, lng, city;
	private int code;
	private Intent intent;
	private Connection connection;
	/**
	 * Serves the list and the click handler, which indexes it by row position; it is cleared
	 * before each rebuild so that reloads do not stack.
	 */
	private ArrayList<NearbyUtil> nearbyUtils = new ArrayList<NearbyUtil>();
	private NearbyUtil nearbyUtil;
	private NearbyAdapter nearbyAdapter;
	private ListView listView;
	private CustomProgressDialog progressDialog = null;
	private NoShopAdapter noAdapter;
	/**
	 * Its pull-to-refresh header is closed in getInfo's onFinish.
	 */
	RefreshableView refreshableView;
	private MyBroadcastReciver receiver = new MyBroadcastReciver();
	/**
	 * Static, so the double-press exit state is shared across instances of this activity; task
	 * resets both flags together.
	 */
	private static Boolean isExit = false; // 用于判断是否退出程序
	private static Boolean hasTask = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_list);
		findViewById(); // 初始化组件
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in findViewById, which onCreate calls.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void findViewById() {
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		listView = (ListView) findViewById(R.id.nearby_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						intent = new Intent();
						intent.setClass(NearbyShops.this, Shop.class);
						intent.putExtra("address", preferences("kuaitime", "address"));
						// Takes index 3 of the saved address string, so "lng,lat,city,p" gives
						// "p"; a string with fewer than four parts throws here.
						intent.putExtra("position", preferences("kuaitime", "address").split(",")[3]);
						intent.putExtra("store_open", nearbyUtils.get(position).getOpen());
						intent.putExtra("id", nearbyUtils.get(position).getId());
						startActivity(intent);
					}
				});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evritec.location");
		registerReceiver(receiver, intentFilter);
		// The first load runs during setup, before the refresh listener is attached.
		getStore();
		refresh();
	}

	private void refresh() {
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Posts message 1 to myHandler rather than calling getStore directly, so the load
				// runs on the thread that created the handler, which is the one that built this
				// activity.
				Message message = myHandler.obtainMessage();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		}, 1000);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is the pull-to-refresh signal; other values are ignored.
			case 1:
				getStore();
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 获取店铺列表信息
	private void getStore() {
		connection = new Connection();
		if (connection.isNetworkAvailable(NearbyShops.this)) {
			/** 避免重复加载显示框 */
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(NearbyShops.this);
				progressDialog.setMessage("正在加载中");
				progressDialog.show();
			}
			getInfo();
		} else {
			DisPlay("网络加载失败"); // 网络不可用的情况
		}
	}

	/** 获取附近店铺信息 */
	public void getInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api1.shop.example/newPort/user_rim_market.php?";
		RequestParams params = new RequestParams();
		// Splits the saved string on each call: part 1 is sent as user_lat, part 0 as user_lng and
		// part 2 as cityCode.
		params.put("user_lat", preferences("kuaitime", "address").split(",")[1]);
		params.put("user_lng", preferences("kuaitime", "address").split(",")[0]);
		params.put("cityCode", preferences("kuaitime", "address").split(",")[2]);
		// The remaining query values are fixed: seek "0", juli_m "3000m" and limitNum "10".
		params.put("seek", "0");
		params.put("juli_m", "3000m");
		params.put("limitNum", "10");
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// A non-zero code shows the server's error and keeps the previous list.
					if (code == 0) {
						// 获取JSON数组的方法
						JSONArray array = response.getJSONArray("data");
						if (array.length() != 0) {
							nearbyUtils.clear();
							// 循环获取里面的参数值
							for (int i = 0; i < array.length(); i++) {
								nearbyUtil = new NearbyUtil();
								info = array.getJSONObject(i);
								nearbyUtil.setName(info.getString("store_name"));
								nearbyUtil.setImages(info.getString("store_img"));
								nearbyUtil.setLocation(info.getString("store_location"));
								nearbyUtil.setDistance(info.getString("distance"));
								nearbyUtil.setSend(info.getString("store_qs"));
								nearbyUtil.setId(info.getString("market_id"));
								nearbyUtil.setOpen(info.getString("open"));
								nearbyUtils.add(nearbyUtil);
							}
							// 传递变量给adapter
							nearbyAdapter = new NearbyAdapter(NearbyShops.this, nearbyUtils);
							// 刷新适配器
							nearbyAdapter.notifyDataSetChanged();
							// 把adapter放到listView里面
							listView.setAdapter(nearbyAdapter);
						} else {
							// An empty array also clears nearbyUtils and installs NoShopAdapter,
							// so no stale store list remains.
							nearbyUtils.clear();
							noAdapter = new NoShopAdapter(NearbyShops.this);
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

			// 请求结束之后执行
			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Resetting the field to null lets the next getStore show a new dialog.
					// finishRefreshing then closes the pull header on success and on failure
					// alike.
					progressDialog = null;
				}
				refreshableView.finishRefreshing();
				super.onFinish();
			}
		});
	}

	// 定位服务传递定位地址
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.evritec.location")) {
				String address = intent.getStringExtra("broadcast");
				// Reads the broadcast string in the same part order as the saved one, then
				// reloads. getInfo itself still reads the saved preference string.
				lat = address.split(",")[1];
				lng = address.split(",")[0];
				city = address.split(",")[2];
				getStore();
			}
		}
	}

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press arms the exit and, if no reset is pending, schedules one 2000 ms
			// later that clears both flags. A second press before then finishes and calls
			// System.exit(0).
			if (!isExit) {
				isExit = true; // 准备退出
				DisPlay("再按一次退出程序");
				if (!hasTask) {
					hasTask = true;
					tExit.schedule(new TimerTask() { // a new reset task each time: a TimerTask runs only once
						@Override
						public void run() {
							task.run();
						}
					}, 2000);
				}
			} else {
				finish();
				System.exit(0);
			}
		}
		// Returning true consumes the back key so the default handling does not close the screen;
		// other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * One Timer per activity instance, used for the delayed exit reset.
	 */
	Timer tExit = new Timer();
}
