/*
 * Builds a full-screen, non-focusable popup from the order_error_pop layout. Its single button
 * only forwards clicks to the caller's listener, and it slides with AnimBottom over a fully
 * transparent background.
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

public class OrderErrorPop extends PopupWindow {
	private View myView;
	private Button goButton;

	@SuppressWarnings("deprecation")
	public OrderErrorPop(final Context context,
			final View.OnClickListener onClickListener) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_error_pop, null);
		goButton = (Button) myView.findViewById(R.id.error_sure);
		// Nothing here dismisses the popup, so the caller's listener decides whether it closes.
		goButton.setOnClickListener(onClickListener);
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// Left non-focusable, so the popup does not take focus and key events such as back still
		// reach the window underneath.
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 255, 255, 255));
		this.setBackgroundDrawable(dw);
	}

}
