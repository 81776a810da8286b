/*
 * Turns a list of JSON arrays, one per category, into lists of the "title" values of their
 * objects. It passes those lists to the activity once, during construction, and shows the titles
 * of the category chosen with setPlace.
 */
package com.evritec.kuai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.ui.WorkActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkRightAdapter extends BaseAdapter {
	
	WorkActivity context;
	private LayoutInflater inflater;
	private ArrayList<Object> arrayList;
	private JSONArray[] info;
	private ArrayList<ArrayList<String>> rightTitle;
	private JSONObject object;
	private ArrayList<String> title;
	private int place;
	
	public WorkRightAdapter(WorkActivity context, ArrayList<Object> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		info();
	}
	
	/**
	 * Each element of arrayList must be a JSONArray of JSONObjects, or the cast throws. An entry
	 * without a "title" throws JSONException, which is caught, so only that title is left out and
	 * that category's list gets shorter.
	 */
	public void info(){

		info = new JSONArray[arrayList.size()];
		for (int i = 0; i < arrayList.size(); i++) {
			info[i] = (JSONArray) arrayList.get(i);
		}
		rightTitle = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < arrayList.size(); i++) {
			info[i] = (JSONArray) arrayList.get(i);
			title = new ArrayList<String>();
			for (int j = 0; j < info[i].length(); j++) {
				try {
					object = (JSONObject) info[i].get(j);
					title.add(object.getString("title"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			rightTitle.add(title);
		}
		sendRightTitles();
	}

	@Override
	public int getCount() {
		// For a category of n entries only n-1 rows are shown, so its last title gets no row.
		return info[place].length() - 1;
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
			view = inflater.inflate(R.layout.work_right_item, null);
			holder = new Holder();
			holder.contentText = (TextView) view.findViewById(R.id.right_content);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		holder.contentText.setText(rightTitle.get(place).get(position));
		return view;
	}

	public static class Holder {
		private TextView contentText;
	}

	/**
	 * place starts at 0. Changing it does not redraw, so the list must be refreshed afterwards.
	 */
	public void setPlace(int place) {
		this.place = place;
	}
	
	public void sendRightTitles(){
		context.setRightTitles(rightTitle);
	}
	
}
