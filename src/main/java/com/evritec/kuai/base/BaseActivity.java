package com.evritec.kuai.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.Toast;

import com.tomato.common.DES;

/**
 * Base of the app's screens: toasts, stored preferences, the encrypted token
 * sent as idtoken, intent extras and screen changes.
 */
public abstract class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();
	protected String error;

	protected abstract void findViewById();

	/** a plain View, as the screens were written against, so that calls taking a View resolve */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public void DisPlay(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public String preferences(String file, String key) {
		return getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public void store(String file, String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void clear(String file) {
		getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** the stored idToken, DES-encrypted for the idtoken parameter */
	public String encode() {
		try {
			return new DES("DES_KEY_PLACEHOLDER").encrypt(preferences("kuai", "idToken"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String bundle(String key) {
		return getIntent().getStringExtra(key);
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/** a short shake */
	public void animation(View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(3));
		view.startAnimation(shake);
	}

	public void sendBroadcast(String value) {
		Intent intent = new Intent("com.evritec.kuai");
		intent.putExtra("broadcast", value);
		sendBroadcast(intent);
	}
}
