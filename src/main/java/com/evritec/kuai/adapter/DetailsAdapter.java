/*
 * Shows the read-only rows of one order from a list of string maps. Each row loads the item image
 * with Universal Image Loader and shows the name, the unit price with one decimal, and the
 * quantity after a "×" sign. There is no click handling, and getItem returns the position rather
 * than the row's map.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

//我的订单详情适配器
public class DetailsAdapter extends BaseAdapter {
	Context context;
	private ArrayList<Map<String, String>> mapInfo;
	LayoutInflater inflater;
	
	/**
	 * Rewritten from the current row on every getView call, so these fields only ever hold the
	 * last bound row's values.
	 */
	private String imageURL;
	private String name;
	private String price;	//每件价格
	private String amount;//多少件
	
	public DetailsAdapter(Context context,ArrayList<Map<String, String>> mapInfo){
		this.context=context;
		this.mapInfo=mapInfo;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mapInfo.size();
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
	public View getView(final int position, View v, ViewGroup p) {
		Holder holder;
		if(v==null){
			v = inflater.inflate(R.layout.order_details_item, null);
			holder=new Holder();
			holder.imageView=(ImageView) v.findViewById(R.id.order_image);
			holder.nameText=(TextView) v.findViewById(R.id.order_goods_name);
			holder.priceText=(TextView) v.findViewById(R.id.order_goods_price);
			holder.amountText=(TextView) v.findViewById(R.id.order_goods_amount);
			v.setTag(holder);
		}else{
			holder=(Holder) v.getTag();
		}
		// Reads the same keys the cart uses; "shopPrice" must parse as a number for the price line
		// below.
		imageURL = mapInfo.get(position).get("shopImage");
		name = mapInfo.get(position).get("shopNames");
		price = mapInfo.get(position).get("shopPrice");
		amount = mapInfo.get(position).get("shopNums");
		
		//小数点的格式
		DecimalFormat df = new DecimalFormat("0.0");
		//动态显示
		ImageLoader.getInstance().displayImage(imageURL, holder.imageView);
		//插入
		holder.nameText.setText(name);
		// Pattern "0.0" forces one decimal place: "12" shows as "12.0元/件" and "3.46" as "3.5元/件".
		holder.priceText.setText(df.format(Double.parseDouble(price))+"元/件");
		holder.amountText.setText("×"+amount);
		return v;
	}

	public static class Holder {
		public ImageView imageView;
		public TextView nameText;
		public TextView priceText;
		public TextView amountText;
	}
}
