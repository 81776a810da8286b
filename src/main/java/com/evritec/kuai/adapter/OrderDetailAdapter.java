/*
 * Shows one order's details as rows of a label and a value, reading only the first OrderDetailUtil
 * in the list. Five rows always appear, and the two fee rows are added only when the pay type is
 * not "0".
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.tool.OrderDetailUtil;

import java.util.ArrayList;

public class OrderDetailAdapter extends BaseAdapter {
	Context context;
	private ArrayList<OrderDetailUtil> data = new ArrayList<OrderDetailUtil>();
	private LayoutInflater inflater;
	/**
	 * Row labels in display order: the first five pair with the values the constructor always
	 * adds, and the last two with the fee values.
	 */
	private String[] describes = { "接单员", "任务", "备注", "下单时间", "抢单时间",
			"跑腿费用", "其他费用" };
	private ArrayList<String> infos = new ArrayList<String>();
	
	/**
	 * The list must hold at least one element or get(0) throws; any later elements are ignored.
	 */
	public OrderDetailAdapter(Context context, ArrayList<OrderDetailUtil> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);

		infos.add(this.data.get(0).getName());
		infos.add(this.data.get(0).getTask());
		infos.add(this.data.get(0).getRemark());
		infos.add(this.data.get(0).getAddTime());
		infos.add(this.data.get(0).getRobTime());
		// The fee rows are appended last, so they line up with the last two labels.
		if(!this.data.get(0).getPayType().equals("0")){			
			infos.add(this.data.get(0).getTaskPrice());
			infos.add(this.data.get(0).getBuyPrice());
		}
	}

	@Override
	public int getCount() {
		// Repeats the constructor's pay-type test so the count matches infos: 5 rows for "0", 7
		// otherwise.
		return data.get(0).getPayType().equals("0")?5:7;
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.order_detail_item, null);
			holder = new Holder();
			holder.describeText = (TextView) view
					.findViewById(R.id.detail_describe);
			holder.infoText = (TextView) view.findViewById(R.id.detail_info);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Position indexes describes and infos together; the count never exceeds the size of
		// infos.
		holder.describeText.setText(describes[position]);
		holder.infoText.setText(infos.get(position));
		return view;
	}

	public static class Holder {
		TextView describeText;
		TextView infoText;
	}
}
