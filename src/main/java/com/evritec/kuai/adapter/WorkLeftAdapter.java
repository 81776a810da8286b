/*
 * Lists category titles and highlights the row at the selected position with an orange background
 * and white text. Every other row is transparent with grey text. The selection is only a field, so
 * callers set it through setSelectedPosition and then refresh the list to move the highlight.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.kuai.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class WorkLeftAdapter extends BaseAdapter {
	
	Context context;
	private LayoutInflater inflater;
	private ArrayList<String> leftTitles;
	private JSONArray data;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition=-1;// 选中的位置
	
	public WorkLeftAdapter(Context context, ArrayList<String> leftTitles) {
		this.context = context;
		this.leftTitles = leftTitles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return leftTitles.size();
	}
	
	@Override
	public Object getItem(int location) {
		return location;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.work_left_item, null);
			holder = new Holder();
			holder.kindText = (TextView) view.findViewById(R.id.left_category);
			holder.layout = (RelativeLayout) view.findViewById(R.id.left_rll);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Both branches set the colours because recycled rows keep the previous row's look.
		if (selectedPosition == position) {
			  //当前选中的Item改变背景颜色
			  holder.layout.setBackgroundColor(Color.rgb(255, 165, 0));
			  holder.kindText.setTextColor(Color.WHITE);
		}else{
			holder.layout.setBackgroundColor(Color.TRANSPARENT);
			holder.kindText.setTextColor(Color.rgb(128, 128, 128));
		}

		
		holder.kindText.setText(leftTitles.get(position));
		return view;
	}
	
	/**
	 * Does not redraw. The list must be refreshed, for example with notifyDataSetChanged, to show
	 * the new highlight.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public static class Holder {
		private TextView kindText;
		private RelativeLayout layout;
	}

}
