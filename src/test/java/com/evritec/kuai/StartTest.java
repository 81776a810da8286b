/*
 * Robolectric tests of the start flow and the tab screen. The first test follows LoadingActivity
 * to the guide, then from the guide's button to the tabs, and then checks that a second
 * LoadingActivity goes straight to the tabs. The second test switches tabs with the guide buttons
 * and with the static showMoreTab. The helper next polls for a started screen, and tab builds a
 * tab's screen by hand.
 */
package com.evritec.kuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.evritec.kuai.ui.FirstLeader;
import com.evritec.kuai.ui.LoadingActivity;
import com.evritec.kuai.ui.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Start and tabs */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** the next screen an activity starts, waiting for its timers and the main looper */
	static Intent next(Activity activity) throws InterruptedException {
		// Polls up to 100 times at 50 ms each, about 5 seconds, so a screen started after a timer
		// or from another thread is still seen. Each round first runs whatever is already due on
		// the main looper.
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		// Fails instead of returning null, so callers can call getComponent on the result
		// directly.
		throw new AssertionError("no screen started");
	}

	@Test
	public void firstLaunchShowsTheGuideLaterLaunchesTheTabs() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent guide = next(loading);
		assertEquals(FirstLeader.class.getName(), guide.getComponent().getClassName());

		FirstLeader leader = Robolectric.buildActivity(FirstLeader.class, guide).setup().get();
		leader.findViewById(R.id.goto_app).performClick();
		assertEquals(TabHostActivity.class.getName(), next(leader).getComponent().getClassName());

		// Built in the same test after the guide was left, so it relies on state from the first
		// launch outliving those activities.
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(TabHostActivity.class.getName(), next(again).getComponent().getClassName());
	}

	/** the screen a tab shows: Robolectric's TabHost keeps a tab's Intent without starting it */
	static Activity tab(TabHost host, String tag) {
		Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		// Builds the screen with the tab's own Intent so its extras reach it, and setup runs it
		// through create, start and resume.
		Activity activity = Robolectric.buildActivity(activityClass(content), content).setup().get();
		// Runs work that setup posted to the main looper before the caller inspects the screen.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The cast is unchecked. A class that is not an Activity passes here and fails only
			// later, in buildActivity.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void tabsSwitchAndRepeatSelectsMore() throws Exception {
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals("首页", host.getCurrentTabTag());
		Activity home = tab(host, "首页");
		assertEquals("大连市 中山区", ((TextView) home.findViewById(R.id.location_text)).getText().toString());

		tabs.findViewById(R.id.guide_find).performClick();
		assertEquals("更多", host.getCurrentTabTag());
		tabs.findViewById(R.id.guide_home).performClick();
		assertEquals("首页", host.getCurrentTabTag());

		// Called without an instance, yet the next line reads this host's tab. The test therefore
		// relies on the call reaching the TabHostActivity built above.
		TabHostActivity.showMoreTab();
		assertEquals("更多", host.getCurrentTabTag());
		// isShown is true only if the button and all its ancestors are visible, here on a freshly
		// built screen with no login.
		assertTrue(tab(host, "更多").findViewById(R.id.login_button).isShown());
	}
}
