package com.evritec.kuai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The one row shown when no shop is near. The row is not clickable, so the shop list's item click
 * never sees it.
 */
public class NoShopAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private final String text;

	public NoShopAdapter(Context context) {
		this(context, "附近暂无商家");
	}

	/** one row with this text */
	protected NoShopAdapter(Context context, String text) {
		this.context = context;
		this.text = text;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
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
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(text);
		return view;
	}

}
