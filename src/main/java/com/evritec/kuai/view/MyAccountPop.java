/*
 * Builds a full-width bottom popup from the exit_popwindow layout with three buttons. Only the
 * sure button runs the caller's listener, while the other two just dismiss the popup. The popup is
 * focusable, sized to its content, slides with AnimBottom and sits on a dark translucent
 * background.
 */
package com.evritec.kuai.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evritec.kuai.R;

public class MyAccountPop extends PopupWindow {
	private View myView;
	private Button sureButton;
	private Button mainButton;
	private Button cancelButton;
	
	@SuppressWarnings("deprecation")
	public MyAccountPop(Activity context,final View.OnClickListener onClickListener){
		super(context);
		myView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.exit_popwindow, null);
		sureButton = (Button) myView.findViewById(R.id.sure_button);
		cancelButton = (Button) myView.findViewById(R.id.no_button);
		mainButton = (Button) myView.findViewById(R.id.filter_button);
		// The sure button does not dismiss on its own; the caller's listener must close the popup
		// if needed.
		sureButton.setOnClickListener(onClickListener);
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB 0xb0000000 is black at alpha 176 of 255, so whatever lies behind shows through
		// dimmed.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}
}
