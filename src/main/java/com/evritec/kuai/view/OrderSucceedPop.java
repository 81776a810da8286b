/*
 * Builds a full-screen, non-focusable popup from the order_succeed_pop layout with one button
 * wired to the caller's listener. It slides with AnimBottom over a fully transparent background,
 * and nothing in it dismisses the popup, so the listener must do that.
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

public class OrderSucceedPop extends PopupWindow {
	private View myView;
	private Button sureButton;

	@SuppressWarnings("deprecation")
	public OrderSucceedPop(final Activity context,
			final View.OnClickListener onClickListener) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_succeed_pop, null);
		sureButton = (Button) myView.findViewById(R.id.pop_succeed_btn);
		sureButton.setOnClickListener(onClickListener);
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// Non-focusable, so key events such as back go to the window underneath rather than this
		// popup.
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 255, 255, 255));
		this.setBackgroundDrawable(dw);
	}

}
