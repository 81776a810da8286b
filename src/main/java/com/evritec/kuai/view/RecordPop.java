/*
 * Shows a full-screen recording overlay with a voice-status image, a round button and a countdown
 * text. sure and cancel switch the image and button between the open/green and close/red
 * drawables. time starts a self-rescheduling Runnable on timeHandler, which counts countTime down,
 * shows the last seconds and dismisses the popup at zero. The Handler binds to the thread that
 * constructs the popup.
 */
package com.evritec.kuai.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.kuai.R;

public class RecordPop extends PopupWindow {
	private View myView;
	private Button layerButton;
	private TextView countText;
	private ImageView voiceImage;
	/**
	 * Starts at 10 and is decremented before each display, never reset here.
	 */
	private int countTime = 10;
	private Handler timeHandler = new Handler();

	@SuppressWarnings("deprecation")
	public RecordPop(Activity context) {
		super(context);
		myView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.map_voice_layer, null);
		layerButton = (Button) myView.findViewById(R.id.whether_cancel);
		voiceImage = (ImageView) myView.findViewById(R.id.voice_status);
		countText = (TextView) myView.findViewById(R.id.count_down);

		this.setContentView(myView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		// White at alpha 200 of 255, so the overlay mostly hides what lies behind it.
		ColorDrawable dw = new ColorDrawable(Color.argb(200, 255, 255, 255));
		this.setBackgroundDrawable(dw);
	}

	public void sure() {
		voiceImage.setBackgroundResource(R.drawable.voice_open);
		layerButton.setBackgroundResource(R.drawable.button_circle_green);
	}

	public void cancel() {
		voiceImage.setBackgroundResource(R.drawable.voice_close);
		layerButton.setBackgroundResource(R.drawable.button_circle_red);
	}

	public void time() {
		// The first tick runs as soon as the handler processes it, with no delay. Ten ticks later
		// countTime is 0, about nine seconds after the call.
		timeHandler.post(run);
	}
	// counts down once per second, shows the last five seconds and closes at zero
	private Runnable run = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			countTime--;
			// The text first shows 5 on the fifth tick; earlier ticks leave it unchanged.
			if (countTime <= 5) {
				countText.setText(countTime + "秒");
			}
			if (countTime <= 0) {
				// Removes any still-queued copy of this runnable before dismissing, so no further
				// ticks run.
				timeHandler.removeCallbacks(run);
				dismiss();
			} else {
				timeHandler.postDelayed(run, 1000);
			}
		}
	};

}
