package com.evritec.kuai.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.kuai.R;

/**
 * Bottom popup telling that the order has waited long; its button runs the caller's listener
 * (call the district's phone). Back or a tap outside closes it.
 */
public class TipsPop extends PopupWindow {
	private View myView;
	private Button phoneButton;

	@SuppressWarnings("deprecation")
	public TipsPop(final Activity context,
			final View.OnClickListener onClickListener) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.friendly_reminder, null);
		phoneButton = (Button) myView.findViewById(R.id.touch_phone);
		phoneButton.setOnClickListener(onClickListener);
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

}
