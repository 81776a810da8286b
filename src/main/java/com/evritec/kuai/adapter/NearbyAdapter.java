/*
 * Renders the nearby-shop list from NearbyUtil objects. Each row loads the shop image with
 * Universal Image Loader using the shared Constants.IM_IMAGE_OPTIONS and shows the name and
 * address. It also shows the minimum order price as styled HTML, an open or resting badge, and the
 * distance, whose format depends on its size. Rows are display-only: no listeners are attached,
 * and getItem returns null.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.imagelodaer.Constants;
import com.evritec.kuai.tool.NearbyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NearbyAdapter extends BaseAdapter {
	Context context;
	private ArrayList<NearbyUtil> nearbyUtils=new ArrayList<NearbyUtil>();
	private LayoutInflater mInflater;
	public NearbyAdapter(Context context,ArrayList<NearbyUtil> nearbyUtils){
		this.context=context;
		this.nearbyUtils=nearbyUtils;
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return nearbyUtils.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.nearby_list_item, null);
			holder = new ViewHolder();
			
			holder.imageView = (ImageView) v.findViewById(R.id.main_list_images);
			holder.nameText = (TextView) v.findViewById(R.id.main_list_name);
			holder.locationText = (TextView) v.findViewById(R.id.main_list_address);
			holder.distanceText = (TextView) v.findViewById(R.id.main_list_distance);
			holder.qs_Text=(TextView) v.findViewById(R.id.main_list_min);
			holder.openText=(TextView) v.findViewById(R.id.business);
			holder.layout=(LinearLayout) v.findViewById(R.id.main_item_layout);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		//图片
		ImageLoader.getInstance().displayImage(
				nearbyUtils.get(position).getImages(), holder.imageView,
				Constants.IM_IMAGE_OPTIONS);

		holder.nameText.setText(nearbyUtils.get(position).getName());//商店名
		holder.locationText.setText(nearbyUtils.get(position).getLocation());//商店地址
		//起送价
		String send = "<big>"+nearbyUtils.get(position).getSend()+"</big><font color='#a9a9a9'>元/起送</font>";
		// Html.fromHtml turns the markup into styled text: a send value of "20" shows as a large
		// "20" followed by gray "元/起送".
		holder.qs_Text.setText(Html.fromHtml(send));
		//商店营业为0，为1休息
		if(nearbyUtils.get(position).getOpen().equals("0")){
			// Only the exact string "0" takes this branch; any other value, not just "1", gets the
			// resting style below.
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.openText.setBackgroundResource(R.drawable.button_shape_orange);
			holder.openText.setText("营");
		}
		else{
			// An opaque light-gray row with a dark badge marks a resting shop; both branches set
			// all three properties so recycled rows lose the other style.
			holder.layout.setBackgroundColor(Color.argb(255, 241, 241, 241));
			holder.openText.setBackgroundResource(R.drawable.button_shape_darkgray);
			holder.openText.setText("休");
		}
		//显示的距离
		if(Integer.parseInt(nearbyUtils.get(position).getDistance())<1000){
			// The distance string must parse as an integer number of meters; below 1000 it is
			// shown as is, e.g. "850" gives "850m".
			holder.distanceText.setText(nearbyUtils.get(position).getDistance()+"m");
		}else {
			if(Integer.parseInt(nearbyUtils.get(position).getDistance())>10000){
				// Only values above 10000 are capped, so exactly 10000 falls to the next branch
				// and shows "10.0km".
				holder.distanceText.setText("10km+");
			
			}else {
				DecimalFormat dataFormat=new DecimalFormat("0.0");
				// Converts meters to kilometers with one decimal: "1500" gives "1.5km" and "2345"
				// gives "2.3km".
				holder.distanceText.setText(dataFormat.format(Double.parseDouble(nearbyUtils.get(position).getDistance())/1000)+"km");
			}
		}
		return v;
	}
	/**
	 * The fields are package-private and are filled only in getView when a row is first inflated.
	 */
	public static class ViewHolder {
		ImageView imageView;
		TextView nameText;
		TextView locationText;
		TextView distanceText;
		TextView qs_Text;
		TextView openText;
		LinearLayout layout;
	}
}
