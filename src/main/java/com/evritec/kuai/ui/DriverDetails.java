/*
 * Shows one driver's profile and the reviews other users left for that driver. findViewById binds
 * the views and reads the image, name, number, id and score totals from the intent extras, then
 * computes and shows the average score. It ends by calling evaluate, which checks the network,
 * shows a progress dialog and calls getEvaluate. getEvaluate sends an asynchronous GET keyed by
 * the driver id and fills the ListView through DriverDetailsAdapter; its onFinish callback closes
 * the dialog.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.DriverDetailsAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.imagelodaer.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverDetails extends BaseActivity{
	
	private ImageView driverImage;
	
	private RatingBar gradeBar;
	
	private TextView nameText;
	
	private TextView numText;
	
	private TextView scoreText;
	
	private TextView noText;
	
	private String image;
	
	private String grade;
	
	private String name;
	
	private String num;
	
	private String id;
	
	private CustomProgressDialog progressDialog;
	
	private int code; //返回码
	
	private String error;
	
	private String count; 
	
	private ListView driverList;
	
	private DriverDetailsAdapter detailsAdapter;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_details);
		findViewById();
	}

	@Override
	protected void findViewById() {
		driverImage = (ImageView) findViewById(R.id.driver_detail_image);
		gradeBar = (RatingBar) findViewById(R.id.driver_detail_bar);
		nameText = (TextView) findViewById(R.id.driver_detail_name);
		numText = (TextView) findViewById(R.id.driver_detail_num);
		noText = (TextView) findViewById(R.id.no_order_comment);
		scoreText = (TextView) findViewById(R.id.driver_detail_score);
		driverList = (ListView) findViewById(R.id.details_list);		
		// Every key read below must be present, and grade and count must be numeric strings;
		// otherwise the parsing on the next lines throws.
		Bundle bundle = this.getIntent().getExtras();
		image = bundle.getString("image");
		grade = bundle.getString("grade");
		name = bundle.getString("name");
		num = bundle.getString("num");
		id = bundle.getString("id");
		count = bundle.getString("count");
		ImageLoader.getInstance().displayImage(image, driverImage,
				Constants.IM_IMAGE_OPTIONS);
		// The average is grade divided by count, or 0 when count is 0. It is rounded to one
		// decimal by formatting with "0.0" and parsing back. For example, grade 14 and count 3
		// give 4.666…, which becomes 4.7 for both the bar and the score text.
		gradeBar.setRating(Float.parseFloat((Double.parseDouble(new DecimalFormat("0.0").format(Double.parseDouble(count) == 0 ? 0 : Double.parseDouble(grade)/Double.parseDouble(count)))) + ""));
		scoreText.setText((Double.parseDouble(new DecimalFormat("0.0").format(Double.parseDouble(count) == 0 ? 0 : Double.parseDouble(grade)/Double.parseDouble(count)))) + "");
		nameText.setText(name);
		numText.setText("工号:"+num);
		evaluate(); //获取评价内容
	}
	
	// 获取评价详情方法
		public void evaluate() {
			Connection connection = new Connection();
			if (connection.isNetworkAvailable(this)) {
				// The dialog is kept in a field so the response handler's onFinish can dismiss it.
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中");
				progressDialog.show();
				getEvaluate();
			} else {
				DisPlay("网络加载失败");
			}
		}

		/**
		 * 获取司机评价列表
		 */
		public void getEvaluate() {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://api.errand.example/get_user_dokc?";
			RequestParams params = new RequestParams();
			// The driver id read from the extras is the only request parameter.
			params.put("driver_id", id);
			client.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						error = response.getString("error");
						code = response.getInt("code");
						// A code of 0 means success; any other code shows the server's error text
						// through DisPlay.
						if (code == 0) {
							JSONArray info = response.getJSONArray("data");
							// An empty array leaves the "no comments" text visible and sets no
							// adapter on the list.
							if (info.length() != 0) {
								noText.setVisibility(View.GONE);
								detailsAdapter = new DriverDetailsAdapter(DriverDetails.this, info);
								driverList.setAdapter(detailsAdapter);
								detailsAdapter.notifyDataSetChanged();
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

				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {

				}

				// onFinish runs after the success or failure callback, so the dialog is dismissed
				// in both cases.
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
