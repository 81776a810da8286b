/*
 * Builds a full-screen, non-focusable popup from the order_finish_pop layout. Unlike its sibling
 * popups it takes no caller listener: its one button simply dismisses it. It slides with
 * AnimBottom over a fully transparent background.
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

public class OrderFinishPop extends PopupWindow {
	private View myView;
	private Button sureButton;

	@SuppressWarnings("deprecation")
	public OrderFinishPop(final Activity context) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.order_finish_pop, null);
		// The content view is set first here, and the button is then found in the inflated myView.
		this.setContentView(myView);
		sureButton = (Button) myView.findViewById(R.id.pop_finish_btn);
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is the only action; the caller is not notified of the tap.
				dismiss();
			}
		});
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 255, 255, 255));
		this.setBackgroundDrawable(dw);
	}

}
