package com.evritec.kuai.jpush;

import android.content.Context;

import com.evritec.kuai.base.Connection;

/** Helpers for setting the push alias. */
public class ExampleUtil {

	/** Whether the device has a connected network. */
	public static boolean isConnected(Context context) {
		return new Connection().isNetworkAvailable(context);
	}
}
