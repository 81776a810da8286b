/*
 * Shows one row per phone number from a comma-separated string, each row a single text view kept
 * in a holder stored in the view tag.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.R;

public class PhoneAdapter extends BaseAdapter {
	
	Context context;
	private String phone;
	private LayoutInflater inflater;
	private String[] phones;
	
	public PhoneAdapter(Context context, String phone) {
		this.context = context;
		this.phone = phone;
		inflater = LayoutInflater.from(context);
		// Splitting on commas drops trailing empty pieces, so "a,b," gives two rows, while an
		// empty string still gives one empty row.
		phones = phone.split(",");
	}

	@Override
	public int getCount() {
		return phones.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the number.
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
			view = inflater.inflate(R.layout.phone_item, null);
			holder = new Holder();
			holder.phoneText = (TextView) view.findViewById(R.id.select_phone);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.phoneText.setText(phones[position]);
		return view;
	}

	public static class Holder {
		TextView phoneText;
	}

}
