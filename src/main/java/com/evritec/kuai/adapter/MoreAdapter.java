/*
 * Builds a fixed four-row menu in which each row shows a label between a leading icon and a
 * trailing icon, all picked by position from three hard-coded arrays.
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

public class MoreAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private String[] items;
	/**
	 * Leading icons, in the same order as items; getView indexes all three arrays with the same
	 * position.
	 */
	private Integer[] imagesstar;
	private Integer[] imagesend;

	public static class Holder {

		TextView text;
		ImageView image2;
		ImageView image1;

	}

	public MoreAdapter(Context context) {
		this.context = context;

		// All three arrays must keep the same length, because getCount uses items.length and
		// getView reads every array at that index.
		imagesstar = new Integer[] { R.drawable.my_order, R.drawable.about_us,
				R.drawable.opinion, R.drawable.my_phone };
		items = new String[] { "订单管理", "关于我们", "意见反馈", "客服电话" };
		imagesend = new Integer[] { R.drawable.android_list_idex,
				R.drawable.android_list_idex, R.drawable.android_list_idex,
				R.drawable.android_list_idex };

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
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
		// A new row inflates its layout and caches its views in a Holder tag; a recycled row
		// reuses them.
		if (view == null) {
			view = inflater.inflate(R.layout.more_list_item, null);
			holder = new Holder();
			holder.text = (TextView) view.findViewById(R.id.textItem);
			holder.image1 = (ImageView) view.findViewById(R.id.more_image1);
			holder.image2 = (ImageView) view.findViewById(R.id.more_image2);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.text.setText(items[position]);
		// The icons are set as view backgrounds, not image sources.
		holder.image1.setBackgroundResource(imagesstar[position]);
		holder.image2.setBackgroundResource(imagesend[position]);

		return view;
	}

}
