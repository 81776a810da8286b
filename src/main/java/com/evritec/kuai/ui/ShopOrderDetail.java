/*
 * Shows one shop order and lets the user cancel it. On creation it checks the network and requests
 * the order's progress records, and json() parses them into detailUtils. It then loads the goods
 * for the first record and binds them into the list through ShopAdapterAdapter. The cancel button
 * is visible only while the first record's status is "0". Cancelling asks for confirmation and
 * then sends a cancel request. All three requests share the code, error and progressDialog fields,
 * and each response overwrites them.
 */
package com.evritec.kuai.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.ShopAdapterAdapter;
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

public class ShopOrderDetail extends BaseActivity{
	
	private ListView orderList;
	
	private Connection connection;
	
	private CustomProgressDialog progressDialog;
	
	private ShopAdapterAdapter adapter;
	
	private int code;
	
	private String error;
	
	private JSONObject object;
	
	private JSONArray info;
	
	/**
	 * Holds the last record json() parsed; goodDetail hands it to the adapter, while the goods
	 * query itself uses the first record's good id.
	 */
	private OrderDetailUtil util;
	
	/**
	 * Filled in response order and never cleared, so each json() call appends to what earlier
	 * calls added.
	 */
	private ArrayList<OrderDetailUtil> detailUtils=new ArrayList<OrderDetailUtil>();
	
	private Button cancelButton;
	
	private AlertDialog.Builder builder;
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_order_cancel:
				// A new builder is made on each tap; only the positive button starts the cancel,
				// and the negative one just closes the dialog.
				builder=new AlertDialog.Builder(ShopOrderDetail.this);				
				
				builder.setNegativeButton("取消", null);
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						orderCancel();						
					}
					
				});				
				builder.setMessage("是否取消订单？");				
				
				builder.create().show();
				break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_order_detail);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		orderList=(ListView) findViewById(R.id.shop_order_list);
		cancelButton=(Button) findViewById(R.id.shop_order_cancel);
		cancelButton.setOnClickListener(clickListener);
		// Calling detail here starts loading as soon as onCreate has bound the views.
		detail();
	}
	
	public void shopDetailFinish(View view){
		finish();
	}
	
	/*
	 * 检查网络状态
	 */
	private void detail(){
		// Unlike good and orderCancel, this first load shows no progress dialog.
		connection=new Connection();
		if(connection.isNetworkAvailable(this)){
			orderDetail();
		}else{
			DisPlay("网络加载失败");
		}			
	}
	
	/*
	 * 获取商品详情
	 */
	private void good(){
		connection=new Connection();
		if(connection.isNetworkAvailable(this)){
			progressDialog=CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			goodDetail();
		}else{
			DisPlay("网络加载失败");
		}			
	}
	
	private void orderCancel() {
		connection=new Connection();
		if(connection.isNetworkAvailable(this)){
			progressDialog=CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			cancelOrder();
		}else{
			DisPlay("网络加载失败");
		}
	}

	/*
	 * 订单详情
	 */
	public void orderDetail(){
		
		// onFinish dismisses only a dialog shown before this request: the goods load started from
		// onSuccess shows its own, which the goods load dismisses
		final CustomProgressDialog dialog=progressDialog;
		
		AsyncHttpClient client=new AsyncHttpClient();
		
		String url="http://p.shop-service.example/runOrderDetail?";
		
		RequestParams params=new RequestParams();
		
		// The request carries the token from encode() and the order id and type that bundle()
		// reads.
		params.put("idtoken", encode());
		
		params.put("orderId", bundle("orderId"));
		
		params.put("inType", bundle("mark"));
		
		client.get(url, params,new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					
					error=response.getString("error");
					
					code=response.getInt("code");
					
					if(code==0){
						
						JSONObject data=response.getJSONObject("data");
						
						info=data.getJSONArray("orderProceed");
		        		
		        		json();
		        		
		        		// An empty orderProceed array hides the cancel button, shows the failure
		        		// message and skips the goods load, whose query needs element 0.
		        		if(detailUtils.size()==0){
		        			cancelButton.setVisibility(View.GONE);
		        			DisPlay("网络加载失败");
		        			return;
		        		}
		        		
		        		// good() only starts an asynchronous request, so the visibility set below
		        		// takes effect before the goods arrive.
		        		good();
		        		
		        		// Only status "0" on the first record allows cancelling; any other value
		        		// hides the button.
		        		if(detailUtils.get(0).getStatus().equals("0")){
		        			
		        			cancelButton.setVisibility(View.VISIBLE);
		        		}else{
		        			cancelButton.setVisibility(View.GONE);
		        		}
		        		
	
					}else{
						DisPlay(error);
					}
					
				} catch (JSONException e) {
					// Parse errors are only logged; onFinish still runs and dismisses the dialog.
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}
			
			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
				}
				super.onFinish();
			}
		});
	}
	
	/*
	 * 商品详情
	 */
	public void goodDetail(){
		
		AsyncHttpClient client=new AsyncHttpClient();
		
		String url="http://p.shop-service.example/getGood_detail?";
		
		RequestParams params=new RequestParams();
		
		// Only the first record's good_id is sent, under the key "list".
		params.put("list", detailUtils.get(0).getGoodId());
		
		client.get(url, params,new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					
					error=response.getString("error");
					
					code=response.getInt("code");
					
					if(code==0){
						
						JSONArray array=response.getJSONArray("data");
						
						// The adapter gets this activity, the last parsed record and the raw goods
						// array.
						adapter=new ShopAdapterAdapter(ShopOrderDetail.this, util,array);
						
						adapter.notifyDataSetChanged();
						
						orderList.setAdapter(adapter);		        										
					}else{
						DisPlay(error);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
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
	
	/*
	 * 订单取消
	 */
	public void cancelOrder(){
		
		AsyncHttpClient client=new AsyncHttpClient();
		
		String url="http://p.shop-service.example/orderCancel?";
		
		RequestParams params=new RequestParams();
		
		params.put("idtoken", encode());
		
		params.put("orderId", bundle("orderId"));
		
		params.put("remark", "客户自主取消");
		
		client.get(url, params,new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					
					error=response.getString("error");
					
					code=response.getInt("code");
					
					if(code==0){
						
						// On success this screen closes, and so does MyOrder's static activity
						// when it is set, before the confirmation message is shown.
						ShopOrderDetail.this.finish();
						if (MyOrder.orderActivity != null) {
							MyOrder.orderActivity.finish();
						}
						DisPlay("订单已取消");
	
					}else if(code==1){
						DisPlay("订单已被接,正在选取最优跑腿员中");
					}else{
						DisPlay(error);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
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
	
	/**
	 * JSON数据解析
	 */
	private void json(){
		// Each element must be a JSONObject with all 25 keys below; getString throws for a missing
		// key, so that record is skipped and the loop goes on with the next.
		for(int i=0; i<info.length(); i++){
			try {
				object=(JSONObject) info.get(i);
				util=new OrderDetailUtil();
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
				util.setStatus(object.getString("status"));	
				util.setGoodId(object.getString("good_id"));
				util.setUserPhone(object.getString("hphone"));
				util.setUserAdd(object.getString("peisong_add"));
				util.setTotalPrice(object.getString("money"));
				util.setUserName(object.getString("shouhuoName"));
				util.setGoodNum(object.getString("goods_num"));
				// Only records whose keys all parsed are added.
				detailUtils.add(util);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}

}
