/*
 * Binds cart entries (string maps keyed "shopNames", "shopNums", "shopPrice", "shopImage",
 * "shopId") to rows that show a name, a quantity and minus/plus buttons. Each button carries its
 * row position as a tag, and the one shared click listener stores that position in location before
 * calling handleSub or handleAdd and then cartData. The quantity handlers rewrite "shopNums" in
 * the caller's list and refresh the view. cartData then copies the entry into a fresh map and
 * passes it to Shop.cartData with "cart". Because all three methods read location, it must hold
 * the intended row before any of them is called.
 */
package com.evritec.kuai.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.ui.Shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//购物车List适配器
public class CartPopAdapter extends BaseAdapter {
	/**
	 * The caller's own list, edited in place by the quantity handlers, so Shop sees the new counts
	 * in the list it passed in.
	 */
	private ArrayList<Map<String, String>> mapInfo;
	/**
	 * Row index written by the click listener; the public handleAdd and handleSub also read it, so
	 * outside callers must set the row first.
	 */
	private int location;
	Shop context;
	private Map<String,String> maps;
    private LayoutInflater inflater=null;
	private int number;
	
	public CartPopAdapter(Shop context,ArrayList<Map<String, String>> mapInfo) {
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
		return mapInfo.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup p) {
		final ViewHolder holder;
		if(v==null){
			v=inflater.inflate(R.layout.shopping_cart_popwindow_tem, null);
			holder=new ViewHolder();
			holder.goodText=(TextView)v.findViewById(R.id.cart_pop_item);
			holder.amountText=(TextView)v.findViewById(R.id.carts_amount);
			holder.subButton=(Button) v.findViewById(R.id.subtract);
			holder.addButton=(Button) v.findViewById(R.id.increase);
			
			v.setTag(holder);
		}
		else{
			holder=(ViewHolder) v.getTag();
		}
			// Tags are reset on every bind because a recycled row may now show a different
			// position; the listener parses them back into an int.
			holder.subButton.setTag(position);//位置
			holder.addButton.setTag(position);
			
			holder.amountText.setText(mapInfo.get(position).get("shopNums"));//数量
	     	holder.goodText.setText(mapInfo.get(position).get("shopNames"));
		
		holder.subButton.setOnClickListener(clickListener);
		holder.addButton.setOnClickListener(clickListener);
		return v;
	}
	//购物车数量按钮点击事件
		View.OnClickListener clickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					switch (v.getId()) {
					case R.id.subtract:
						location=Integer.parseInt(v.getTag().toString());//position
						
						handleSub();
						// Runs after the count change so Shop gets the updated number, e.g. "0"
						// after subtracting from "1".
						cartData();
						break;
	
					case R.id.increase:
						location=Integer.parseInt(v.getTag().toString());//position
						
						handleAdd();
						cartData();
					default:
						break;
				}
			}
		};
		
		//点击+–
		public void handleAdd(){
			// 数量加一
			number = Integer.parseInt(mapInfo.get(location).get("shopNums"));
			// Caps the count at 99: "99" stays "99", while "5" becomes "6".
			if (number >= 99) {
				mapInfo.get(location).remove("shopNums");
				mapInfo.get(location).put("shopNums", "99");
			} else {
				mapInfo.get(location).remove("shopNums");
				mapInfo.get(location).put("shopNums", String.valueOf(number + 1));
			}
			notifyDataSetChanged();//更新适配器
		}
		public void handleSub(){
			// 数量减一
			number = Integer.parseInt(mapInfo.get(location).get("shopNums"));
			// Floors the count at zero and keeps the row, so "1" becomes "0" and "3" becomes "2".
			if (number <= 1) {
				mapInfo.get(location).remove("shopNums");
				mapInfo.get(location).put("shopNums", "0");
			} else {
				mapInfo.get(location).remove("shopNums");
				mapInfo.get(location).put("shopNums", String.valueOf(number - 1));
			}
			notifyDataSetChanged();//更新适配器
		}
		//数据处理
		private void cartData(){
			// A new map on each call, so the map handed to Shop is separate from the list's entry.
			maps=new HashMap<String, String>();
			maps.put("shopNames",mapInfo.get(location).get("shopNames"));
			maps.put("shopNums", mapInfo.get(location).get("shopNums"));
			maps.put("shopPrice", mapInfo.get(location).get("shopPrice"));
			maps.put("shopImage", mapInfo.get(location).get("shopImage"));
			maps.put("shopId", mapInfo.get(location).get("shopId"));
			context.cartData(maps, "cart");
		}
	
	public static class ViewHolder {
		public TextView goodText;
		public TextView amountText;
		
		public Button subButton;
        public Button addButton;
	}
}
