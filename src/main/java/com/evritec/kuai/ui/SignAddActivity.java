/*
 * Edits or deletes a saved consignee address. The name, phone, address, id and coordinates come
 * from bundle(), and the address is split on "|" into a main part and a house part. Tapping the
 * address opens LocationSelect, and its result replaces the address and coordinates. Saving checks
 * that name, phone and address are not blank, then sends an update; deleting sends only the id.
 * Both requests set result 1 and finish when the code is 0, while back sets result 5.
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

public class SignAddActivity extends BaseActivity{
	
	private String id;
	
	private EditText nameText;
	
	private EditText phoneText;
	
	private TextView fullText;
	
	private EditText houseText;
	
	private Button backButton;
	
	private Button delButton;
	
	private Button modButton;
	
	private String name;
	
	private String phone;
	
	private String address;
	
	/**
	 * Coordinates start from bundle() and are replaced by the lat and lng returned from the
	 * location picker; modifyAdd sends them.
	 */
	private String x,y;
	
	/**
	 * consignee, call, full and house are captured from the inputs on each save tap and read later
	 * by modifyAdd.
	 */
	private String consignee;
	
	private String call;
	
	private String full,house;
	
	private Intent intent;
	
	private Connection connection;
	
	private CustomProgressDialog progressDialog=null;
	
	private int code;
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.consignee_back:
				// Result 5 marks leaving without changes, distinct from the 1 set after a
				// successful save or delete.
				setResult(5);
				finish();
				break;
			case R.id.enter_full_text:
				intent=new Intent(SignAddActivity.this, LocationSelect.class);
				// onActivityResult handles this without checking the request code.
				startActivityForResult(intent, 0);				
				break;
			case R.id.delete_btn:
				delete();
				break;
				
			case R.id.modify_btn:
				consignee=nameText.getText().toString();
				call=phoneText.getText().toString();
				full=fullText.getText().toString();
				house=houseText.getText().toString();
				// Fields are checked in order and only the first blank one is reported; the house
				// field may be empty.
				if(consignee.trim().equals("")){
					DisPlay("收货人不能为空");
				}else if(call.trim().equals("")){
					DisPlay("电话不能为空");
				}else if(full.trim().equals("")){
					DisPlay("详细地址不能为空");
				}else{
					modify();
				}								
				break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_address);
		findViewById();
	}
	
	@Override
	protected void findViewById() {
		nameText=(EditText) findViewById(R.id.enter_name_text);
		phoneText=(EditText) findViewById(R.id.enter_phone_text);
		fullText=(TextView) findViewById(R.id.enter_full_text);
		houseText=(EditText) findViewById(R.id.house_text);
		backButton=(Button) findViewById(R.id.consignee_back);
		delButton=(Button) findViewById(R.id.delete_btn);
		modButton=(Button) findViewById(R.id.modify_btn);
		fullText.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		delButton.setOnClickListener(clickListener);
		modButton.setOnClickListener(clickListener);
		name=bundle("name");
		phone=bundle("phone");
		address=bundle("address");
		id=bundle("id");
		x=bundle("x");
		y=bundle("y");
		nameText.setText(name);
		phoneText.setText(phone);
		// Reverses the format modifyAdd sends. split takes a regex, hence the escaped pipe. For
		// example, "Road 8 | Room 2" gives "Road 8 " and " Room 2", which trim to the two fields.
		// "Road 8|" gives length 1 because trailing empties are dropped, and "a|b|c" gives 3; in
		// both cases only the first part is shown.
		if(address.contains("|")){
			if(address.split("\\|").length==2){
				fullText.setText(address.split("\\|")[0].trim());
				houseText.setText(address.split("\\|")[1].trim());
			}else{
				fullText.setText(address.split("\\|")[0].trim());
			}			
		}else{
			fullText.setText(address);
		}				
	}
	
	private void modify(){
		connection=new Connection();
		if(connection.isNetworkAvailable(this)){
			progressDialog=CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			modifyAdd();
		}else{
			DisPlay("网络加载失败");
		}	
	}
	
	private void delete(){
		connection=new Connection();
		if(connection.isNetworkAvailable(this)){
			progressDialog=CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			deleteAdd();
		}else{
			DisPlay("网络加载失败");
		}	
	}
	
	/**
	 * 修改收货人信息
	 */
	public void modifyAdd(){
		
		AsyncHttpClient client=new AsyncHttpClient();
		
		String url="http://p.shop-service.example/locationUpdate?";
		
		RequestParams params=new RequestParams();
		
		params.put("idtoken", encode());
		
		params.put("id", id);
		
		params.put("x", x);
		
		params.put("y", y);
		
		params.put("userName", consignee);
		
		params.put("userPhone", call);
		
		// Joined with " | " so the split in findViewById can recover both parts; an empty house
		// still leaves the separator.
		params.put("detailRegion", full+" | "+house);
		
		client.get(url, params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					code=response.getInt("code");
					if(code==0){
						// Result 1 tells the caller that the address changed.
						setResult(1);
						finish();
					}else{
						DisPlay(response.getString("error"));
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
	 * 删除收货人信息
	 */
	public void deleteAdd(){
		
		AsyncHttpClient client=new AsyncHttpClient();
		
		String url="http://p.shop-service.example/locationDelete?";
		
		RequestParams params=new RequestParams();
		
		params.put("idtoken", encode());
		
		params.put("id", id);
		
		client.get(url, params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					code=response.getInt("code");
					if(code==0){
						setResult(1);
						finish();
					}else{
						DisPlay(response.getString("error"));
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 is handled; the address, lat and lng extras replace the address text
		// and coordinates, and the house field is left unchanged.
		if(resultCode == 0){
			address=data.getExtras().getString("address");
			x=data.getExtras().getString("lat");
			y=data.getExtras().getString("lng");
			fullText.setText(address);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before finishing so the caller receives 5; super.onBackPressed still
		// runs afterwards.
		setResult(5);
		finish();
		super.onBackPressed();
	}

}
