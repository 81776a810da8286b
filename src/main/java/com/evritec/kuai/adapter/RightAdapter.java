/*
 * Lists one category's goods of a shop, each with an image, name, price, note and a counter driven
 * by add and subtract buttons. Counts are kept as strings in lists, with one list per JSON array
 * in objects, stored in reverse order, and place chooses which list the rows read. Each button
 * press clamps the count to 0..99 and records the row in location. cartData then reads location
 * and the new count and hands a five-key map to Shop.cartData. response writes a count that
 * arrives from outside back into lists by good id and redraws.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.kuai.R;
import com.evritec.kuai.tool.ShopUtil;
import com.evritec.kuai.ui.Shop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightAdapter extends BaseAdapter {

	private String shopImage, shopNames, shopPrice;
	Shop context;
	private ArrayList<ShopUtil> shopUtils = new ArrayList<ShopUtil>();
	/**
	 * Each element is cast to JSONArray, one array of good objects per category; its length sets
	 * how many counters that category gets.
	 */
	private ArrayList<Object> objects;
	/**
	 * Counter lists in reverse order of objects: with three arrays, the counts for objects.get(0)
	 * sit at index 2. Row binding and response both depend on this mirroring.
	 */
	private ArrayList<ArrayList<String>> lists;
	/**
	 * Counter lists in the same order as objects; they are only built here to be copied in reverse
	 * into lists.
	 */
	private ArrayList<ArrayList<String>> G_arraylist;
	private LayoutInflater layoutInflater;
	ViewHolder viewHolder = null;
	private String store_open;
	private String shopId, shopNums;
	/**
	 * Row of the last add or subtract press; cartData reads it, so it must be set before that
	 * call.
	 */
	private int location;
	/**
	 * Index into lists for the category being shown; it is 0 until setPlace is called.
	 */
	public int place;
	
	private SharedPreferences preferences;
	private String userId;
	private Map<String,String> maps;
	
	public static class ViewHolder {
		public TextView textView, priceText, soldText, amountText;
		public ImageView imageView, showImage;
		public Button btn_add, btn_sub;
	}

	/**
	 * position is not stored. The counters are built here, so every count starts at zero.
	 */
	public RightAdapter(Shop context, ArrayList<ShopUtil> shopUtils,
			int position, ArrayList<Object> objects,String store_open) {
		this.context = context;
		this.shopUtils = shopUtils;
		this.store_open = store_open;
		this.objects = objects;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initArray();
	}

	/**
	 * Gives every good in every array a "0" counter, then copies the lists into lists from last to
	 * first. Calling it again replaces both lists and resets all counts.
	 */
	public void initArray() {
		G_arraylist = new ArrayList<ArrayList<String>>();
		lists = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < objects.size(); i++) {
			JSONArray[] info = new JSONArray[objects.size()];
			info[i] = (JSONArray) objects.get(i);
			ArrayList<String> counts = new ArrayList<String>();
			for (int j = 0; j < info[i].length(); j++) {
				counts.add("0");
			}
			G_arraylist.add(counts);
		}
		for (int k = G_arraylist.size() - 1; k >= 0; k--) {
			lists.add(G_arraylist.get(k));
		}
	}

	@Override
	public int getCount() {
		return shopUtils.size();
	}

	@Override
	public Object getItem(int position) {
		return shopUtils.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.shop_right, null);
			viewHolder = new ViewHolder();

			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.right_text);
			viewHolder.soldText = (TextView) convertView
					.findViewById(R.id.sold_text);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.shop_image);
			viewHolder.showImage = (ImageView) convertView
					.findViewById(R.id.show_big_image);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.shop_price);
			viewHolder.amountText = (TextView) convertView
					.findViewById(R.id.good_amount);
			viewHolder.btn_add = (Button) convertView
					.findViewById(R.id.add_button);
			viewHolder.btn_sub = (Button) convertView
					.findViewById(R.id.sub_button);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// the listeners below act on this row's own views, not on the last bound row's
		final ViewHolder holder = viewHolder;

		// A null image URL hides the picture; any other value is loaded by the shared ImageLoader
		// instance.
		String imageURL = shopUtils.get(position).getImages();

		if (imageURL == null) {
			viewHolder.imageView.setVisibility(View.GONE);
		} else {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imageURL,
					viewHolder.imageView);
		}

		// place picks the category's count list. position must be within that list, so shopUtils
		// must hold the goods of the same category.
		viewHolder.amountText.setText(lists.get(place).get(position));
		viewHolder.textView.setText(shopUtils.get(position).getNames());
		// The price must parse as a double: "12" shows as 12.0 followed by the grey per-item unit,
		// and a non-numeric price throws NumberFormatException.
		DecimalFormat format = new DecimalFormat("0.0");
		String str = "<big>"
				+ format.format(Double.parseDouble(shopUtils.get(position)
						.getPrice())) + "</big>" + "<font color='lightgray'>"
				+ "元/件" + "</font>";
		viewHolder.priceText.setText(Html.fromHtml(str));

		viewHolder.soldText.setText(shopUtils.get(position).getTitle());
		viewHolder.btn_add.setBackgroundResource(R.drawable.add);
		viewHolder.btn_sub.setBackgroundResource(R.drawable.minus);

		// userId is a single field rewritten on every bind, so all listeners read the token from
		// the most recent getView; an empty token counts as not logged in and only shows a toast.
		preferences = context.getSharedPreferences("kuai", Context.MODE_PRIVATE);
		userId = preferences.getString("idToken", "");
		
		viewHolder.btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The buttons act only when store_open is "0"; otherwise the press makes both
				// buttons of this row unclickable and changes no count.
				if (store_open != null && store_open.equals("0")) {
					if(userId.length() == 0){
						Toast.makeText(context, "登陆后才能尽情购物哦", Toast.LENGTH_SHORT).show();			
					}else{
					location = position;
					int num = Integer.parseInt(lists.get(place).get(position));
					// Caps at 99: a count of 99 or more is written back as "99", so a press at 99
					// still calls cartData with 99.
					if (num >= 99) {
						lists.get(place).remove(position);
						lists.get(place).add(position, "99");
					} else {
						lists.get(place).remove(position);
						lists.get(place).add(position, String.valueOf(num + 1));
					}
					// location was just set, so cartData reports this row; notifyDataSetChanged
					// then rebinds every visible row from lists.
					cartData();
					notifyDataSetChanged();
					
				}
				} else {
					holder.btn_add.setClickable(false);
					holder.btn_sub.setClickable(false);
				}
			}
	});
		viewHolder.btn_sub.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (store_open != null && store_open.equals("0")) {
				if(userId.length() == 0){
					Toast.makeText(context, "登陆后才能尽情购物哦", Toast.LENGTH_SHORT).show();			
				}else{
					location = position;
					int num = Integer.parseInt(lists.get(place).get(position));
					// Floors at 0: a press at 0 rewrites "0", greys this row's amount text and
					// still reports 0 to the cart.
					if (num <= 0) {
						lists.get(place).remove(position);
						lists.get(place).add(position, "0");
						holder.amountText.setTextColor(Color.GRAY);

					} else {
						lists.get(place).remove(position);
						lists.get(place).add(position, String.valueOf(num - 1));
					}
					cartData();
					notifyDataSetChanged();
				}
				
		} else {
			holder.btn_add.setClickable(false);
			holder.btn_sub.setClickable(false);
		}
		}
	});

		// 显示大图监听
		viewHolder.showImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the good's names, price, solds, intro, show and images values to
				// Shop.showImage in that order.
				context.showImage(shopUtils.get(position).getNames(),
						shopUtils.get(position).getPrice(), shopUtils.get(position)
						.getSolds(), shopUtils.get(position)
						.getIntro(), shopUtils.get(position)
						.getShow(), shopUtils.get(position)
						.getImages());
			}
		});

		return convertView;
	}
	
	/**
	 * Does not refresh the list; rows use the new place on their next bind.
	 */
	public void setPlace(int place) {
		this.place = place;
	}

	/**
	 * Copies the pressed good's name, count, price, image and id into fields and a new map, then
	 * hands the map to Shop.cartData with the tag "shelf". The count travels as a string.
	 */
	public void cartData() {

		shopNames = shopUtils.get(location).getNames();
		shopNums = lists.get(place).get(location);
		shopPrice = shopUtils.get(location).getPrice();
		shopImage = shopUtils.get(location).getImages();
		shopId = shopUtils.get(location).getIds();

		maps = new HashMap<String,String>();
		maps.put("shopNames", shopNames);
		maps.put("shopNums", shopNums);
		maps.put("shopPrice", shopPrice);
		maps.put("shopImage", shopImage);
		maps.put("shopId", shopId);
		context.cartData(maps, "shelf");
	}
	
	/**
	 * Searches every category for goods whose "id" equals goodId and overwrites each match's
	 * counter with goodNum, using the mirrored index from initArray (array i maps to lists index
	 * size - 1 - i). goodNum is stored unparsed, and entries whose JSON access fails are printed
	 * and skipped.
	 */
	public void response(String goodId, String goodNum){
		shopId = goodId;
		shopNums = goodNum;
		for (int i = 0; i < objects.size(); i++) {
			JSONArray[] info = new JSONArray[objects.size()];
			info[i] = (JSONArray) objects.get(i);
			for (int j = 0; j < info[i].length(); j++) {
				try {
					if (((JSONObject) info[i].get(j)).getString("id").equals(
							shopId)) {
						lists.get(objects.size() - 1 - i).remove(j);
						lists.get(objects.size() - 1 - i).add(j, shopNums);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Redraws once, after all matches are written.
		notifyDataSetChanged();
	}

}
