/*
 * Splash screen that waits 2000 ms, then opens the guide screens on the first launch and the main
 * tab screen afterwards, based on a launch counter kept in the "count" preferences.
 */
package com.evritec.kuai.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evritec.kuai.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int count;

	@SuppressLint("WorldReadableFiles")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		preferences = getSharedPreferences("count", MODE_WORLD_READABLE);
		// The counter is read once here; a missing value defaults to 0, which marks a first
		// launch.
		count = preferences.getInt("count", 0);
		load();
	}

	public void load() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// the guide screens are shown only on the first launch
				if (count == 0) {
					startActivity(new Intent(LoadingActivity.this,
							FirstLeader.class));
				} else {
					startActivity(new Intent(LoadingActivity.this,
							TabHostActivity.class));
				}
				editor = preferences.edit();
				// Pre-increment stores count + 1, so the first launch writes 1 and each later
				// launch a larger number; only zero matters to the branch above.
				editor.putInt("count", ++count);
				editor.commit();
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		}, 2000);
	}
}
