/*
 * Shows a bottom popup that lists phone numbers from one comma-separated string and places a call
 * to the tapped number. A tap indexes the split array phones, while PhoneAdapter receives the raw
 * string, so rows line up only if both split it the same way. The main button only dismisses, and
 * the popup is focusable, content-high and dimmed like the account popup.
 */
package com.evritec.kuai.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.PhoneAdapter;

public class PhonePop extends PopupWindow {
	private View myView;
	private Button mainButton;
	private ListView phoneList;
	private String[] phones;
	private PhoneAdapter adapter;

	@SuppressWarnings("deprecation")
	public PhonePop(final Activity context, String phone) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.phone_pop, null);
		mainButton = (Button) myView.findViewById(R.id.main_phone_button);
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// For "111,222" phones is ["111","222"], and tapping row 1 dials "tel:222". A string
		// without commas gives one entry.
		phones = phone.split(",");
		phoneList = (ListView) myView.findViewById(R.id.phone_list);
		adapter = new PhoneAdapter(context, phone);
		adapter.notifyDataSetChanged();
		phoneList.setAdapter(adapter);
		phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ACTION_CALL starts the call directly rather than opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phones[position]));
				context.startActivity(intent);
				// The popup closes right after the call activity is started.
				dismiss();
			}
		});
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}
}
