/*
 * Shows a list of driver ratings. The constructor copies each JSON entry's score, comment and end
 * time into three parallel lists, and getView renders the entry at a position as a star bar, a
 * prefixed comment line and the time. The lists are filled once at construction, so getView never
 * reads the passed array again.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.kuai.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverDetailsAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	/**
	 * Parallel lists filled by getInfo, where the same index always refers to the same JSON entry.
	 */
	private ArrayList<String> grades = new ArrayList<String>();
	private ArrayList<String> evaluates = new ArrayList<String>();
	private ArrayList<String> times = new ArrayList<String>();

	/**
	 * Scratch reference to the entry getInfo is reading; getView does not use it.
	 */
	private JSONObject info;

	private JSONArray data;

	public static class Holder {
		RatingBar gradeBar;
		TextView evaluateText;
		TextView timeText;
	}

	public DriverDetailsAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);

		// Must run in the constructor so that getCount is already correct when the list first asks
		// for rows.
		getInfo();
	}

	/**
	 * Fills grades, evaluates and times side by side, so index i in each list belongs to the same
	 * entry. A missing comment or time is left empty; an entry without pingfen is left out of all
	 * three, and a JSONException is only logged.
	 */
	private void getInfo() {

		for (int i = 0; i < data.length(); i++) {
			try {
				info = (JSONObject) data.get(i);
				grades.add(info.getString("pingfen"));
				evaluates.add(info.optString("pingjia"));
				times.add(info.optString("end_time"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		// Counts only entries that had a score, which is why grades, not data, sets the row count.
		return grades.size();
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

		// A new row looks up its child views once and stores them in a Holder tag; a recycled row
		// takes that Holder back.
		if (view == null) {
			view = inflater.inflate(R.layout.driver_details_item, null);
			holder = new Holder();
			holder.evaluateText = (TextView) view
					.findViewById(R.id.driver_details_evaluate);
			holder.timeText = (TextView) view
					.findViewById(R.id.driver_details_time);
			holder.gradeBar = (RatingBar) view
					.findViewById(R.id.driver_details_grade);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// The score text must parse as a float, so "4.5" sets a rating of 4.5; non-numeric text
		// throws here.
		holder.gradeBar.setRating(Float.parseFloat(grades.get(position)));
		holder.evaluateText.setText("评论:" + evaluates.get(position));
		holder.timeText.setText(times.get(position));
		return view;
	}
}
