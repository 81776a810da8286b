/*
 * Drives the home tab of TabHostActivity under Robolectric against the KuaiServer replacement. It
 * checks the district text, notice, ad pager, phone list, fee and join pages, the errand map start
 * and district changes picked through LocationSelect. Helpers build the tab host into the shared
 * static host, follow the intent the last click started, and hand a finished LocationSelect's
 * result code and intent back to home as an activity result. Each test calls Kuai.server() first
 * so the server data is seeded anew. Login state is whatever sits in shared preferences when
 * home() builds the screen, so Kuai.login() or a stored token must come before home().
 */
package com.evritec.kuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.evritec.kuai.ui.InputLoginActivity;
import com.evritec.kuai.ui.LocationSelect;
import com.evritec.kuai.ui.MapActivity;
import com.evritec.kuai.ui.TabHostActivity;
import com.umeng.update.UmengUpdateAgent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home screen (MainActivity) */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * activity has no view with that id.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Holds the tab host from the latest home() call, kept static so tests can read the current
	 * tab tag after screens switch it; each home() call replaces it.
	 */
	static TabHost host;

	/**
	 * Builds and sets up a fresh TabHostActivity and takes the activity behind the 首页 tab.
	 */
	static Activity home() throws Exception {
		host = Robolectric.buildActivity(TabHostActivity.class).setup().get().getTabHost();
		Activity home = StartTest.tab(host, "首页");
		// Idles the main looper until the ad pager has an adapter, so callers get a screen whose
		// first data has been set.
		Kuai.until(() -> ((ViewPager) home.findViewById(R.id.adv_pager)).getAdapter() != null);
		return home;
	}

	static Activity next(Activity activity) {
		// Pops the most recently started intent from the shadow's queue, so a second call sees
		// only a later start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Builds and sets up the activity class StartTest gives for that intent, with the intent
		// attached.
		return Robolectric.buildActivity(StartTest.activityClass(intent), intent).setup().get();
	}

	/** picks a place found for the text in LocationSelect, as home receives it */
	static ListView choose(Activity home, String place, int row) throws Exception {
		// Opening the district selector starts LocationSelect, and next() builds it so the typed
		// text drives its search.
		home.findViewById(R.id.district_select).performClick();
		Activity select = next(home);
		((TextView) select.findViewById(R.id.location_input)).setText(place);
		ListView places = (ListView) select.findViewById(R.id.location_list);
		// The search reply arrives on the main looper, so the test waits for the adapter before
		// clicking; row is passed as both position and id.
		Kuai.until(() -> places.getAdapter() != null);
		places.performItemClick(null, row, row);
		// The click must finish LocationSelect, and back() then hands its result to home.
		back(home, select);
		// Returned so callers can count the hits the search produced.
		return places;
	}

	static void back(Activity home, Activity select) {
		// Fails unless the selector has finished itself, which picking a place or backing out must
		// do.
		assertTrue(select.isFinishing());
		// Delivers the selector's result code and result intent to home as if LocationSelect had
		// returned to it; the request intent names LocationSelect so Robolectric can match home's
		// start.
		shadowOf(home).receiveResult(new Intent(home, LocationSelect.class), shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
	}

	@Test
	public void homeShowsTheDistrictAndOpensItsServices() throws Exception {
		Kuai.server();
		// The logged-in user keeps home on its own tab; a rejected token would switch it, as the
		// last test shows.
		Kuai.login();
		Activity home = home();
		// Before any choice, the screen shows the default city and district.
		assertEquals("大连市 中山区", text(home, R.id.location_text));
		assertEquals("元旦服务时间调整", text(home, R.id.notice_title));
		ViewPager ads = (ViewPager) home.findViewById(R.id.adv_pager);
		assertEquals(2, ads.getAdapter().getCount());
		// Waits until the first ad page exists and its image has loaded before moving the clock.
		Kuai.until(() -> ads.getChildCount() > 0 && ((ImageView) ads.getChildAt(0)).getDrawable() != null);
		// Moving the main looper's clock 3 seconds lets the pager's auto-cycle fire, moving from
		// page 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ads.getCurrentItem());	// the ads cycle
		// Clicking an ad that has a link opens the promotion web page with that link loaded.
		ads.getChildAt(0).performClick();
		WebView ad = (WebView) next(home).findViewById(R.id.popularize_webview);
		assertEquals("http://m.errand-service.example/ad/winter.html", shadowOf(ad).getLastLoadedUrl());

		// The notice popup shows the full notice text, and opening it hides the bulletin row.
		home.findViewById(R.id.notice_show).performClick();
		PopupWindow notice = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertEquals("元旦当天接单时间为9:00至18:00，请提前下单。",
				((TextView) notice.getContentView().findViewById(R.id.notice_content)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.bulletin_rll).getVisibility());

		home.findViewById(R.id.call_phone).performClick();
		ListView phones = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.phone_list);
		assertEquals(2, phones.getAdapter().getCount());
		// Picking row 1 of the two numbers starts an ACTION_CALL intent with that number.
		phones.performItemClick(null, 1, 1);
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000007", call.getDataString());

		// The fee page URL carries the current district's code as its qu parameter.
		home.findViewById(R.id.charge_normal).performClick();
		WebView fees = (WebView) next(home).findViewById(R.id.charge_webview);
		assertEquals("http://m.errand-service.example/charge.php?qu=210202", shadowOf(fees).getLastLoadedUrl());
		home.findViewById(R.id.join_us).performClick();
		assertEquals("http://m.errand-service.example/apply.php", shadowOf(home).getNextStartedActivity().getDataString());

		// While logged in, the errand button opens MapActivity with the district's phone numbers
		// joined by a comma in the phone extra.
		home.findViewById(R.id.call_errand).performClick();
		Intent errand = shadowOf(home).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), errand.getComponent().getClassName());
		assertEquals("0411-88880001,13900000007", errand.getStringExtra("phone"));

		// Row 2 of the four hits becomes the location. The text switches to that place's full
		// address and the ads reload for its district, one ad this time.
		ListView places = choose(home, "广场", 2);
		assertEquals(4, places.getAdapter().getCount());	// 大连's places with an address
		assertEquals("大连市西岗区人民广场", text(home, R.id.location_text));
		Kuai.until(() -> ads.getAdapter().getCount() == 1);
		// By now the push alias is the logged-in user's id and at least one update check has run.
		assertEquals("1", JPushInterface.alias);
		assertTrue(UmengUpdateAgent.checks > 0);
		assertEquals("首页", host.getCurrentTabTag());
		// A single back press does not leave; it only shows the exit hint toast.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Checks that the list follows each search reply: four hits for the first text, then none for
	 * a longer text. A reply without hits must clear the old rows rather than keep them.
	 */
	@Test
	public void aSearchWithoutHitsEmptiesThePlaces() throws Exception {
		Kuai.server();
		Activity select = Robolectric.buildActivity(LocationSelect.class).setup().get();
		TextView input = (TextView) select.findViewById(R.id.location_input);
		ListView places = (ListView) select.findViewById(R.id.location_list);
		input.setText("广场");
		Kuai.until(() -> places.getCount() == 4);
		input.setText("广场东");
		Kuai.until(() -> places.getCount() == 0);
	}

	@Test
	public void districtNoticeAdLinkAndLoginRules() throws Exception {
		Kuai.server();
		// Home's token check rejects this stored token, so home switches the tab host to 更多 and
		// toasts that the account logged in on another device.
		RuntimeEnvironment.getApplication().getSharedPreferences("kuai", Context.MODE_PRIVATE).edit()
				.putString("idToken", "1|old").commit();	// logged in elsewhere since
		Activity home = home();
		Kuai.until(() -> "更多".equals(host.getCurrentTabTag()));
		assertEquals("您的账号在其他设备登录,请重新登陆", ShadowToast.getTextOfLatestToast());
		ViewPager ads = (ViewPager) home.findViewById(R.id.adv_pager);
		Kuai.until(() -> ads.getChildCount() == 2);
		// Clicking an ad without a link starts nothing. After the errand click, the only started
		// activity is the login screen, and the queue is then empty.
		ads.getChildAt(1).performClick();	// the ad without a link
		home.findViewById(R.id.call_errand).performClick();
		assertEquals(InputLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());

		// Backing out of the selector, and then a cancelled result with no intent, both leave the
		// old district and its notice in place.
		home.findViewById(R.id.district_select).performClick();
		Activity select = next(home);
		select.findViewById(R.id.location_back).performClick();
		back(home, select);
		shadowOf(home).receiveResult(new Intent(home, LocationSelect.class), Activity.RESULT_CANCELED, null);
		assertEquals("大连市 中山区", text(home, R.id.location_text));
		assertEquals(View.VISIBLE, home.findViewById(R.id.bulletin_rll).getVisibility());

		choose(home, "人民", 0);	// 西岗区: no notice
		// Once the single ad of the new district has loaded, the bulletin row is hidden because
		// this district has no notice.
		Kuai.until(() -> ads.getAdapter().getCount() == 1);
		assertEquals(View.GONE, home.findViewById(R.id.bulletin_rll).getVisibility());

		choose(home, "星海", 0);	// 沙河口区: notice, no phone, no ads
		Kuai.until(() -> ads.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, home.findViewById(R.id.bulletin_rll).getVisibility());
		assertEquals("沙河口区即将开通", text(home, R.id.notice_title));
		// With no runner phone in this district, the call button only toasts.
		home.findViewById(R.id.call_phone).performClick();
		assertEquals("当前区域没有接单员", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.district_select).performClick();
		select = next(home);
		// Relocating makes the selector finish by itself once the location fix arrives. Its result
		// carries the located district code, and home reloads that district's two ads.
		select.findViewById(R.id.again_location).performClick();
		Activity located = select;
		Kuai.until(() -> located.isFinishing());
		back(home, located);
		Kuai.until(() -> ads.getAdapter().getCount() == 2);
		assertEquals("210202", shadowOf(located).getResultIntent().getStringExtra("district"));

		choose(home, "北站", 0);	// 甘井子区: not served, nothing of 中山区 stays
		// Home toasts, then clears ads and notice, and the call button finds no phones.
		AccountTest.toast("当前区域暂未开通服务");
		assertEquals(0, ads.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.bulletin_rll).getVisibility());
		home.findViewById(R.id.call_phone).performClick();
		assertEquals("当前区域没有接单员", ShadowToast.getTextOfLatestToast());
		// Building home again replaces host, so the tab check below reads the new tab host.
		home();	// logged out now: home stays on its tab
		assertEquals("首页", host.getCurrentTabTag());
	}
}
