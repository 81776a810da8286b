/*
 * Shows a finished order and lets the user rate and review its driver. onCreate takes the order
 * JSON from the static MyOrderFinish.info, so that field must be set before this screen starts.
 * findViewById turns that JSON into display text: payment type, fees with any discount or
 * first-order waiver, the total, and the driver's average score. If the order already has a
 * rating, the rating is shown read-only and the submit button and comment box are hidden.
 * Submitting needs a non-zero rating; it then runs netWork, which checks the network, shows a
 * progress dialog and calls grade. grade sends the rating and comment; on success
 * ExitApplication.exit closes the registered activities.
 */
package com.evritec.kuai.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.application.ExitApplication;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.imagelodaer.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverGrade extends BaseActivity {

	private ImageView driverImage;

	private TextView nameText;

	private TextView numText;

	private TextView scoreText;

	private TextView orderText;

	private TextView finishText;

	private TextView payText;

	private TextView taskMoneyText;

	private TextView moneyText;

	private TextView totalText;

	private RatingBar scoreBar;

	private RatingBar gradeBar;

	private Button submitButton;

	private Button phoneButton;

	private Button backButton;

	private EditText commentText;

	private CustomProgressDialog progressDialog;

	private int code; // 返回码

	private String error;

	private Connection connection;

	private Intent intent;

	private AlertDialog.Builder builder;

	private float number;

	private String orderId;

	private String evaluate;

	private String phone;

	private String image;

	private String name;

	private String id;

	private String addTime;

	private String endTime;

	private String type;

	private String taskMoney;

	private String money;

	private String sale;

	private String total;

	private String bar;

	private String grade;
	
	private String first;
	
	private String free;

	private NumberFormat format;

	private JSONObject info = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_grade);
		info = MyOrderFinish.info;
		findViewById();
	}

	@Override
	protected void findViewById() {
		driverImage = (ImageView) findViewById(R.id.grade_image);
		commentText = (EditText) findViewById(R.id.grade_comment);
		nameText = (TextView) findViewById(R.id.driver_name);
		numText = (TextView) findViewById(R.id.driver_num);
		scoreText = (TextView) findViewById(R.id.order_grade_score);
		orderText = (TextView) findViewById(R.id.grade_order_time);
		finishText = (TextView) findViewById(R.id.grade_finish_time);
		payText = (TextView) findViewById(R.id.grade_pay_way);
		taskMoneyText = (TextView) findViewById(R.id.grade_task_money);
		moneyText = (TextView) findViewById(R.id.grade_money);
		totalText = (TextView) findViewById(R.id.total_price);
		scoreBar = (RatingBar) findViewById(R.id.driver_grade);
		gradeBar = (RatingBar) findViewById(R.id.grade_bar);
		backButton = (Button) findViewById(R.id.grade_back);
		submitButton = (Button) findViewById(R.id.grade_submit);
		phoneButton = (Button) findViewById(R.id.grade_phone);
		backButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
		// Registering here lets ExitApplication.exit close this screen once a rating succeeds.
		ExitApplication.getInstance().addActivity(this);
		try {
			orderId = info.getString("oid");
			image = info.getString("imgPath");
			name = info.getString("driverName");
			id = info.getString("job_Id");
			addTime = info.getString("otime");
			endTime = info.getString("end_time");
			type = info.getString("is_online_int");
			taskMoney = info.getString("paotui_price");
			money = info.getString("buy_price");
			sale = info.getString("paotui_sale");
			total = info.getString("money");
			phone = info.getString("driverPhone");
			bar = info.getString("pingfen");
			first = info.getString("is_shoudan");
			free = info.getString("shoudan_free");
			// JSON null reads as the string "null". A "null" total or a count of 0 gives 0;
			// otherwise the average is zongfen divided by pingfen_count, rounded by changeDouble.
			// For example, 9 / 2 gives "4.5".
			grade = (info.getString("zongfen").equals("null") || Double.parseDouble(info.getString("pingfen_count")) == 0 ? 0
					: changeDouble(Double.parseDouble(info.getString("zongfen"))/Double.parseDouble(info.getString("pingfen_count"))))+"";
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ImageLoader.getInstance().displayImage(image, driverImage,
				Constants.IM_IMAGE_OPTIONS);
		nameText.setText(name);
		numText.setText("工号："+id);
		orderText.setText(addTime);
		finishText.setText(endTime);
		// An is_online_int of "0" is labelled online payment; any other value is labelled offline
		// payment.
		if (type.equals("0")) {
			payText.setText("在线支付");
		} else {
			payText.setText("线下支付");
		}
		if (money.equals("null")) {
			moneyText.setText("其他费用:0元");
		} else {
			moneyText.setText("其他费用:" + money + "元");
		}
		// The first-order flag "1" replaces the fee with the waiver text, whatever the fee fields
		// hold.
		if (first.equals("1")) {
			taskMoneyText.setText("首单减免跑腿费");
		}else{
			if (taskMoney.equals("null")) {
				taskMoneyText.setText("跑腿费:0元");
			} else if (sale.equals("null")) {
				taskMoneyText.setText("跑腿费:" + taskMoney + "元");
			} else if (Integer.parseInt(sale) < 100 && Integer.parseInt(sale) > 0) {
				taskMoneyText.setText("跑腿费:"
						+ Double.parseDouble(new DecimalFormat("0.00").format(Double
						.parseDouble(taskMoney)
						* (Double.parseDouble(sale) / 100)))
						+ "元("
						+ Double.parseDouble(new DecimalFormat("0.00").format(Double
						.parseDouble(sale) / 10)) + "折)");
			} else {
				taskMoneyText.setText("跑腿费:" + taskMoney + "元");
			}
		}
		scoreBar.setRating(Float.parseFloat(grade));
		scoreText.setText(grade);
		// The first-order free amount is subtracted from the total. For example, total 25 and free
		// 5 show "20.0元". Both values must be numeric.
		totalText.setText(Double.parseDouble(total) - Double.parseDouble(free) + "元");

		// A "null" rating means the order is not yet rated, so the bar starts at 0 and stays
		// editable. Any stored rating locks the bar and hides the submit controls.
		if (bar.equals("null")) {
			gradeBar.setRating(0);
		} else {
			gradeBar.setRating(Float.parseFloat(bar));
			gradeBar.setEnabled(false);
			submitButton.setVisibility(View.GONE);
			commentText.setVisibility(View.GONE);
		}
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * As a field initializer, the listener exists before onCreate runs, so it is never null when
	 * findViewById attaches it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.grade_back:
				finish();
				break;
			case R.id.grade_submit:
				number = gradeBar.getRating();
				evaluate = commentText.getText().toString();
				// A rating of 0 counts as no rating, so nothing is sent.
				if (number == 0.0) {
					DisPlay("请给一个评分吧");
				} else {
					netWork();
				}
				break;
			case R.id.grade_phone:
				// The dialog shows the phone number, and only "呼叫" starts the call. ACTION_CALL
				// dials directly and needs the CALL_PHONE permission.
				builder = new AlertDialog.Builder(DriverGrade.this);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + phone));
								startActivity(intent);
							}
						});
				builder.setMessage(phone);
				builder.create().show();
				break;
			}
		}
	};

	// 获取网络方法
	public void netWork() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// The dialog is stored in a field so the handler's onFinish in grade can dismiss it.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			grade();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * 提交司机评价
	 */
	public void grade() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.errand.example/pingjia?";
		RequestParams params = new RequestParams();
		// encode() supplies the idtoken; the rating goes as a float, alongside the order id and
		// the comment text, which may be empty.
		params.put("idtoken", encode());
		params.put("pingfenNum", number);
		params.put("orderId", orderId);
		params.put("user_dokc", evaluate);
		client.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// On code 0, the confirmation is shown and then every activity registered with
					// ExitApplication is closed, this one included.
					if (code == 0) {
						DisPlay("评价成功");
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

			// A failed request shows the network failure message; the dialog is closed in
			// onFinish.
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
	 * Rounds to one decimal by formatting with "0.0" and parsing the text back. For example, 4.666
	 * becomes 4.7.
	 */
	private double changeDouble(Double number) {
		format = new DecimalFormat("0.0");
		return Double.parseDouble(format.format(number));
	}

}
