/*
 * Shows search results as rows of a title over a message, taken from two caller-supplied lists
 * that must be index-aligned.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.R;

import java.util.ArrayList;

public class LocationAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference; getCount uses its size, so messages must have at least as many entries as
	 * titles.
	 */
	private ArrayList<String> titles;
	private ArrayList<String> messages;

	public static class Holder {
		private TextView titleText;
		private TextView messageText;
	}

	public LocationAdapter(Context context, ArrayList<String> titles,
			ArrayList<String> messages) {
		this.context = context;
		this.titles = titles;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row looks up its views once and keeps them in a Holder tag; a recycled row reuses
		// that Holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_select_item, null);
			holder = new Holder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.search_title);
			holder.messageText = (TextView) convertView
					.findViewById(R.id.search_message);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both lists are read at the same position, so entry i of titles pairs with entry i of
		// messages.
		holder.titleText.setText(titles.get(position));
		holder.messageText.setText(messages.get(position));

		return convertView;
	}

}
