/*
 * Lists the user's delivery addresses for ManageAddActivity. Each row shows the name, address,
 * phone and delivery fee, and rows whose type is "1" get a gray background. Each row's button
 * opens SignAddActivity with that address's fields as extras. It is launched through the
 * activity's startActivityForResult with request code 1, so the result returns to
 * ManageAddActivity.
 */
package com.evritec.kuai.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.tool.AddressUtil;
import com.evritec.kuai.ui.ManageAddActivity;
import com.evritec.kuai.ui.SignAddActivity;

import java.util.ArrayList;

public class ManageAddressAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * The initializer is replaced by the constructor argument, so the adapter reads the caller's
	 * list directly.
	 */
	private ArrayList<AddressUtil> addressUtils = new ArrayList<AddressUtil>();
	ManageAddActivity context;
	/**
	 * Shared field, rebuilt on every button click.
	 */
	private Intent intent;
	public ManageAddressAdapter(ManageAddActivity context,ArrayList<AddressUtil> arrayList){
		this.context=context;
		this.addressUtils=arrayList;
		layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addressUtils.size();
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
	public View getView(final int position, View v, ViewGroup parent) {
		Hodler hodler=null;
		if(v==null){
			v=layoutInflater.inflate(R.layout.address_manage_item, null);
			hodler=new Hodler();
			hodler.personView=(TextView) v.findViewById(R.id.person_name_text);
			hodler.addressView=(TextView) v.findViewById(R.id.full_ads_text);
			hodler.phoneView=(TextView) v.findViewById(R.id.phone_text);
			hodler.signButton=(Button) v.findViewById(R.id.sign_address);
			hodler.sendText=(TextView) v.findViewById(R.id.send_price);
			hodler.addLayout=(LinearLayout) v.findViewById(R.id.address_ll);
			
			v.setTag(hodler);
		}else{
			hodler=(Hodler) v.getTag();
		}
		
		// getType() must be non-null here; any value other than "1" gets the white background.
		if (addressUtils.get(position).getType().equals("1")) {
			hodler.addLayout.setBackgroundResource(R.color.backgray);
		}else{
			// Both branches set the background because a recycled row may still carry the gray
			// from an earlier row.
			hodler.addLayout.setBackgroundResource(R.color.white);
		}
		
		hodler.personView.setText(addressUtils.get(position).getName());
		hodler.addressView.setText(addressUtils.get(position).getAddress());
		hodler.phoneView.setText(addressUtils.get(position).getPhones());
		// For example, a send value of "5" shows as "配送费:5元".
		hodler.sendText.setText("配送费:"+addressUtils.get(position).getSend()+"元");
		
		hodler.signButton.setTag(position);
		//编辑地址信息
		hodler.signButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent=new Intent();
				intent.setClass(context, SignAddActivity.class);
				intent.putExtra("name", addressUtils.get(position).getName());
				intent.putExtra("phone", addressUtils.get(position).getPhones());
				intent.putExtra("address", addressUtils.get(position).getAddress());
				intent.putExtra("id", addressUtils.get(position).getIds());
				// The extra keys "x" and "y" carry getLat() and getLng() respectively.
				intent.putExtra("x", addressUtils.get(position).getLat());
				intent.putExtra("y", addressUtils.get(position).getLng());
				//进入签约收货地址
				context.startActivityForResult(intent, 1);
			}
		});
		
		return v;
	}
	public static class Hodler {
		public TextView personView;
		public TextView addressView;
		public TextView phoneView;
		public Button signButton;
		public TextView sendText;
		public LinearLayout addLayout;
	}
}
