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
	private ArrayList<String> titles;
	private ArrayList<String> messages;

	public static class Handler {
		private TextView titleText;
		private TextView messageText;
	}

	/**
	 * titles and messages are read by the same index, so messages needs at least as many entries
	 * as titles.
	 */
	public LocationAdapter(Context context, ArrayList<String> titles,
			ArrayList<String> messages) {
		this.context = context;
		this.titles = titles;
		this.messages = messages;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count comes from titles alone.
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
		Handler handler = null;
		// Child views are looked up once per inflated row and reused through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_select_item, null);
			handler = new Handler();
			handler.titleText = (TextView) convertView
					.findViewById(R.id.search_title);
			handler.messageText = (TextView) convertView
					.findViewById(R.id.search_message);
			convertView.setTag(handler);
		} else {
			handler = (Handler) convertView.getTag();
		}
		handler.titleText.setText(titles.get(position));
		handler.messageText.setText(messages.get(position));

		return convertView;
	}

}
