/*
 * Confirms a shop order: cart lines, goods total and a default delivery fee arrive through the
 * intent, the user picks an address from ManageAddActivity, and orderSubmit sends the lines,
 * address, fee and total. Picking an address also replaces the delivery fee, and setTotal computes
 * the sum for both the screen and the request in the same way. A successful submit opens
 * ShopOrderDetail with the new order id and closes this screen.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.DetailsAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单: 购物车的商品和金额, 选择收货地址后提交
 */
public class SureOrder extends BaseActivity {
	private Button backButton, submitButton;
	private TextView addressText, deliveryText, totalText;
	private ListView goodsList;
	private DetailsAdapter adapter;
	/**
	 * Cart lines from the caller; orderSubmit reads the shopId, shopNums and shopPrice keys from
	 * each map.
	 */
	private ArrayList<Map<String, String>> mapInfo;
	private CustomProgressDialog progressDialog = null;
	/**
	 * name, phone and address stay null until an address is picked; send starts as the caller's
	 * delivery fee and is replaced by the fee of the picked address.
	 */
	private String name, phone, address, send;
	private double goodsTotal;
	private int code;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sure_order);
		mapInfo = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("mapInfo");
		// 购物车金额的文字为 "￥11.0"
		goodsTotal = Double.parseDouble(bundle("total").substring(1));
		// This fee must parse as a number, because setTotal runs from findViewById right after.
		send = bundle("delivery");
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.sure_order_back);
		submitButton = (Button) findViewById(R.id.sure_order_submit);
		addressText = (TextView) findViewById(R.id.sure_order_address);
		deliveryText = (TextView) findViewById(R.id.sure_order_delivery);
		totalText = (TextView) findViewById(R.id.sure_order_total);
		goodsList = (ListView) findViewById(R.id.sure_order_list);
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		addressText.setOnClickListener(clickListener);
		adapter = new DetailsAdapter(this, mapInfo);
		goodsList.setAdapter(adapter);
		addressText.setText("请选择收货地址");
		setTotal();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sure_order_back:
				finish();
				break;
			case R.id.sure_order_address:
				Intent intent = new Intent();
				intent.setClass(SureOrder.this, ManageAddActivity.class);
				intent.putExtra("shopId", bundle("shopId"));
				intent.putExtra("x", bundle("x"));
				intent.putExtra("y", bundle("y"));
				// onActivityResult does not check the request code, so any result that carries an
				// address is taken as the reply to this request.
				startActivityForResult(intent, 0);
				break;
			case R.id.sure_order_submit:
				// Submission is blocked until onActivityResult has stored an address, the same
				// step that sets name, phone and send.
				if (address == null) {
					DisPlay("请选择收货地址");
				} else {
					submit();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 地址列表选中一项时返回 0 并带回收货人、电话、地址和配送费
		if (resultCode == 0 && data != null && data.getStringExtra("address") != null) {
			// A result without an address, such as backing out with no data, leaves the earlier
			// choice and fee untouched.
			name = data.getStringExtra("name");
			phone = data.getStringExtra("phone");
			address = data.getStringExtra("address");
			send = data.getStringExtra("send");
			addressText.setText(name + "  " + phone + "\n" + address);
			setTotal();
		}
	}

	/**
	 * 合计为商品金额加配送费, 计到分
	 */
	private double setTotal() {
		// Rounds to cents: goods 11.0 plus a fee of 3.5 gives round(1450) / 100.0 = 14.5, shown as
		// "合计:￥14.5"; a non-numeric fee throws NumberFormatException.
		double total = Math.round((goodsTotal + Double.parseDouble(send)) * 100) / 100.0;
		deliveryText.setText("配送费:" + send + "元");
		totalText.setText("合计:￥" + total);
		return total;
	}

	private void submit() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在提交订单");
			progressDialog.show();
			orderSubmit();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void orderSubmit() {
		JSONArray goods = new JSONArray();
		try {
			// Each cart line becomes an {id, num, price} object whose values are copied as text
			// from its map.
			for (int i = 0; i < mapInfo.size(); i++) {
				JSONObject good = new JSONObject();
				good.put("id", mapInfo.get(i).get("shopId"));
				good.put("num", mapInfo.get(i).get("shopNums"));
				good.put("price", mapInfo.get(i).get("shopPrice"));
				goods.put(good);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.shop-service.example/orderSubmit?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("shopId", bundle("shopId"));
		params.put("goods", goods.toString());
		params.put("userName", name);
		params.put("userPhone", phone);
		params.put("detailRegion", address);
		params.put("peisongfei", send);
		// The total is recomputed from the current goods total and fee, which also refreshes both
		// labels on screen.
		params.put("total", String.valueOf(setTotal()));
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						Intent intent = new Intent();
						intent.setClass(SureOrder.this, ShopOrderDetail.class);
						// The new id is passed on with mark "1", and finishing means back from the
						// detail screen does not return to this form.
						intent.putExtra("orderId", response.getJSONObject("data").getString("orderId"));
						intent.putExtra("mark", "1");	// 1: 商店订单
						startActivity(intent);
						finish();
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
