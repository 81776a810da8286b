/*
 * A bottom popup that shows notice text set through setText and closes from its own button; it
 * fills the screen width, sizes its height to the content and slides in with the bottom animation
 * style.
 */
package com.evritec.kuai.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.kuai.R;

/**
 * Bottom popup showing the district's notice; its button closes it.
 */
public class NoticePop extends PopupWindow {
	private View myView;
	private Button dismissButton;
	private TextView contentText;

	@SuppressWarnings("deprecation")
	public NoticePop(final Activity context) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.notice_pop, null);
		contentText = (TextView) myView.findViewById(R.id.notice_content);
		dismissButton = (Button) myView.findViewById(R.id.notice_dismiss);
		dismissButton.setOnClickListener(new View.OnClickListener() {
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
		// A translucent background is set, which a focusable PopupWindow needs before Back or a
		// tap outside can dismiss it.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Can be called before or after the popup is shown; the text view updates in place.
	 */
	public void setText(String text) {
		contentText.setText(text);
	}
}
