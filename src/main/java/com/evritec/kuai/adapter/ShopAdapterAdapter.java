/*
 * Shows one order's details as a single list: twelve fixed rows of order fields and separators,
 * then one row per good. The constructor parses the goods from a JSON array into DetailUtil
 * entries and pairs each with a count taken from the order's comma-separated good numbers.
 * getItemViewType maps a position to one of three row layouts. getView then inflates or reuses a
 * view of that type and fills it from orderUtil or from the matching good.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.imagelodaer.Constants;
import com.evritec.kuai.tool.DetailUtil;
import com.evritec.kuai.tool.OrderDetailUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAdapterAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private OrderDetailUtil orderUtil;
	private DetailUtil detailUtil;
	private ArrayList<DetailUtil> detailUtils = new ArrayList<DetailUtil>();
	private JSONArray data;
	private JSONObject object;

	public ShopAdapterAdapter(Context context, OrderDetailUtil orderUtil,
			JSONArray data) {
		this.context = context;
		this.orderUtil = orderUtil;
		this.data = data;
		inflater = LayoutInflater.from(context);
		json();
	}

	/**
	 * A JSONException on any entry skips that good. detailUtils is then shorter than data, and the
	 * good rows count only the goods kept.
	 */
	private void json() {
		for (int i = 0; i < data.length(); i++) {
			try {
				object = (JSONObject) data.get(i);
				detailUtil = new DetailUtil();

				detailUtil.setImage(object.getString("good_coverImg"));
				detailUtil.setName(object.getString("good_name"));
				detailUtil.setPrice(object.getString("good_price"));
				// Good i takes element i + 1 of the split goodNum string, so the first element is
				// never used: ",2,5" gives 2 for the first good and 5 for the second. Only
				// JSONException is caught, so a shorter list throws out of the constructor.
				detailUtil.setAmount(orderUtil.getGoodNum().split(",")[i + 1]);

				detailUtils.add(detailUtil);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		// Twelve fixed rows, positions 0 to 11, come before the goods; with two goods the list has
		// 14 rows.
		return detailUtils.size() + 12;
	}

	@Override
	public int getItemViewType(int position) {

		// Positions 1, 5 and 11 are separator rows, positions 12 and above are goods, and all
		// others are field rows: 6 gives TYPE_1, 11 gives TYPE_2, 13 gives TYPE_3.
		return position == 1 || position == 5 || position == 11 ? TYPE_2
				: position > 11 ? TYPE_3 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		// With three types the list hands back only views of the same layout, which the getTag
		// casts below rely on.
		return VIEW_TYPE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder1 holder1 = null;
		Holder2 holder2 = null;
		Holder3 holder3 = null;

		int type = getItemViewType(position);

		// A holder is made only for this row's type; the other two stay null and are not read for
		// this row.
		if (convertView == null) {

			switch (type) {
			case TYPE_1:
				holder1 = new Holder1();
				convertView = inflater.inflate(R.layout.order_handle_detail_item, null);
				holder1.text = (TextView) convertView.findViewById(R.id.detail_text);
				holder1.infoText = (TextView) convertView.findViewById(R.id.detail_infos);
				convertView.setTag(holder1);
				break;
			case TYPE_2:

				holder2 = new Holder2();
				convertView = inflater.inflate(R.layout.order_handle_detail_gap, null);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				holder3 = new Holder3();
				convertView = inflater.inflate(R.layout.order_handle_detail_good, null);
				holder3.goodImage = (ImageView) convertView.findViewById(R.id.good_order_image);
				holder3.nameText = (TextView) convertView.findViewById(R.id.good_order_name);
				holder3.amountText = (TextView) convertView.findViewById(R.id.good_order_amount);
				holder3.moneyText = (TextView) convertView.findViewById(R.id.good_order_price);

				convertView.setTag(holder3);
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (Holder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (Holder2) convertView.getTag();

				break;
			case TYPE_3:
				holder3 = (Holder3) convertView.getTag();

				break;

			default:
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			// a recycled row may still have the status row's colour
			holder1.infoText.setTextColor(context.getResources().getColor(R.color.black));
			// Status codes other than 0, 1 and 3 set no status text.
			if (position == 0) {
				holder1.text.setText("订单状态");
				if (orderUtil.getStatus().equals("0")) {
					holder1.infoText.setText("等待接单");
				} else if (orderUtil.getStatus().equals("1")) {
					holder1.infoText.setText("已接单");
				} else if (orderUtil.getStatus().equals("3")) {
					holder1.infoText.setText("订单完成");
				}
				holder1.infoText.setTextColor(context.getResources().getColor(
						R.color.firebrick));
			} else if (position == 2) {
				holder1.text.setText("收货人姓名");
				holder1.infoText.setText(orderUtil.getUserName());
			} else if (position == 3) {
				holder1.text.setText("联系方式");
				holder1.infoText.setText(orderUtil.getUserPhone());
			} else if (position == 4) {
				holder1.text.setText("收货地址");
				holder1.infoText.setText(orderUtil.getUserAdd());
			} else if (position == 6) {
				holder1.text.setText("订单总金额");
				// The total price is parsed as a double, so "15" shows as 15.0 before the unit;
				// the errand and shopping amounts are shown as given.
				holder1.infoText.setText(Double.parseDouble(orderUtil
						.getTotalPrice()) + "元");
			} else if (position == 7) {
				holder1.text.setText("跑腿费用");
				holder1.infoText.setText(orderUtil.getTaskPrice());
			} else if (position == 8) {
				holder1.text.setText("购物金额");
				holder1.infoText.setText(orderUtil.getBuyPrice());
			} else if (position == 9) {
				holder1.text.setText("支付方式");
				// Pay type "0" shows pay on delivery; any other value shows online payment.
				if (orderUtil.getPayType().equals("0")) {
					holder1.infoText.setText("货到支付");
				} else {
					holder1.infoText.setText("在线支付");
				}
			} else if (position == 10) {
				holder1.text.setText("备注");
				// An empty remark shows a placeholder text instead.
				if (orderUtil.getRemark().equals("")) {
					holder1.infoText.setText("无任何备注");
				} else {
					holder1.infoText.setText(orderUtil.getRemark());
				}
			}
			break;
		case TYPE_3:
			// position - 12 maps the first good row to detailUtils index 0.
			ImageLoader.getInstance().displayImage(
					detailUtils.get(position - 12).getImage(),
					holder3.goodImage, Constants.IM_IMAGE_OPTIONS);
			holder3.nameText.setText(detailUtils.get(position - 12).getName());
			holder3.amountText.setText("共"
					+ detailUtils.get(position - 12).getAmount() + "件");
			holder3.moneyText.setText("×"
					+ detailUtils.get(position - 12).getPrice() + "元");

			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * The view type values must run from 0 to VIEW_TYPE - 1, because getItemViewType must return a
	 * value below getViewTypeCount.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int TYPE_3 = 2;
	private static final int VIEW_TYPE = 3;

	public static class Holder1 {
		public TextView text, infoText;
	}

	/**
	 * Separator rows have nothing to bind; this holder only marks the view's type.
	 */
	public static class Holder2 {
	}

	public static class Holder3 {
		public ImageView goodImage;
		public TextView nameText, amountText, moneyText;
	}

}
