/*
 * Lets the user search places by name and returns the chosen name to the calling screen. Each text
 * change clears the list and starts a background thread. The thread queries a place-search web
 * service and fills lists of its own, then posts itself to searchHandler on the main thread. The
 * handler shows the results only if their query still equals the current text, so answers from
 * earlier keystrokes are dropped. Picking an item returns result 0 with a "start" extra; back and
 * the sure button return 3 with no data.
 */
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
import org.apache.http.HttpStatus;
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
	private String address;
	/**
	 * These are the lists the adapter shows; a matching search replaces them with its own thread's
	 * lists.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> adds = new ArrayList<String>();
	private Button sureButton;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		// The caller must pass an "address" extra; without extras this call fails before the
		// screen is built.
		address = getIntent().getExtras().getString("address");

		findViewById();

	}

	@Override
	protected void findViewById() {
		searchText = (ClearEditText) findViewById(R.id.search_input);
		searchList = (ListView) findViewById(R.id.search_list);
		sureButton = (Button) findViewById(R.id.sure_button);
		
		sureButton.setOnClickListener(clickListener);

		// The prompt text is not copied into the search box. setText runs before the watcher is
		// added, so a prefilled address starts no search until it is edited.
		if(!address.equals("请选择出发地点")) {
			searchText.setText(address);
		}
		
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter holds these same lists, so clearing them and notifying empties the
				// visible list at once.
				names.clear();
				adds.clear();
				if (adapter != null) {// 列表随之清空
					adapter.notifyDataSetChanged();
				}
				// Every change starts a new thread and none is cancelled; the query check in
				// searchHandler keeps only the answer for the current text.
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
				// position indexes names, which is the list the adapter is currently showing.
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

	/**
	 * Connectivity is checked on the main thread, so the failure message shows at once and no
	 * thread starts.
	 */
	public void netWork() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			Thread searchThread = new Thread(new searchThread());
			searchThread.start();
		} else {
			this.DisPlay("网络加载失败");
		}
	}

	/**
	 * Each run keeps its own query and result lists, so threads running at the same time never
	 * write the lists on screen.
	 */
	class searchThread implements Runnable {
		private String query;// 本次搜索的词和结果，只由本线程填写
		private ArrayList<String> names = new ArrayList<String>();
		private ArrayList<String> adds = new ArrayList<String>();

		@Override
		public void run() {
			// The text is captured when the thread runs; the handler later compares it with the
			// box's contents.
			query = searchText.getText().toString();

			String encodedQuery;
			try {
				encodedQuery = URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedQuery = query;
			}

			// Only the first page of up to 30 results is requested, within a fixed region.
			String serverURL = "http://api.map.baidu.com/place/v2/search?ak=YOUR_BAIDU_AK&output=json&query="
					+ encodedQuery + "&page_size=30&page_num=0&scope=1&region=大连";
			HttpGet httpGet = new HttpGet(serverURL);

			HttpResponse httpResponse = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				httpResponse = client.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A null response means execute threw; that case and any non-200 status both report
			// failure with message 2.
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					Message message = searchHandler.obtainMessage();

					JSONObject object = new JSONObject(result);

					int status = object.getInt("status");

					// A non-zero status sends what 1, which the handler has no case for, so the
					// list stays empty and no message is shown.
					if (status == 0) {
						JSONArray array = object.getJSONArray("results");

						for (int i = 0; i < array.length(); i++) {

							JSONObject data = (JSONObject) array.get(i);
							names.add(data.getString("name"));
							adds.add(data.getString("address"));
						}

						System.out.println(names.size());

						message.what = 0;
						// The handler reads this runnable's query and lists.
						message.obj = this;
						searchHandler.sendMessage(message);
						
					} else {
						message.what = 1;
						searchHandler.sendMessage(message);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					searchHandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
					searchHandler.sendEmptyMessage(2);
				}
			} else {
				searchHandler.sendEmptyMessage(2);
			}
			// Every exception above is caught, so the connection manager is shut down on each
			// path.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch the list.
	 */
	@SuppressLint("HandlerLeak")
	Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Typing "ab" then "abc" starts two threads; if the "ab" answer arrives last, its
				// query no longer matches "abc" and it is ignored.
				searchThread found = (searchThread) msg.obj;
				if (found.query.equals(searchText.getText().toString())) {// 只显示当前搜索词的结果
					names = found.names;
					adds = found.adds;
					adapter = new SearchAdapter(SearchActivity.this, names, adds);
					searchList.setAdapter(adapter);
				}
				break;
			case 2:
				DisPlay("网络加载失败");
				break;

			default:
				break;
			}

		}
	};
}
