/*
 * Tests of placing and following errand orders on MapActivity, under Robolectric against the test
 * server. Before each test login() logs in and moves the seeded orders aside, so orders the app
 * places are the only ones unless a test puts them back. open() builds the map screen and waits
 * for the runners' markers. runner() calls the server as runner 7 to take, finish or cancel an
 * order, and pop() with shown() tells which popup the screen put up by the button it holds.
 * close() tears down any screen open() built so that its polling does not outlive the test.
 */
package com.evritec.kuai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.evritec.kuai.ui.DriverDetails;
import com.evritec.kuai.ui.DriverGrade;
import com.evritec.kuai.ui.MapActivity;
import com.evritec.kuai.ui.MyOrderFinish;
import com.evritec.kuai.ui.OrderDetail;
import com.evritec.kuai.ui.PayOrder;
import com.evritec.kuai.ui.SearchActivity;
import com.evritec.kuai.ui.WorkActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import server.KuaiServer;

/** Errand order (MapActivity) */
@RunWith(RobolectricTestRunner.class)
public class ErrandTest {
	/**
	 * Fetched per test; its data is the store the app's requests read and change.
	 */
	KuaiServer server;
	/**
	 * Kept so close() can take the screen through pause, stop and destroy after the test.
	 */
	ActivityController<MapActivity> screen;
	MapActivity map;
	/**
	 * The seeded orders, set aside by login(); a test puts them back with
	 * server.data.put("orders", seeded).
	 */
	JSONArray seeded;

	/** the errand screen once the runners near the fix arrived */
	void open() throws Exception {
		// setup() runs create, start and resume, so the screen's first requests go out before
		// open() returns.
		screen = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("phone", "0411-1234567")).setup();
		map = screen.get();
		// Runner 8's marker is the wait condition, on the assumption that once it shows the nearby
		// runners have arrived.
		Kuai.until(() -> marker(8) != null);
	}

	/** logged in, with no orders unless a test puts back the seeded ones */
	@Before
	public void login() throws Exception {
		server = Kuai.server();
		Kuai.login();
		seeded = server.data.getJSONArray("orders");
		server.data.put("orders", new JSONArray());
	}

	@After
	public void close() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	/** the map's marker of the runner */
	Marker marker(int runner) {
		// The screen stores each runner's id as a marker's period, so a match on it finds that
		// runner's marker; null means it isn't shown yet.
		for (Marker marker : ((MapView) map.findViewById(R.id.my_mapView)).getMap().getMapScreenMarkers()) {
			if (marker.getPeriod() == runner) {
				return marker;
			}
		}
		return null;
	}

	/** acts as runner 7 */
	static void runner(String action, String orderId) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://api.errand.example/runner/" + action
				+ "?orderId=" + orderId + "&runnerId=7").openConnection();
		// The test fails unless the server answers with code 0, so a take, finish or cancel it
		// refused can't pass silently.
		assertEquals(0, new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).getInt("code"));
	}

	static PopupWindow pop() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static boolean shown(int button) {
		// The latest popup counts only while showing and only if it holds this button, which tells
		// the success, sure, finish and call popups apart.
		return pop() != null && pop().isShowing() && pop().getContentView().findViewById(button) != null;
	}

	JSONObject newest() throws Exception {
		JSONArray orders = server.data.getJSONArray("orders");
		// The last entry in the server's orders; with the list emptied by login(), that is the
		// order the test just placed.
		return orders.getJSONObject(orders.length() - 1);
	}

	String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	void click(int id) {
		map.findViewById(id).performClick();
	}

	void task(String work) {
		click(R.id.work_button);
		// Skips the task picker: the request the button started is answered with result code 1,
		// the given work and an empty explanation.
		shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivity(), 1,
				new Intent().putExtra("work", work).putExtra("explain", ""));
	}

	@Test
	public void textOrderPlacedTakenFinished() throws Exception {
		open();
		Marker marker = marker(7);
		// The info window of runner 7's marker names the runner; clicking it starts the details
		// screen, which loads 2 reviews.
		View window = map.getInfoContents(marker);
		assertEquals("王跑跑", ((TextView) window.findViewById(R.id.map_driver_name)).getText().toString());
		map.onInfoWindowClick(marker);
		DriverDetails details = Robolectric.buildActivity(DriverDetails.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		ListView reviews = (ListView) details.findViewById(R.id.details_list);
		Kuai.until(() -> reviews.getAdapter() != null && reviews.getCount() == 2);

		click(R.id.start_button);
		Intent search = shadowOf(map).getNextStartedActivity();
		SearchActivity places = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		((EditText) places.findViewById(R.id.search_input)).setText("星海");
		ListView found = (ListView) places.findViewById(R.id.search_list);
		Kuai.until(() -> found.getAdapter() != null && found.getCount() == 2);
		// The first of the two places found for "星海" is chosen, and its result goes back to the
		// map as the start, saved as 星海广场.
		shadowOf(found).performItemClick(0);
		shadowOf(map).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

		click(R.id.work_button);
		Intent pick = shadowOf(map).getNextStartedActivity();
		WorkActivity work = Robolectric.buildActivity(WorkActivity.class, pick).setup().get();
		ListView kinds = (ListView) work.findViewById(R.id.left_list), items = (ListView) work.findViewById(R.id.right_list);
		Kuai.until(() -> kinds.getAdapter() != null);
		// Kind 1 and its first item give the task "代送：送一份文件"; the special note typed before the
		// pick ends up as the order's teshuText.
		shadowOf(kinds).performItemClick(1);
		((EditText) work.findViewById(R.id.special_explain)).setText("小心轻放");
		shadowOf(items).performItemClick(0);
		shadowOf(map).receiveResult(pick, shadowOf(work).getResultCode(), shadowOf(work).getResultIntent());
		assertEquals("代送：送一份文件", text(R.id.work_button));

		click(R.id.pay_bill);
		Kuai.until(() -> shown(R.id.pop_succeed_btn));
		JSONObject order = newest();
		// A new order has status 0 and shows the cancel button until a runner takes it.
		assertEquals("0", order.getString("status"));
		assertEquals("星海广场", order.getString("start_name"));
		assertEquals("小心轻放", order.getString("teshuText"));
		assertEquals(View.VISIBLE, map.findViewById(R.id.order_cancel).getVisibility());

		runner("take", order.getString("oid"));
		Kuai.until(() -> shown(R.id.pop_sure_btn));
		pop().getContentView().findViewById(R.id.pop_sure_btn).performClick();
		// Confirming the taken order hides the order panel.
		assertEquals(View.GONE, map.findViewById(R.id.map_order_rrl).getVisibility());
		// Moves the main looper's clock on 2 seconds so delayed work the screen posted falls due;
		// after it the going list shows the taken order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Kuai.until(() -> ((ListView) map.findViewById(R.id.going_order_list)).getCount() == 1);
		runner("finish", order.getString("oid") + "&paotui_price=8&paotui_sale=50&buy_price=12.5");
		Kuai.until(() -> shown(R.id.pop_finish_btn));
		// The finished list and the grading screen read the server on their own, apart from the
		// map screen.
		MyOrderFinish finished = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		Kuai.until(() -> OrderTest.rows(finished, R.id.finish_list) == 1);
		DriverGrade grade = Robolectric.buildActivity(DriverGrade.class, OrderTest.click(finished, R.id.finish_list, 0))
				.setup().get();
		assertEquals("16.5元", OrderTest.text(grade, R.id.total_price));	// 8 at half price, and 12.5 of goods
	}

	@Test
	public void aRunnerWithNoRatingsIsGradedZero() throws Exception {
		server.data.put("orders", seeded);
		// A score of "null" with 0 ratings must still show as a grade.
		KuaiServer.find(server.data.getJSONArray("runners"), "id", "8").put("zongfen", "null").put("pingfen_count", "0");
		MyOrderFinish finished = Robolectric.buildActivity(MyOrderFinish.class).setup().get();
		Kuai.until(() -> OrderTest.rows(finished, R.id.finish_list) == 2);
		DriverGrade grade = Robolectric.buildActivity(DriverGrade.class, OrderTest.click(finished, R.id.finish_list, 0))
				.setup().get();
		assertEquals("0.0", OrderTest.text(grade, R.id.order_grade_score));
	}

	@Test
	public void aRunnerWithoutRatingsScoresZero() throws Exception {
		// Runner 8 with total 0 over 0 ratings shows 0.0 on its details screen.
		server.data.getJSONArray("runners").getJSONObject(1).put("zongfen", "0").put("pingfen_count", "0");
		open();
		map.getInfoContents(marker(8));
		map.onInfoWindowClick(marker(8));
		DriverDetails details = Robolectric.buildActivity(DriverDetails.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		assertEquals("0.0", ((TextView) details.findViewById(R.id.driver_detail_score)).getText().toString());
	}

	@Test
	public void aReviewWithoutCommentKeepsTheRowsInStep() throws Exception {
		// The first review of runner 7 loses its comment; the second row must still show its own
		// comment, not a shifted one.
		server.data.getJSONArray("runners").getJSONObject(0).getJSONArray("reviews").getJSONObject(0).remove("pingjia");
		DriverDetails details = Robolectric.buildActivity(DriverDetails.class,
				new Intent().putExtra("id", "7").putExtra("grade", "4.5").putExtra("count", "2")).setup().get();
		ListView reviews = (ListView) details.findViewById(R.id.details_list);
		Kuai.until(() -> reviews.getChildCount() == 2);
		assertEquals("评论:态度还行", ((TextView) reviews.getChildAt(1).findViewById(R.id.driver_details_evaluate))
				.getText().toString());
	}

	@Test
	public void aPickerClosedWithoutAResultChangesNothing() throws Exception {
		open();
		String start = text(R.id.start_button);
		click(R.id.start_button);
		// A cancelled result with no data leaves the start button's text as it was.
		shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(start, text(R.id.start_button));
	}

	@Test
	public void typingEmptiesThePlacesUntilTheNewOnesCome() throws Exception {
		SearchActivity places = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("address", "请选择出发地点")).setup().get();
		EditText input = (EditText) places.findViewById(R.id.search_input);
		ListView found = (ListView) places.findViewById(R.id.search_list);
		input.setText("星海");
		Kuai.until(() -> found.getCount() == 2);
		// Changing the text clears the old list at once, before the single place for the longer
		// text arrives.
		input.setText("星海公园");
		assertEquals(0, found.getCount());
		Kuai.until(() -> found.getCount() == 1);
		shadowOf(found).performItemClick(0);
		// The chosen place goes back under "start".
		assertEquals("星海公园", shadowOf(places).getResultIntent().getStringExtra("start"));
	}

	@Test
	public void emptyCategoriesAreLeftOut() throws Exception {
		JSONArray kinds = server.data.getJSONArray("categories");
		// Only one category, and it is empty: that screen shows no kinds list at all, as checked
		// at the end.
		server.data.put("categories", new JSONArray().put(new JSONArray()));
		WorkActivity none = Robolectric.buildActivity(WorkActivity.class).setup().get();
		// An empty category first, then two real ones; the empty one is dropped, so position 1 is
		// the second real kind and its first item gives the task.
		server.data.put("categories", new JSONArray().put(new JSONArray()).put(kinds.get(0)).put(kinds.get(1)));
		WorkActivity work = Robolectric.buildActivity(WorkActivity.class).setup().get();
		ListView left = (ListView) work.findViewById(R.id.left_list), items = (ListView) work.findViewById(R.id.right_list);
		Kuai.until(() -> left.getAdapter() != null);
		shadowOf(left).performItemClick(1);
		shadowOf(items).performItemClick(0);
		assertEquals("代送：送一份文件", shadowOf(work).getResultIntent().getStringExtra("work"));
		assertEquals(null, ((ListView) none.findViewById(R.id.left_list)).getAdapter());	// only empty ones: no lists
	}

	@Test
	public void aWaitingOrderKeepsItsClockAndOffersACallAfter30Seconds() throws Exception {
		// Seeded order 2 copied as order 104, waiting, placed 28 seconds ago, so the 30-second
		// mark is passed about 2 seconds after the screen opens.
		server.data.getJSONArray("orders").put(new JSONObject(seeded.getJSONObject(2).toString())
				.put("oid", "104").put("status", "0").put("otime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis() - 28000))));
		open();
		assertEquals(View.VISIBLE, map.findViewById(R.id.order_cancel).getVisibility());
		Kuai.until(() -> shown(R.id.touch_phone));
		// The clock counts from the order's placing time, not from opening the screen, and reads
		// under a minute here.
		assertTrue(text(R.id.clocking_button).startsWith("00:"));
		pop().getContentView().findViewById(R.id.touch_phone).performClick();
		assertTrue(shown(R.id.phone_list));
	}

	@Test
	public void noTaskChosenIsRefused() throws Exception {
		open();
		click(R.id.pay_bill);
		// A missing task is refused on the screen, so no order reaches the server.
		assertEquals("请选择代办任务", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.data.getJSONArray("orders").length());
	}

	@Test
	public void cancelWorksOnlyBeforeARunnerTookTheOrder() throws Exception {
		open();
		task("代买：买早餐");
		click(R.id.pay_bill);
		Kuai.until(() -> map.findViewById(R.id.order_cancel).getVisibility() == View.VISIBLE);
		click(R.id.order_cancel);
		Kuai.until(() -> map.findViewById(R.id.order_button_lly).getVisibility() == View.VISIBLE);
		// Status 3 marks the cancelled order, and the order buttons are back for a new one.
		assertEquals("3", newest().getString("status"));

		click(R.id.pay_bill);
		Kuai.until(() -> map.findViewById(R.id.order_cancel).getVisibility() == View.VISIBLE);
		runner("take", newest().getString("oid"));
		click(R.id.order_cancel);
		Kuai.until(() -> "订单已被接,正在选取最优跑腿员中".equals(ShadowToast.getTextOfLatestToast()));
		// Once taken, cancelling is refused with a toast, and the order stays at status 1.
		assertEquals("1", newest().getString("status"));
	}

	@Test
	public void voiceOrderRecordsUploadsAndRefusesShortOnes() throws Exception {
		// Recordings are written under the external storage, here /sdcard, which must exist first.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		new File("/sdcard").mkdirs();
		// Every read returns a full buffer of silence after sleeping as long as that much audio
		// would take.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 16); // 8000 samples of 2 bytes a second
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		open();
		click(R.id.voice);
		// Too short a hold is refused with a toast, and with no recording the order can't be
		// placed.
		hold(500);
		assertEquals("时间过短", ShadowToast.getTextOfLatestToast());
		click(R.id.pay_bill);
		assertEquals("请说一下你的代办任务", ShadowToast.getTextOfLatestToast());

		hold(1500);
		// A long enough recording hides the record button.
		assertEquals(View.GONE, map.findViewById(R.id.record_button).getVisibility());
		click(R.id.pay_bill);
		Kuai.until(() -> shown(R.id.pop_succeed_btn));
		JSONObject order = newest();
		assertEquals("1", order.getString("orderType"));
		// A voice order has orderType 1, and its voice name starts with the user id 1 and an
		// underscore.
		assertTrue(order.getString("voice").startsWith("1_"));

		runner("take", order.getString("oid"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView orders = (ListView) map.findViewById(R.id.going_order_list);
		Kuai.until(() -> orders.getChildCount() == 1);
		orders.getChildAt(0).findViewById(R.id.order_process_task).performClick();
		File played = new File(map.getFilesDir(), "kmt.amr");
		Kuai.until(() -> played.length() > 0);
		// The file played from the task row must match the recording byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("/sdcard/Kuai.mp3")), Files.readAllBytes(played.toPath()));
	}

	/** holds record_button down for the given milliseconds of event time */
	void hold(long millis) throws InterruptedException {
		View record = map.findViewById(R.id.record_button);
		// The up event is stamped millis after the down event, so 500 and 1500 differ only in
		// event time; the 300 ms sleep between them gives the recorder real time to read.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(300);
		record.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void runnerCancelsTheTrackedOrderAndRowsOpenDetailOrPayment() throws Exception {
		server.data.put("orders", seeded);
		open();
		ListView orders = (ListView) map.findViewById(R.id.going_order_list);
		Kuai.until(() -> orders.getCount() == 5); // 101, 201-204 in progress; the latest taken, 204, is tracked
		// Rows alternate between order detail and payment screens, each getting its order's id.
		Class<?>[] opens = {OrderDetail.class, PayOrder.class, OrderDetail.class, PayOrder.class, OrderDetail.class};
		for (int row = 0; row < 5; row++) {
			shadowOf(orders).performItemClick(row);
			Intent next = shadowOf(map).getNextStartedActivity();
			assertEquals(opens[row].getName(), next.getComponent().getClassName());
			// Row 0 is seeded order 0 and rows 1 to 4 are seeded orders 3 to 6, e.g. row 4 is
			// order 204.
			assertEquals(seeded.getJSONObject(row == 0 ? 0 : row + 2).getString("oid"), next.getStringExtra("orderId"));
		}
		// 204 alone in progress, so that no later poll of the screen moves the tracking to another order
		server.data.put("orders", new JSONArray().put(seeded.getJSONObject(6)));
		runner("cancel", "204");
		// The cancel popup appears for the tracked order that the runner cancelled.
		Kuai.until(() -> shown(R.id.cancel_go_order));
	}

	@Test
	public void loggedInElsewhereLeaves() throws Exception {
		// A token that is not the user's current one, as if another device had logged in since.
		RuntimeEnvironment.getApplication().getSharedPreferences("kuai", Context.MODE_PRIVATE).edit().putString("idToken", "1|old").commit();
		screen = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("phone", "")).setup();
		// The map screen leaves on its own once the server rejects the token, shows the toast and
		// empties idToken.
		Kuai.until(() -> screen.get().isFinishing());
		assertEquals("您的账号在其他设备登录,请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals("", AccountTest.kuai("idToken"));
	}
}
