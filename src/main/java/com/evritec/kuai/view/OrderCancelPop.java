/*
 * Builds a full-screen popup from the order_cancel_pop layout whose single button forwards clicks
 * to the caller's listener. It slides with AnimBottom and has a fully transparent background, so
 * only the layout itself is visible.
 */
package com.evritec.kuai.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.kuai.R;

public class OrderCancelPop extends PopupWindow {
	private View myView;
	private Button goButton;

	@SuppressWarnings("deprecation")
	public OrderCancelPop(final Context context,
			final View.OnClickListener onClickListener) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_cancel_pop, null);
		goButton = (Button) myView.findViewById(R.id.cancel_go_order);
		// The button does not dismiss the popup; closing is left to the caller's listener.
		goButton.setOnClickListener(onClickListener);
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0 makes this background fully transparent.
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 255, 255, 255));
		this.setBackgroundDrawable(dw);
	}

}
