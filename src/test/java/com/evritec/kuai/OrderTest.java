/*
 * Exercises the order screens against KuaiServer's seeded orders, usually after Kuai.server() and
 * Kuai.login(): MyOrder with its in-progress, finished and cancelled pages, OrderDetail,
 * DriverGrade, LookMap and PayOrder. Tests change server.data directly between steps to stand for
 * what happens elsewhere, then wait with Kuai.until for the screens' next replies. rows() reports
 * -1 for a missing list or adapter, so waits on a count stay false until data arrives. Tests that
 * leave MyOrderProcess running end with stopRefresh so its timer does not outlive the test.
 */
package com.evritec.kuai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.evritec.kuai.ui.DriverGrade;
import com.evritec.kuai.ui.LookMap;
import com.evritec.kuai.ui.MyOrder;
import com.evritec.kuai.ui.MyOrderCancel;
import com.evritec.kuai.ui.MyOrderFinish;
import com.evritec.kuai.ui.MyOrderProcess;
import com.evritec.kuai.ui.OrderDetail;
import com.evritec.kuai.ui.PayOrder;
import com.evritec.pay.PayService;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.KuaiServer;

/** My orders, order detail, pay order */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Counts the rows of the list with this id in the activity, with the same -1 rule as the view
	 * overload.
	 */
	static int rows(Activity activity, int list) {
		return rows(activity.findViewById(list));
	}

	static int rows(View list) {
		// Gives -1 while the list is missing or has no adapter yet, so it never equals an expected
		// count, 0 included, before the first reply.
		return list == null || ((ListView) list).getAdapter() == null ? -1 : ((ListView) list).getAdapter().getCount();
	}

	/** a view of one of MyOrder's pages (each page is its screen's own window) */
	static View page(MyOrder orders, int id) {
		// The pager's children are the hosted pages, so the id is searched inside each child.
		ViewGroup pager = (ViewGroup) orders.findViewById(R.id.viewpager);
		View view = null;
		// Stops at the first child that holds the id; if none does, null is returned, which rows()
		// then reports as -1.
		for (int i = 0; i < pager.getChildCount() && view == null; i++) {
			view = pager.getChildAt(i).findViewById(id);
		}
		return view;
	}

	static String text(Object root, int id) {
		// Accepts an activity or any view as the search root; any other object throws
		// ClassCastException.
		View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** clicks a row and gives the screen it opened */
	static Intent click(Activity activity, int list, int row) {
		ListView view = (ListView) activity.findViewById(list);
		// Builds the row view from the adapter and passes it along, so a listener that reads the
		// clicked view gets a real row; row serves as position and id.
		view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
		// Pops the started intent, or gives null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	static JSONObject order(KuaiServer server, String oid) throws Exception {
		// Looks up the order by oid in the server's orders array; tests edit the returned object
		// in place to change later replies.
		return KuaiServer.find(server.data.getJSONArray("orders"), "oid", oid);
	}

	/** the in-progress screen's own refresh, with no order in progress, stops its 10 s timer */
	static void stopRefresh(KuaiServer server, MyOrderProcess process) throws Exception {
		// With the orders replaced by an empty array, the next refresh returns no rows.
		server.data.put("orders", new JSONArray());
		// Calls netWork() directly rather than waiting for the timer, then waits for the empty
		// list.
		process.netWork();
		Kuai.until(() -> rows(process, R.id.process_order) == 0);
	}

	/** Robolectric's package manager lacks this, which starting a page through LocalActivityManager asks */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class NoSandbox extends ShadowApplicationPackageManager {
		/**
		 * A fixed package name satisfies the caller; a test installs this shadow through its
		 * Config.
		 */
		@Implementation
		protected String getSdkSandboxPackageName() {
			return "com.android.sdksandbox";
		}
	}

	@Test
	@Config(shadows = NoSandbox.class)
	public void myOrdersTabsRefreshAndCancelReasons() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		// the device's system context, which Robolectric leaves unset, is what LocalActivityManager starts pages with
		ReflectionHelpers.setField(ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"),
				"currentActivityThread"), "mSystemContext", RuntimeEnvironment.getApplication().getBaseContext());
		// Building MyOrder registers it as the static MyOrder.orderActivity, which the next
		// assertion checks.
		MyOrder orders = Robolectric.buildActivity(MyOrder.class).setup().get();
		assertSame(orders, MyOrder.orderActivity);
		TabHost host = (TabHost) orders.findViewById(R.id.tabhost);
		// Selecting tab 1 moves the pager to page 1, so tab and pager stay in step.
		host.setCurrentTab(1);
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
		// The seeded data gives five orders in progress and two finished, each page loading its
		// own list.
		Kuai.until(() -> rows(page(orders, R.id.process_order)) == 5 && rows(page(orders, R.id.finish_list)) == 2);
		// the runner finishes 101: in progress refreshes on its 10 s timer, and its broadcast refreshes finished
		order(server, "101").put("status", "2").put("end_time", "2026-12-16 09:30:00").put("money", "23");
		// The order leaves in progress (5 to 4) and joins finished (2 to 3) only after both pages
		// have reloaded.
		Kuai.until(() -> rows(page(orders, R.id.process_order)) == 4 && rows(page(orders, R.id.finish_list)) == 3);
		Kuai.until(() -> rows(page(orders, R.id.my_cancel_order)) == 1);
		ListView finish = (ListView) page(orders, R.id.finish_list);
		View row = finish.getAdapter().getView(0, null, finish);
		// The finished row formats end_time as month, day, hour and minute, and money as a float,
		// so 23 shows as 23.0元.
		assertEquals("完成时间：12月16日 09时30分", text(row, R.id.finish_time));
		assertEquals("23.0元", text(row, R.id.order_money));
		// An unrated finished order offers rating in its action field.
		assertEquals("评分", text(row, R.id.finish_phone));
		ListView cancel = (ListView) page(orders, R.id.my_cancel_order);
		assertEquals("取消原因：用户取消", text(cancel.getAdapter().getView(0, null, cancel), R.id.cancel_reason));
		// Back finishes MyOrder, but the in-progress page's timer is stopped separately through
		// that page's context, the MyOrderProcess that hosts it.
		orders.findViewById(R.id.my_order_back).performClick();
		assertTrue(orders.isFinishing());
		stopRefresh(server, (MyOrderProcess) page(orders, R.id.process_order).getContext());
	}

	@Test
	public void finishedOrderIsRatedOnceAndZeroStarsRefused() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		MyOrderFinish finish = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		Kuai.until(() -> rows(finish, R.id.finish_list) == 2);
		// DriverGrade is built from the intent that the first finished row started.
		DriverGrade grade = Robolectric.buildActivity(DriverGrade.class, click(finish, R.id.finish_list, 0)).setup().get();
		assertEquals("李快快", text(grade, R.id.driver_name));
		assertEquals("跑腿费:10元", text(grade, R.id.grade_task_money));
		// Submitting with no stars only toasts and leaves the screen open.
		grade.findViewById(R.id.grade_submit).performClick();
		assertEquals("请给一个评分吧", ShadowToast.getTextOfLatestToast());
		((RatingBar) grade.findViewById(R.id.grade_bar)).setRating(4);
		((TextView) grade.findViewById(R.id.grade_comment)).setText("准时");
		// With 4 stars and a comment the submit is accepted, a toast confirms it and the screen
		// finishes.
		grade.findViewById(R.id.grade_submit).performClick();
		Kuai.until(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(grade.isFinishing());
		// The server now holds the comment on order 102. Runner 8's total score reads 9, and its
		// second review carries the 4 stars as 4.0.
		assertEquals("准时", order(server, "102").getString("user_dokc"));
		JSONObject runner = KuaiServer.find(server.data.getJSONArray("runners"), "id", "8");
		assertEquals("9", runner.getString("zongfen"));
		assertEquals("4.0", runner.getJSONArray("reviews").getJSONObject(1).getString("pingfen"));

		// A fresh finished screen shows the rated order's action as details instead of rating.
		MyOrderFinish again = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		Kuai.until(() -> rows(again, R.id.finish_list) == 2);
		ListView list = (ListView) again.findViewById(R.id.finish_list);
		assertEquals("详情", text(list.getAdapter().getView(0, null, list), R.id.finish_phone));
		// The rated order's grade screen shows the stored 4 stars and hides submit, so an order is
		// rated only once.
		DriverGrade rated = Robolectric.buildActivity(DriverGrade.class, click(again, R.id.finish_list, 0)).setup().get();
		assertEquals(4f, ((RatingBar) rated.findViewById(R.id.grade_bar)).getRating(), 0);
		assertEquals(View.GONE, rated.findViewById(R.id.grade_submit).getVisibility());
	}

	@Test
	public void finishedVoiceTaskPlaysFromTheMediaServer() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		// The four bytes are stored Base64-encoded under the keys 1 and 1_205.mp3 in the server's
		// voice data.
		byte[] recording = {1, 2, 3, 4};
		server.data.put("voices", new JSONObject().put("1",
				new JSONObject().put("1_205.mp3", Base64.getEncoder().encodeToString(recording))));
		MyOrderFinish finish = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		Kuai.until(() -> rows(finish, R.id.finish_list) == 2);
		ListView list = (ListView) finish.findViewById(R.id.finish_list);
		// Clicking the content of finished row 1, a voice task, fetches the recording.
		list.getAdapter().getView(1, null, list).findViewById(R.id.finish_content).performClick();
		File played = new File(finish.getFilesDir(), "kmt.amr");
		// ShadowMediaPlayer plays only sources it has media info for, here 1000 ms long with no
		// preparation delay, registered before the file arrives.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Kuai.until(() -> played.length() > 0);
		// The saved file matches the four bytes exactly, so the Base64 reply is decoded before
		// writing.
		assertArrayEquals(recording, Files.readAllBytes(played.toPath()));
	}

	@Test
	public void emptyLists() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		// With no orders at all, each list gets an empty adapter (count 0, not -1) and shows its
		// empty-state view.
		server.data.put("orders", new JSONArray());
		Activity process = Robolectric.buildActivity(MyOrderProcess.class).setup().get();
		Activity finish = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		Activity cancel = Robolectric.buildActivity(MyOrderCancel.class).setup().get();
		Kuai.until(() -> rows(process, R.id.process_order) == 0 && rows(finish, R.id.finish_list) == 0
				&& rows(cancel, R.id.my_cancel_order) == 0);
		assertTrue(process.findViewById(R.id.no_process_order).isShown());
		assertTrue(finish.findViewById(R.id.no_finish_order).isShown());
		assertTrue(cancel.findViewById(R.id.no_cancel_order).isShown());
	}

	@Test
	public void firstOrderAndOnlinePaymentPickDetailOrPay() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		MyOrderProcess process = Robolectric.buildActivity(MyOrderProcess.class).setup().get();
		Kuai.until(() -> rows(process, R.id.process_order) == 5);
		// 101 offline; 201 first order with goods bought; 202 first order, fee only; 203 online unpaid; 204 online paid
		Class<?>[] screens = { OrderDetail.class, PayOrder.class, OrderDetail.class, PayOrder.class, OrderDetail.class };
		// Row i must open screens[i]: rows 1 and 3 go to PayOrder, and the other rows go to
		// OrderDetail.
		for (int i = 0; i < screens.length; i++) {
			assertEquals("row " + i, screens[i].getName(), click(process, R.id.process_order, i).getComponent().getClassName());
		}
		ListView list = (ListView) process.findViewById(R.id.process_order);
		// The first-order row and the paid online row show their own status texts.
		assertEquals("首单", text(list.getAdapter().getView(1, null, list), R.id.order_process_status));
		assertEquals("已支付", text(list.getAdapter().getView(4, null, list), R.id.order_process_status));
		stopRefresh(server, process);
	}

	@Test
	public void anOrderMissingAKeyIsLeftOutOfItsList() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		// Order 102 and order 103 fill the two finished rows, so with their voice key gone the
		// finished list is empty: a row missing a key is skipped rather than failing the list.
		order(server, "102").remove("voice");
		order(server, "103").remove("voice");
		// Order 205 is made cancelled, and it still shows with its content read as a voice order.
		order(server, "205").put("status", "3").put("cancel_time", "2026-12-13 16:10:00").put("cancelText", "用户取消");
		Activity finish = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		Activity cancel = Robolectric.buildActivity(MyOrderCancel.class).setup().get();
		Kuai.until(() -> rows(finish, R.id.finish_list) == 0 && rows(cancel, R.id.my_cancel_order) == 1);
		ListView list = (ListView) cancel.findViewById(R.id.my_cancel_order);
		assertEquals("任务内容： 语音下单", text(list.getAdapter().getView(0, null, list), R.id.cancel_content));
	}

	@Test
	public void aRunnerWithNoRatingsScoresZero() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		// Runner 7 gets a zero total over zero ratings, and row 0's score still reads 0.0.
		KuaiServer.find(server.data.getJSONArray("runners"), "id", "7").put("zongfen", "0").put("pingfen_count", "0");
		MyOrderProcess process = Robolectric.buildActivity(MyOrderProcess.class).setup().get();
		Kuai.until(() -> rows(process, R.id.process_order) == 5);
		ListView list = (ListView) process.findViewById(R.id.process_order);
		assertEquals("0.0", text(list.getAdapter().getView(0, null, list), R.id.order_process_score));
		stopRefresh(server, process);
	}

	static Activity detail(String oid) throws Exception {
		// Opens OrderDetail for the order id and waits until its list has at least one row.
		Intent intent = new Intent().putExtra("orderId", oid);
		Activity detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
		Kuai.until(() -> rows(detail, R.id.order_detail_list) > 0);
		return detail;
	}

	@Test
	public void orderDetailCallsAndShowsTheRunnerOnTheMap() throws Exception {
		Kuai.server();
		Kuai.login();
		Activity detail = detail("203");
		ListView list = (ListView) detail.findViewById(R.id.order_detail_list);
		// Online order 203 gets eight rows; row 6's 50 is among the price rows, against six rows
		// for order 101 below.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("王跑跑", text(list.getAdapter().getView(0, null, list), R.id.detail_info));
		assertEquals("50", text(list.getAdapter().getView(6, null, list), R.id.detail_info));

		// Row 7 is the footer holding the call and map buttons.
		View foot = list.getAdapter().getView(7, null, list);
		foot.findViewById(R.id.make_phone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog places the call; idling runs the click's posted work before the
		// intent is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000007", call.getDataString());

		foot.findViewById(R.id.look_map_btn).performClick();
		Intent look = shadowOf(detail).getNextStartedActivity();
		assertEquals(LookMap.class.getName(), look.getComponent().getClassName());
		// LookMap puts the runner's marker first on the map, titled with the runner's name and
		// with the work number as snippet.
		LookMap map = Robolectric.buildActivity(LookMap.class, look).setup().get();
		Marker marker = ((MapView) map.findViewById(R.id.look_mapView)).getMap().getMapScreenMarkers().get(0);
		assertEquals("王跑跑", marker.getTitle());
		assertEquals("工号:A007", marker.getSnippet());
	}

	@Test
	public void payTypeZeroHidesThePriceRows() throws Exception {
		Kuai.server();
		Kuai.login();
		// Offline order 101 has no price rows, leaving six.
		assertEquals(6, rows(detail("101"), R.id.order_detail_list));
	}

	@Test
	public void payOrderShowsWhatIsOwedAndStaysUnpaid() throws Exception {
		Kuai.server();
		Kuai.login();
		PayOrder pay = Robolectric.buildActivity(PayOrder.class, new Intent().putExtra("orderId", "203")).setup().get();
		// Waits for the pay button to become enabled, which follows the order reply.
		Kuai.until(() -> pay.findViewById(R.id.pay_online).isEnabled());
		assertEquals("王跑跑", text(pay, R.id.pay_name));
		// Shows a 10.00 fee, an 8.0 discount and 58.00 to pay.
		assertEquals("跑腿费:10.00元", text(pay, R.id.pay_paotui));
		assertEquals("优惠:8.0折", text(pay, R.id.pay_sale));
		assertEquals("实付:58.00元", text(pay, R.id.real_pay));
		PayOrder first = Robolectric.buildActivity(PayOrder.class, new Intent().putExtra("orderId", "201")).setup().get();
		Kuai.until(() -> first.findViewById(R.id.pay_online).isEnabled());
		// First order 201 waives the runner fee and still shows what is paid.
		assertEquals("首单减免跑腿费 实付:30.00元", text(first, R.id.pay_paotui) + " " + text(first, R.id.real_pay));
		// With the payment stub unpaid, paying only toasts.
		pay.findViewById(R.id.pay_online).performClick();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// PayService.setPaid is static, so the finally resets it for later tests even when an
		// assertion fails.
		try {
			PayService.setPaid(true);
			pay.findViewById(R.id.pay_online).performClick();
			// Once paid, confirming in the pay popup finishes PayOrder.
			shadowOf(pay.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_pay_btn)
					.performClick();
			assertTrue(pay.isFinishing());
		} finally {
			PayService.setPaid(false);
		}
	}
}
