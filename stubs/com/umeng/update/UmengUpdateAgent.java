/*
 * Stand-in for the Umeng update check (the update service can't be had here):
 * it records the check; there is never a newer version to offer.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static boolean updateOnlyWifi = true;
	public static int checks;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		checks++;
	}
}
