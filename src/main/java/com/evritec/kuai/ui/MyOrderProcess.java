/*
 * Shows the user's in-progress orders and keeps them fresh. netWork checks connectivity, myOrder
 * fetches the order list, data turns its orderProceed array into ProcessOrder objects, and a new
 * OrderProcessAdapter is bound to the list. While any order is in progress, a static Timer fires
 * MyTask every ten seconds. MyTask posts message 1 to dataHandler, which calls netWork on the main
 * thread. Each successful refresh also broadcasts finish so the finished-orders screen reloads,
 * and click routes a tapped row to payment or details based on that order's fields.
 */
package com.evritec.kuai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.OrderProcessAdapter;
import com.evritec.kuai.application.ExitApplication;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.tool.ProcessOrder;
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

public class MyOrderProcess extends BaseActivity {

	private Connection connection;
	private OrderProcessAdapter adapter;
	private Intent intent = new Intent();
	
	private int code;
	private String error;
	private JSONObject object;
	private JSONObject data;
	/**
	 * Static, so it is shared by all instances. Each successful reply replaces it, and data reads
	 * it.
	 */
	private static JSONArray process = new JSONArray();
	/**
	 * Rebuilt from process on every successful reply. It is cleared first so that periodic
	 * refreshes do not append the same orders again.
	 */
	private ArrayList<ProcessOrder> orders = new ArrayList<ProcessOrder>();
	
	private LinearLayout noLayout;
	private ListView orderList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_process);
		findViewById();
		netWork();
	}

	@Override
	protected void findViewById() {
		noLayout = (LinearLayout) findViewById(R.id.no_process_order);
		orderList = (ListView) findViewById(R.id.process_order);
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
						data = response.getJSONObject("data");
						process = data.getJSONArray("orderProceed");
						orders.clear();
						data();
						// Sent on every successful refresh, whether or not anything changed, so
						// the finished-orders receiver reloads in step with this screen.
						sendBroadcast("finish");
						if(process.length() != 0) {
							noLayout.setVisibility(View.GONE);
							// At most one timer runs, because it stays non-null until stopTimer,
							// and none is started once the activity is finishing. Its first tick
							// comes after 1000 ms, then one every 10000 ms.
							if(timer == null && !isFinishing())
							{
								timer = new Timer();
								timer.schedule(new MyTask(), 1000, 10000);
							}
						} else {
							noLayout.setVisibility(View.VISIBLE);
							// With no in-progress orders left, polling stops. A later successful
							// reply that has orders would start a new timer.
							stopTimer();
						}
						adapter = new OrderProcessAdapter(MyOrderProcess.this, orders);
						orderList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// The listener is reattached after each refresh and reads orders at click
						// time, so it sees the latest list.
						click();
					} else if(code == 2) {
						DisPlay("您的账号在其他设备登录,请重新登陆");
						clear("kuai");
						ExitApplication.getInstance().exit();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because timer is static, cancelling it here also stops the polling shared with any other
		// instance of this screen.
		stopTimer();
	}

	private void stopTimer() {
		if(timer != null) {
			timer.cancel();
			// purge drops cancelled tasks from the timer's queue, and nulling the field lets the
			// next non-empty reply start a fresh timer.
			timer.purge();
			timer = null;
		}
	}

	private void click() {
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id,
					long position) {
				// The int argument is the row position used to index orders. A first order
				// (is_shoudan 1) goes to PayOrder if paotui_price is above 1000 or buy_price is
				// above 0, and otherwise goes to details. For example, 1500 and 0 pays, while 800
				// and 0 shows details. A JSON null in either field reads back through getString as
				// the text null and leads to details.
				if(orders.get(id).getFirst().equals("1")) {
					if(orders.get(id).getTotalPrice().equals("null") || orders.get(id).getBuyPrice().equals("null")) {
						// intent is a reused field, so each click overwrites its orderId extra
						// before the next screen starts.
						intent.putExtra("orderId", orders.get(id).getOrderId());
						intent.setClass(MyOrderProcess.this, OrderDetail.class);
						startActivity(intent);
					} else {
						if(Integer.parseInt(orders.get(id).getTotalPrice()) > 1000 || Integer.parseInt(orders.get(id).getBuyPrice()) > 0) {
							intent.putExtra("orderId", orders.get(id).getOrderId());
							intent.setClass(MyOrderProcess.this, PayOrder.class);
							startActivity(intent);
						} else {
							intent.putExtra("orderId", orders.get(id).getOrderId());
							intent.setClass(MyOrderProcess.this, OrderDetail.class);
							startActivity(intent);
						}
					}
				} else if(orders.get(id).getPayType().equals("1")) {
					if(orders.get(id).getTradeNum().equals("null") && orders.get(id).getOnline().equals("0")) {
						intent.putExtra("orderId", orders.get(id).getOrderId());
						intent.setClass(MyOrderProcess.this, PayOrder.class);
						startActivity(intent);
					} else {
						intent.putExtra("orderId", orders.get(id).getOrderId());
						intent.setClass(MyOrderProcess.this, OrderDetail.class);
						startActivity(intent);
					}
				} else {
					intent.putExtra("orderId", orders.get(id).getOrderId());
					intent.setClass(MyOrderProcess.this, OrderDetail.class);
					startActivity(intent);
				}
			}
		});
	}

	private void data() {
		for (int i = 0; i < process.length(); i++) {
			try {
				object = (JSONObject) process.get(i);
				// The driver's fields sit in a nested object under key "0", while the order's
				// fields are on the outer object. A missing key throws, and the catch skips only
				// that order, so the rest still load.
				JSONObject info  = object.getJSONObject("0");
				ProcessOrder order = new ProcessOrder();
				order.setName(info.getString("name"));
				order.setImage(info.getString("imgPath"));
				order.setNum(info.getString("job_Id"));
				order.setGrade(info.getString("zongfen"));
				order.setCount(info.getString("pingfen_count"));
				order.setPhone(info.getString("phone"));
				order.setTask(object.getString("end_name"));
				order.setTime(object.getString("otime"));
				order.setFirst(object.getString("is_shoudan"));
				order.setTradeNum(object.getString("trade_no"));
				order.setVoice(object.getString("voice"));
				order.setStatus(object.getString("status"));
				order.setOnline(object.getString("is_online_int"));
				order.setPayType(object.getString("pay_type"));
				order.setOrderType(object.getString("orderType"));
				order.setOrderId(object.getString("oid"));
				order.setTotalPrice(object.getString("paotui_price"));
				order.setBuyPrice(object.getString("buy_price"));
				orders.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	  /**
	   * Static, so one polling timer is shared across instances of this screen.
	   */
	  static Timer timer = null;  
	  @SuppressLint("HandlerLeak")  
	  Handler dataHandler = new Handler()//消息处理  
	  {  
	    @Override  
	    public void handleMessage(Message msg)  
	    {  
	    	if(msg.what == 1) {
    			netWork();
	        }  
	      super.handleMessage(msg);  
	    }  	    
	  }; 
	  
	  class MyTask extends TimerTask{  

		    @Override  
	        public void run() {  
	            //发送消息，通知handler更新UI  

	            Message message=dataHandler.obtainMessage();  
	            // 1 is the only message code handleMessage acts on.
	            message.what=1;  
	            dataHandler.sendMessage(message);  
	        }
	  }
}
