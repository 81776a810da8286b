/*
 * Loads one order's runner and charges from runOrderDetail, shows them and computes the amount
 * due; the pay button stays disabled until a successful load has set realPay. Tapping pay calls
 * PayService.pay with the order id and that amount: success shows a popup whose button closes the
 * screen, failure shows a notice. Server code 2 shows a re-login message and calls clear with
 * "kuai"; other non-zero codes show the server's error text.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.imagelodaer.Constants;
import com.evritec.kuai.view.PaySucceedPop;
import com.evritec.pay.PayService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付: 显示跑腿员、任务和应付的费用, 在线支付
 */
public class PayOrder extends BaseActivity {
	private Button backButton, payButton;
	private ImageView driverImage;
	private TextView nameText, numText, phoneText, taskText, taskMoneyText, otherText, saleText, realText;
	private CustomProgressDialog progressDialog = null;
	private PaySucceedPop succeedPop;
	private String orderId;
	/**
	 * Amount handed to PayService, rounded to cents in setMoney; it stays 0 until a load succeeds.
	 */
	private double realPay;
	private int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order);
		findViewById();
		info();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.pay_finish);
		payButton = (Button) findViewById(R.id.pay_online);
		driverImage = (ImageView) findViewById(R.id.pay_image);
		nameText = (TextView) findViewById(R.id.pay_name);
		numText = (TextView) findViewById(R.id.pay_num);
		phoneText = (TextView) findViewById(R.id.pay_phone);
		taskText = (TextView) findViewById(R.id.pay_task);
		taskMoneyText = (TextView) findViewById(R.id.pay_paotui);
		otherText = (TextView) findViewById(R.id.pay_other);
		saleText = (TextView) findViewById(R.id.pay_sale);
		realText = (TextView) findViewById(R.id.real_pay);
		backButton.setOnClickListener(clickListener);
		payButton.setOnClickListener(clickListener);
		payButton.setEnabled(false);		// 费用加载完成后才能支付
		orderId = bundle("orderId");
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pay_finish:
				finish();
				break;
			case R.id.pay_online:
				// realPay is valid here because the button is enabled only after setMoney ran
				// inside a successful response.
				if (PayService.pay(orderId, realPay)) {
					succeedPop = new PaySucceedPop(PayOrder.this, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							succeedPop.dismiss();
							finish();
						}
					});
					// The popup is shown at the bottom centre of the pay button's window; its own
					// button dismisses it first and then closes this screen.
					succeedPop.showAtLocation(payButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					DisPlay("支付未完成");
				}
				break;
			default:
				break;
			}
		}
	};

	private void info() {
		Connection connection = new Connection();
		// Without a network no request is sent, so the pay button stays disabled.
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			getInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void getInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.example/runOrderDetail?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", orderId);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// Only the first entry of data.orderProceed is read; a missing key or an
						// empty array throws JSONException, caught below, which leaves payment
						// disabled.
						JSONObject object = response.getJSONObject("data").getJSONArray("orderProceed").getJSONObject(0);
						ImageLoader.getInstance().displayImage(object.getString("imgPath"), driverImage,
								Constants.IM_IMAGE_OPTIONS);
						nameText.setText(object.getString("name"));
						numText.setText("工号:" + object.getString("job_Id"));
						phoneText.setText(object.getString("driverPhone"));
						taskText.setText(object.getString("end_name"));
						setMoney(object.getString("paotui_price"), object.getString("buy_price"),
								object.getString("paotui_sale"), object.getString("is_shoudan"),
								object.getString("shoudan_free"));
						// Enabled last, after setMoney has stored realPay, so any parse failure
						// above keeps payment off.
						payButton.setEnabled(true);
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
				// onFinish runs after both success and failure, so the loading dialog closes
				// either way.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * 跑腿费按折扣计 (sale 在 1 到 99 之间时为百分比, 如 80 即八折), 实付为折后跑腿费加其他费用;
	 * 首单 (first 为 1) 的跑腿费减去 free, 不低于 0
	 */
	private void setMoney(String taskMoney, String buyMoney, String sale, String first, String free) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The server sends an absent amount as the text "null", which is mapped to 0 instead of
		// being parsed.
		double task = taskMoney.equals("null") ? 0 : Double.parseDouble(taskMoney);
		double other = buyMoney.equals("null") ? 0 : Double.parseDouble(buyMoney);
		// For a first order this line shows the reduction notice instead of the fee amount.
		taskMoneyText.setText(first.equals("1") ? "首单减免跑腿费" : "跑腿费:" + df.format(task) + "元");
		otherText.setText("其他费用:" + df.format(other) + "元");
		// sale is parsed as an integer, so decimal text such as "8.5" throws
		// NumberFormatException, which reaches the catch in onSuccess; 0, 100 and anything outside
		// 1 to 99 mean no discount.
		if (!sale.equals("null") && Integer.parseInt(sale) > 0 && Integer.parseInt(sale) < 100) {
			// Example: a fee of 10.00 with sale 80 becomes 10 × 80 / 100 = 8.00, and the label
			// shows 80 / 10 = 8.0.
			task = task * Integer.parseInt(sale) / 100;
			saleText.setText("优惠:" + Double.parseDouble(sale) / 10 + "折");
		} else {
			saleText.setText("优惠:无");
		}
		if (first.equals("1")) {
			// The reduction comes after the discount: 8.00 minus a free amount of 5 gives 3.00,
			// while a free amount of 10 gives max(0, −2) = 0.
			task = Math.max(0, task - Double.parseDouble(free));
		}
		// Formatting with 0.00 and parsing back keeps realPay at cents; for example 3.00 plus
		// other fees of 2.5 gives 5.50, which is both shown and paid.
		realPay = Double.parseDouble(df.format(task + other));
		realText.setText("实付:" + df.format(realPay) + "元");
	}
}
