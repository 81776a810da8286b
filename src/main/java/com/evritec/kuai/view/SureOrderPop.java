/*
 * Builds a full-screen, non-focusable popup from the order_sure_pop layout with one button wired
 * to the caller's listener. It slides with AnimBottom over a fully transparent background. gone
 * hides that button, leaving the popup with no control that closes it.
 */
package com.evritec.kuai.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.kuai.R;

public class SureOrderPop extends PopupWindow {
	private View myView;
	private Button sureButton;

	@SuppressWarnings("deprecation")
	public SureOrderPop(final Activity context,
			final View.OnClickListener onClickListener) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_sure_pop, null);
		sureButton = (Button) myView.findViewById(R.id.pop_sure_btn);
		// The button only forwards clicks; dismissing is up to the listener.
		sureButton.setOnClickListener(onClickListener);
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 255, 255, 255));
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Hides the button, which then takes no layout space; nothing here shows it again.
	 */
	public void gone() {
		sureButton.setVisibility(View.GONE);
	}

}
