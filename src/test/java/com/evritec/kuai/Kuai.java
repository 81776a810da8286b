package com.evritec.kuai;

import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.KuaiServer;

/** What the tests share: the server replacement, a logged-in user, waiting for replies. */
public class Kuai {

	/** the server replacement, its state seeded anew */
	public static KuaiServer server() throws Exception {
		return KuaiServer.start();
	}

	/** logs the seeded user 1 in, as the login screen stores it */
	public static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("kuai", Context.MODE_PRIVATE).edit()
				.putString("idToken", "1|s1").putString("phone", "13800000001").commit();
	}

	/** runs the main looper until the condition holds (HTTP replies arrive on it; the screens poll every 10 s) */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("condition not reached");
	}
}
