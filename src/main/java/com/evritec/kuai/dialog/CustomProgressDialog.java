/*
 * Builds the waiting dialog from its layout and style; create it through createDialog so that
 * setMessage finds the message view, and setMessage returns the dialog so calls can be chained.
 */
package com.evritec.kuai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evritec.kuai.R;

/** The waiting dialog: a turning circle and a message. */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		TextView text = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// Without the layout the text view is missing, and the message is skipped.
		if (text != null) {
			text.setText(message);
		}
		return this;
	}
}
