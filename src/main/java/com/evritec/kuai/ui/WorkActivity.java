/*
 * Shows a two-column category picker whose contents come from one HTTP GET made on a background
 * thread when the activity is created. The worker thread parses the JSON reply and fills the
 * shared fields through leftInfo, then messages MyHandler, which builds both list adapters and
 * wires the item clicks. Tapping a left row records its index in place and retitles kindText.
 * Tapping a right row finishes with result code 1 carrying the chosen text and the typed
 * explanation, while the back button or back key finishes with code 2.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.WorkLeftAdapter;
import com.evritec.kuai.adapter.WorkRightAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;

import java.io.IOException;
import java.lang.ref.WeakReference;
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

public class WorkActivity extends BaseActivity {

	private ListView leftList;
	private ListView rightList;
	WorkLeftAdapter leftAdapter;
	WorkRightAdapter rightAdapter;
	private Button backButton;
	EditText explainText;
	TextView kindText;
	TextView contentText;
	Intent intent;
	/**
	 * Written by the worker thread from the reply's error and code fields; only code 0 leads to
	 * data being read.
	 */
	private String error;
	private int code;
	private JSONArray data = new JSONArray();
	/**
	 * One JSONArray per non-empty category, in server order. leftTitles and workTitles are filled
	 * at the same indices.
	 */
	private JSONArray[] arrayInfo;
	/**
	 * Holds the non-empty category arrays as plain Objects; leftInfo copies them into arrayInfo,
	 * and WorkRightAdapter receives this same list.
	 */
	private ArrayList<Object> arrayList = new ArrayList<Object>();
	/**
	 * One "title" per kept category, shown in the left list.
	 */
	private ArrayList<String> leftTitles = new ArrayList<String>();
	/**
	 * One "childTitle" per kept category; kindText shows the entry for the selected left row.
	 */
	ArrayList<String> workTitles = new ArrayList<String>();
	/**
	 * Indexed first by place, then by the tapped right-row position; only setRightTitles replaces
	 * it.
	 */
	ArrayList<ArrayList<String>> rightTitles = new ArrayList<ArrayList<String>>();
	/**
	 * Index of the last tapped left row; it stays 0 until a tap, matching the left adapter's
	 * initial selection.
	 */
	int place;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_activity);
		// Views must be looked up before the request starts, because the handler later writes to
		// the lists and text views.
		findViewById();
		netWork();
	}

	@Override
	protected void findViewById() {
		explainText = (EditText) findViewById(R.id.special_explain);
		backButton = (Button) findViewById(R.id.work_back);
		kindText = (TextView) findViewById(R.id.business_kind);
		contentText = (TextView) findViewById(R.id.business_content);
		leftList = (ListView) findViewById(R.id.left_list);
		rightList = (ListView) findViewById(R.id.right_list);

		backButton.setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed() {
		intent = new Intent();
		// Code 2 with an empty intent, unlike code 1, which carries the work and explain extras
		// from a right-row tap.
		setResult(2, intent);
		finish();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.work_back:
				setResult(2);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created as a field, so it binds to the looper of the thread constructing the activity; it
	 * holds the activity only weakly.
	 */
	MyHandler handler = new MyHandler(this);

	public void setRightTitles(ArrayList<ArrayList<String>> rightTitle) {
		rightTitles = rightTitle;
	}

	/**
	 * Runs from the handler after a successful load. It selects row 0 so the highlight agrees with
	 * place and with the kind text set next.
	 */
	public void initList() {
		leftAdapter = new WorkLeftAdapter(this, leftTitles);
		leftList.setAdapter(leftAdapter);
		leftAdapter.setSelectedPosition(0);
		leftAdapter.notifyDataSetChanged();
		// The right adapter gets every category and learns which one is current later, through
		// setPlace.
		rightAdapter = new WorkRightAdapter(this, arrayList);
		rightList.setAdapter(rightAdapter);

	}

	public void netWork() {
		Connection checkNetWork = new Connection();
		if (checkNetWork.isNetworkAvailable(this)) {
			Thread work = new Thread(new WorkThread());
			work.start();
		} else {
			// Without a network no request starts, so the lists stay empty.
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Any failure sends no message: no response, a status other than 200, or a parse exception. A
	 * nonzero code sends what 1, and the handler acts only on what 0 with at least one category.
	 */
	class WorkThread implements Runnable {
		@SuppressWarnings("null")
		@Override
		public void run() {
			String result;
			String path = "http://api2.app.example/port/userPort/category.php";
			HttpGet get = new HttpGet(path);
			HttpResponse response = null;
			try {
				response = new DefaultHttpClient().execute(get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A transport error leaves response null and ends the thread without touching the UI.
			if (response == null) {
				return;
			}
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				try {
					result = EntityUtils
							.toString(response.getEntity(), "UTF-8");

					// The message is taken before parsing; if parsing throws, it is never sent.
					Message message = handler.obtainMessage();
					JSONObject object = new JSONObject(result);
					error = object.getString("error");
					code = object.getInt("code");
					if (code == 0) {
						data = object.getJSONArray("data");
						// leftInfo runs on this worker thread and writes fields that the handler
						// reads after sendMessage hands control to the main thread.
						leftInfo();
						message.what = 0;
						handler.sendMessage(message);
					} else {
						message.what = 1;
						handler.sendMessage(message);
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

	/**
	 * Appends to arrayList, so every entry of data must itself be a JSONArray for the cast below.
	 * Example: [[x, y, {title, childTitle}], [z, {title, childTitle}]] gives two categories. An
	 * empty category is left out, so arrayList, leftTitles and workTitles keep the same indices.
	 */
	public void leftInfo() {
		for (int index = 0; index < data.length(); index++) {
			try {
				// getJSONArray throws for an entry that is not an array; the catch skips that
				// entry and the loop goes on.
				if (data.getJSONArray(index).length() > 0) {
					arrayList.add(data.get(index));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		arrayInfo = new JSONArray[arrayList.size()];
		for (int in = 0; in < arrayList.size(); in++) {
			arrayInfo[in] = (JSONArray) arrayList.get(in);
		}
		// the last element of each category holds its titles
		JSONObject oneData;
		for (int i = 0; i < arrayInfo.length; i++) {
			try {
				// For [x, y, {title:"A", childTitle:"B"}] the length is 3, so index 2 is read,
				// giving left title "A" and kind "B".
				oneData = (JSONObject) arrayInfo[i].get(arrayInfo[i].length() - 1);
				leftTitles.add(oneData.getString("title"));
				workTitles.add(oneData.getString("childTitle"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	static class MyHandler extends Handler {
		WeakReference<WorkActivity> myActivity;

		MyHandler(WorkActivity activity) {

			myActivity = new WeakReference<WorkActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			final WorkActivity theActivity = myActivity.get();
			if (msg.what == 0 && theActivity.workTitles.size() > 0) {// with no category the lists stay empty
				theActivity.initList();
				theActivity.kindText.setText(theActivity.workTitles.get(0));
				theActivity.leftList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// place is stored before setPlace, so the right adapter and the
								// right-row click both use the new category.
								theActivity.place = position;
								theActivity.leftAdapter
										.setSelectedPosition(position);
								theActivity.leftAdapter.notifyDataSetChanged();
								theActivity.rightAdapter.notifyDataSetChanged();
								theActivity.rightAdapter
										.setPlace(theActivity.place);
								theActivity.kindText
										.setText(theActivity.workTitles
												.get(position));
							}
						});
				theActivity.rightList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The shown text is "kind：item". For example, kind "A" and item
								// "B" give "A：B". rightTitles must already be set through setRightTitles.
								theActivity.contentText
										.setText(theActivity.kindText.getText()
												.toString()
												+ "："
												+ theActivity.rightTitles
														.get(theActivity.place)
														.get(position));
								// The work extra is the kind-and-item text just shown, and the
								// explain extra is whatever was typed into explainText, possibly
								// empty.
								theActivity.intent = new Intent();
								theActivity.intent.putExtra("work", theActivity.contentText
										.getText().toString());
								theActivity.intent.putExtra("explain", theActivity.explainText
										.getText().toString());
								theActivity.setResult(1, theActivity.intent);
								theActivity.finish();
							}
						});
			}
		}
	}

}
