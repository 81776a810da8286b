package com.evritec.kuai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.SearchAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.custom.ClearEditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	private ClearEditText searchText;
	private ListView searchList;
	private SearchAdapter adapter;
	private JSONArray array;
	private JSONObject data;
	private String query, address;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> adds = new ArrayList<String>();
	private Button sureButton;
	private Intent intent;

	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		address = getIntent().getExtras().getString("address");

		findViewById();

	}

	@Override
	protected void findViewById() {
		searchText = (ClearEditText) findViewById(R.id.search_input);
		searchList = (ListView) findViewById(R.id.search_list);
		sureButton = (Button) findViewById(R.id.sure_button);
		
		sureButton.setOnClickListener(clickListener);

		if(!address.equals("请选择出发地点")) {
			searchText.setText(address);
		}
		
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				names.clear();
				adds.clear();
				netWork();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent();
				intent.putExtra("start", names.get(position));
				setResult(0, intent);
				finish();
			}
		});

	}
	

	@Override
	public void onBackPressed() {
		intent = new Intent();
		setResult(3, intent);
		finish();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sure_button:
				intent = new Intent();
				setResult(3, intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			Thread searchThread = new Thread(new searchThread());
			searchThread.start();
		} else {
			this.DisPlay("网络加载失败");
		}
	}

	class searchThread implements Runnable {

		@Override
		public void run() {
			query = searchText.getText().toString();

			String encodedQuery;
			try {
				encodedQuery = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedQuery = query;
			}

			String serverURL = "http://api.map.baidu.com/place/v2/search?ak=YOUR_BAIDU_AK&output=json&query="
					+ encodedQuery + "&page_size=30&page_num=0&scope=1&region=大连";
			HttpGet httpGet = new HttpGet(serverURL);

			HttpResponse httpResponse = null;
			try {
				httpResponse = new DefaultHttpClient().execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				try {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Message message = searchHandler.obtainMessage();

					JSONObject object = new JSONObject(result);

					status = object.getInt("status");

					if (status == 0) {
						array = object.getJSONArray("results");

						for (int i = 0; i < array.length(); i++) {

							data = new JSONObject();
							data = (JSONObject) array.get(i);
							names.add(data.getString("name"));
							adds.add(data.getString("address"));
						}

						System.out.println(names.size());

						message.what = 0;
						searchHandler.sendMessage(message);
						
					} else {
						message.what = 1;
						searchHandler.sendMessage(message);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter = new SearchAdapter(SearchActivity.this, names, adds); 
				searchList.setAdapter(adapter);
				break;

			default:
				break;
			}

		}
	};
}
