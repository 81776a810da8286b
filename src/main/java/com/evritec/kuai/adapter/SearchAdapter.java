/*
 * Shows search results from two parallel lists, each name as a title with the address from adds
 * under it; rows are recycled through a Holder kept in the view's tag.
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

/**
 * Places found by the start-place search: the name over the address.
 */
public class SearchAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<String> names;
	private ArrayList<String> adds;

	/**
	 * The lists are held, not copied, so later changes show after notifyDataSetChanged; adds needs
	 * at least as many entries as names.
	 */
	public SearchAdapter(Context context, ArrayList<String> names,
			ArrayList<String> adds) {
		this.context = context;
		this.names = names;
		this.adds = adds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The row count comes from names only, so for position 2 both names.get(2) and adds.get(2)
		// are read.
		return names.size();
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
			view = inflater.inflate(R.layout.search_activity_item, null);
			holder = new Holder();
			holder.titleText = (TextView) view.findViewById(R.id.search_title);
			holder.messageText = (TextView) view
					.findViewById(R.id.search_message);
			view.setTag(holder);
		} else {
			// A recycled row already carries the Holder it got when it was inflated, so the two
			// findViewById lookups run once per row view.
			holder = (Holder) view.getTag();
		}
		holder.titleText.setText(names.get(position));
		holder.messageText.setText(adds.get(position));
		return view;
	}

	public static class Holder {
		TextView titleText;
		TextView messageText;
	}

}
