/*
 * Builds a full-screen, non-focusable popup from the order_pay_pop layout whose single button runs
 * the caller's listener. It slides with AnimBottom over a fully transparent background.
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

public class PaySucceedPop extends PopupWindow {
	private View myView;
	private Button payButton;

	@SuppressWarnings("deprecation")
	public PaySucceedPop(final Activity context,
			final View.OnClickListener clickListener) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_pay_pop, null);
		payButton = (Button) myView.findViewById(R.id.pop_pay_btn);
		// The button only forwards clicks; it never dismisses, so the listener is responsible for
		// closing.
		payButton.setOnClickListener(clickListener);
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0 leaves only the layout's own drawing visible.
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 255, 255, 255));
		this.setBackgroundDrawable(dw);
	}

}
