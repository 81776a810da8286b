/*
 * Covers the shop flow against KuaiServer. NearbyShops lists shops by distance from a stored
 * location fix, and Shop shows goods by category with a cart. SureOrder checks out with an address
 * from ManageAddActivity, addresses are added, edited and deleted, and ShopOrderDetail shows and
 * cancels a shop order. Screens are opened through open(), which builds the activity and waits for
 * its list adapter; child screens started for result get their results delivered back with
 * receiveResult. Tests edit the server data between steps and read it back to check what the
 * screens sent.
 */
package com.evritec.kuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.kuai.custom.RefreshableView;
import com.evritec.kuai.ui.AddAddActivity;
import com.evritec.kuai.ui.LocationSelect;
import com.evritec.kuai.ui.ManageAddActivity;
import com.evritec.kuai.ui.NearbyShops;
import com.evritec.kuai.ui.Shop;
import com.evritec.kuai.ui.ShopOrderDetail;
import com.evritec.kuai.ui.SignAddActivity;
import com.evritec.kuai.ui.SureOrder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.KuaiServer;

/** Nearby shops, shop, checkout and addresses, shop order detail */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Extras naming shop 1 and a position, used to open the address manager so each address's fee
	 * and range are judged against that shop.
	 */
	static final Intent SHOP1 = new Intent().putExtra("shopId", "1").putExtra("x", "38.916").putExtra("y", "121.617");

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		// Searches from the window's decor view, so any view in the activity's window is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** row i of a list, as the list draws it */
	static View row(Activity activity, int list, int i) {
		ListView view = (ListView) activity.findViewById(list);
		// Each call makes a new view from getView with no recycled view, so it shows the data of
		// that moment; a wait on changing text must re-read the row on each poll.
		return view.getAdapter().getView(i, null, view);
	}

	/** the screen, once its list has its first reply */
	static <T extends Activity> T open(Class<T> screen, Intent intent, int list) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// A list id of 0 means there is nothing to wait for, so it returns after one looper idle.
		Kuai.until(() -> list == 0 || ((ListView) activity.findViewById(list)).getAdapter() != null);
		return activity;
	}

	/** the home screen's location fix, stored as MainActivity stores it */
	static NearbyShops nearby(String fix) throws Exception {
		// NearbyShops reads this stored fix from the kuaitime preferences when it opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("kuaitime", Context.MODE_PRIVATE).edit()
				.putString("address", fix).commit();
		return open(NearbyShops.class, new Intent(), R.id.nearby_listview);
	}

	static Shop shop(String id) throws Exception {
		// Opens the shop with this id and waits for its goods list.
		return open(Shop.class, new Intent().putExtra("id", id), R.id.right_listView);
	}

	static View popup() {
		// Gives the content of the newest popup the application has shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void click(View row, int button, int times) {
		for (int i = 0; i < times; i++) {
			// Clicks the same button on the row the given number of times, with no waiting between
			// clicks.
			row.findViewById(button).performClick();
		}
	}

	static JSONObject stored(KuaiServer server, String section, String field, String value) throws Exception {
		// Finds the stored entry in the section whose field equals value, or null if none does.
		return KuaiServer.find(server.data.getJSONArray(section), field, value);
	}

	/** stored good i of shop 1's category c */
	static JSONObject good(KuaiServer server, int c, int i) throws Exception {
		// Walks shops[0], then categories[c], then goods[i] in the server data.
		return server.data.getJSONArray("shops").getJSONObject(0).getJSONArray("categories").getJSONObject(c)
				.getJSONArray("goods").getJSONObject(i);
	}

	@Test
	public void nearbyShopsNearestFirstPullRefreshesRowOpensShop() throws Exception {
		KuaiServer server = Kuai.server();
		NearbyShops nearby = nearby("121.614,38.914,0411,中山区 人民路");
		ListView list = (ListView) nearby.findViewById(R.id.nearby_listview);
		// Two shops, nearest first: shop 1 leads at 342 m, and row 1's shop is shown as closed.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("快跑腿便利店 342m", text(row(nearby, R.id.nearby_listview, 0), R.id.main_list_name) + " "
				+ text(row(nearby, R.id.nearby_listview, 0), R.id.main_list_distance));
		assertEquals("休", text(row(nearby, R.id.nearby_listview, 1), R.id.business));

		// Market 2 is reopened on the server, so only a refresh can show it as open.
		stored(server, "shops", "market_id", "2").put("open", "0");
		RefreshableView pull = (RefreshableView) nearby.findViewById(R.id.refreshable_view);
		// Touch down at y 0, move to y 600 and release; the RefreshableView takes this as a pull
		// long enough to refresh the list.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			pull.onTouch(list, MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
		}
		Kuai.until(() -> "营".equals(text(row(nearby, R.id.nearby_listview, 1), R.id.business)));

		// Row 1 opens Shop with that shop's id and, as position, the fourth comma-separated field
		// of the fix.
		list.performItemClick(null, 1, 1);
		Intent shop = shadowOf(nearby).getNextStartedActivity();
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals("2 中山区 人民路", shop.getStringExtra("id") + " " + shop.getStringExtra("position"));
	}

	@Test
	public void shopShowsGoodsByCategoryCartPopupBigImageAndChecksOut() throws Exception {
		Kuai.server();
		Kuai.login();
		Shop shop = shop("1");
		assertEquals("公告：满20元起送，30分钟送达", text(shop, R.id.marquee));
		View water = row(shop, R.id.right_listView, 0), juice = row(shop, R.id.right_listView, 1);
		// The big-image popup shows the good's name and its intro.
		water.findViewById(R.id.show_big_image).performClick();
		View big = popup();
		assertEquals("矿泉水 简介:天然矿泉水", text(big, R.id.pop_good_name) + " " + text(big, R.id.pop_good_intro));

		click(water, R.id.add_button, 2);
		click(juice, R.id.add_button, 2);
		// Two waters and two juices: the cart popup lists a header row and one row per good.
		shop.findViewById(R.id.shopping_cart).performClick();
		View cart = popup();
		ListView cartList = (ListView) cart.findViewById(R.id.shop_cart_list);
		assertEquals(3, cartList.getAdapter().getCount());	// header and two goods
		View cartJuice = cartList.getAdapter().getView(2, null, cartList);
		// Taking one juice out leaves 2 × 3.5 + 8.0 = 15.0, which is 5.0 short of the 20 minimum.
		click(cartJuice, R.id.subtract, 1);
		assertEquals("￥15.0 还差5.0元", text(shop, R.id.cart_price) + " " + text(shop, R.id.qs_button));
		click(cartJuice, R.id.increase, 1);
		// Clearing from the header row empties the cart: the price text falls back to its label
		// and the count to 0.
		cartList.getAdapter().getView(0, null, cartList).findViewById(R.id.clear_cart).performClick();
		assertEquals("购物车 0", text(shop, R.id.cart_price) + " " + text(shop, R.id.cart_num));

		ListView kinds = (ListView) shop.findViewById(R.id.left_listView);
		// Category 1 lists chips first.
		kinds.performItemClick(null, 1, 1);
		View chips = row(shop, R.id.right_listView, 0);
		assertEquals("薯片", text(chips, R.id.right_text));
		click(chips, R.id.add_button, 4);
		// Four chips at 6.0 make 24.0, meeting the minimum, so checkout starts SureOrder with the
		// total and the shop's delivery fee of 5.
		shop.findViewById(R.id.qs_button).performClick();
		Intent sure = shadowOf(shop).getNextStartedActivity();
		assertEquals(SureOrder.class.getName(), sure.getComponent().getClassName());
		assertEquals("￥24.0 5", sure.getStringExtra("total") + " " + sure.getStringExtra("delivery"));
	}

	@Test
	public void sureOrderPicksAnAddressAndSubmitsAnOrderThatTheDetailOpens() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		Shop shop = shop("1");
		click(row(shop, R.id.right_listView, 0), R.id.add_button, 2);
		click(row(shop, R.id.right_listView, 1), R.id.add_button, 2);
		shop.findViewById(R.id.qs_button).performClick();
		SureOrder sure = open(SureOrder.class, shadowOf(shop).getNextStartedActivity(), R.id.sure_order_list);
		// The sum is 2 × 3.5 + 2 × 8.0 = 23.0, plus the 5 delivery fee, giving 28.0.
		assertEquals("合计:￥28.0", text(sure, R.id.sure_order_total));

		sure.findViewById(R.id.sure_order_address).performClick();
		// The address button starts ManageAddActivity for result; picking row 0 sets that screen's
		// result, which is then handed back to SureOrder.
		IntentForResult pick = shadowOf(sure).getNextStartedActivityForResult();
		ManageAddActivity manage = open(ManageAddActivity.class, pick.intent, R.id.address_manage_list);
		((ListView) manage.findViewById(R.id.address_manage_list)).performItemClick(null, 0, 0);
		shadowOf(sure).receiveResult(pick.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		// The address shows name and phone on the first line and region and room on the second.
		assertEquals("小明  13800000001\n中山区人民路1号 | 301室", text(sure, R.id.sure_order_address));

		// Submitting finishes SureOrder and starts the order detail with the new order id.
		sure.findViewById(R.id.sure_order_submit).performClick();
		Kuai.until(sure::isFinishing);
		Intent detail = shadowOf(sure).getNextStartedActivity();
		JSONObject order = stored(server, "shopOrders", "oid", detail.getStringExtra("orderId"));
		// The stored good_id and goods_num are lists that begin with a comma: goods 11 and 12, two
		// of each. money 28 includes delivery.
		assertEquals(",11,12 ,2,2 28", order.getString("good_id") + " " + order.getString("goods_num") + " "
				+ order.getString("money"));
		ShopOrderDetail shown = open(ShopOrderDetail.class, detail, R.id.shop_order_list);
		// Row 13 holds the order's second good, the juice, after the order's field rows and the
		// water.
		assertEquals("橙汁", text(row(shown, R.id.shop_order_list, 13), R.id.good_order_name));
	}

	@Test
	public void addressesAreAddedWithAPlaceEditedAndDeleted() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		// SHOP1 lets the list compute each address's delivery fee.
		ManageAddActivity manage = open(ManageAddActivity.class, SHOP1, R.id.address_manage_list);
		manage.findViewById(R.id.add_ads_button).performClick();
		IntentForResult adding = shadowOf(manage).getNextStartedActivityForResult();
		AddAddActivity add = open(AddAddActivity.class, adding.intent, 0);
		// The place comes from LocationSelect started for result by the address field, then name
		// and phone are typed in.
		add.findViewById(R.id.full_address_text).performClick();
		IntentForResult place = shadowOf(add).getNextStartedActivityForResult();
		LocationSelect select = open(LocationSelect.class, place.intent, 0);
		select.findViewById(R.id.again_location).performClick();	// the place is the located fix
		Kuai.until(select::isFinishing);
		shadowOf(add).receiveResult(place.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		type(add, R.id.consignee_text, "小红");
		type(add, R.id.cell_phone_text, "13800000002");
		add.findViewById(R.id.save_button).performClick();
		Kuai.until(add::isFinishing);
		// The add screen's result code, with no data, makes the manager reload to three addresses.
		shadowOf(manage).receiveResult(adding.intent, shadowOf(add).getResultCode(), null);
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		Kuai.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("配送费:5元", text(row(manage, R.id.address_manage_list, 2), R.id.send_price));

		// The edit screen for address 1 changes only the name; the stored region keeps its old
		// value.
		row(manage, R.id.address_manage_list, 0).findViewById(R.id.sign_address).performClick();
		SignAddActivity sign = open(SignAddActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent, 0);
		type(sign, R.id.enter_name_text, "小李");
		sign.findViewById(R.id.modify_btn).performClick();
		Kuai.until(sign::isFinishing);
		assertEquals("小李", stored(server, "addresses", "id", "1").getString("user_name"));
		assertEquals("中山区人民路1号 | 301室", stored(server, "addresses", "id", "1").getString("detail_region"));

		// Row 2 is the address just added, id 3, and deleting it removes it from the server.
		row(manage, R.id.address_manage_list, 2).findViewById(R.id.sign_address).performClick();
		SignAddActivity delete = open(SignAddActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent, 0);
		delete.findViewById(R.id.delete_btn).performClick();
		Kuai.until(delete::isFinishing);
		assertEquals(null, stored(server, "addresses", "id", "3"));
	}

	static ShopOrderDetail detail(String orderId) throws Exception {
		// Opens the shop order detail with the mark extra set to 1 and waits for its list.
		return open(ShopOrderDetail.class, new Intent().putExtra("orderId", orderId).putExtra("mark", "1"),
				R.id.shop_order_list);
	}

	static void cancel(ShopOrderDetail detail) {
		// Cancelling asks for confirmation first, and only the positive button sends the cancel.
		detail.findViewById(R.id.shop_order_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void shopOrderDetailShowsTheOrderAndCancelsWhileWaiting() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		ShopOrderDetail detail = detail("201");
		// Row 0 shows the waiting status and row 6 the 30.0 order money.
		assertEquals("等待接单", text(row(detail, R.id.shop_order_list, 0), R.id.detail_infos));
		assertEquals("30.0元", text(row(detail, R.id.shop_order_list, 6), R.id.detail_infos));
		View chips = row(detail, R.id.shop_order_list, 13);
		// Row 13 is the chips, shown with their count of 3.
		assertEquals("薯片 共3件", text(chips, R.id.good_order_name) + " " + text(chips, R.id.good_order_amount));
		cancel(detail);
		AccountTest.toast("订单已取消");
		assertTrue(detail.isFinishing());
		// A confirmed cancel sets the stored status to 4 and closes the detail.
		assertEquals("4", stored(server, "shopOrders", "oid", "201").getString("status"));
	}

	@Test
	public void cartTotalsMinimumOrderCapAndFloorNeedALogin() throws Exception {
		Kuai.server();
		// Without a login, adding a good only toasts; a fresh Shop is built after logging in.
		row(shop("1"), R.id.right_listView, 0).findViewById(R.id.add_button).performClick();
		assertEquals("登陆后才能尽情购物哦", ShadowToast.getTextOfLatestToast());

		Kuai.login();
		Shop shop = shop("1");
		View water = row(shop, R.id.right_listView, 0), juice = row(shop, R.id.right_listView, 1);
		// Five waters make 17.5, 2.5 short of the 20 minimum, so checkout is not clickable.
		click(water, R.id.add_button, 5);
		assertEquals("￥17.5 还差2.5元", text(shop, R.id.cart_price) + " " + text(shop, R.id.qs_button));
		assertFalse(shop.findViewById(R.id.qs_button).isClickable());
		// Subtracting juice at zero keeps 0 and adds no cart row, so the cart lists only the
		// header and the water.
		click(juice, R.id.sub_button, 1);
		assertEquals("0", text(row(shop, R.id.right_listView, 1), R.id.good_amount));
		shop.findViewById(R.id.shopping_cart).performClick();
		assertEquals(2, ((ListView) popup().findViewById(R.id.shop_cart_list)).getAdapter().getCount());	// no 橙汁 0
		// Adding 100 more would make 105, but the count stops at 99: 99 × 3.5 = 346.5, above the
		// minimum, so checkout is ready.
		click(water, R.id.add_button, 100);
		assertEquals("99 ￥346.5 结算", text(shop, R.id.cart_num) + " " + text(shop, R.id.cart_price) + " "
				+ text(shop, R.id.qs_button));
	}

	@Test
	public void closedStoreEmptyShopListAndOutOfRangeAddress() throws Exception {
		Kuai.server();
		Kuai.login();
		Shop closed = shop("2");
		// Opening a closed shop shows a dialog, its checkout reads as paused, and adding a good
		// leaves the cart at 0.
		assertEquals("此商店已经休息了", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("暂停营业", text(closed, R.id.qs_button));
		row(closed, R.id.right_listView, 0).findViewById(R.id.add_button).performClick();
		assertEquals("0", text(closed, R.id.cart_num));

		NearbyShops far = nearby("121.720,39.150,0411,金州区 北部");
		// Far from every shop, the list shows a single placeholder row in android.R.id.text1.
		assertEquals("附近暂无商家", text(row(far, R.id.nearby_listview, 0), android.R.id.text1));

		ManageAddActivity manage = open(ManageAddActivity.class, SHOP1, R.id.address_manage_list);
		((ListView) manage.findViewById(R.id.address_manage_list)).performItemClick(null, 1, 1);
		assertEquals("您选择的地址不在派送范围之内", ShadowToast.getTextOfLatestToast());
		assertEquals("配送费:5元", text(row(manage, R.id.address_manage_list, 1), R.id.send_price));
		assertFalse(manage.isFinishing());
	}

	@Test
	public void cancelIsRefusedOnceARunnerHasTakenTheOrder() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		ShopOrderDetail detail = detail("201");
		stored(server, "shopOrders", "oid", "201").put("status", "1").put("runnerId", "7");	// the runner grabs it
		// The detail loaded before the runner took the order, so its cancel button is still shown.
		// The server refuses the cancel and the status stays 1, and a reopened detail hides the
		// button.
		cancel(detail);
		Kuai.until(() -> "订单已被接,正在选取最优跑腿员中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", stored(server, "shopOrders", "oid", "201").getString("status"));
		assertEquals(View.GONE, detail("201").findViewById(R.id.shop_order_cancel).getVisibility());
	}

	@Test
	public void aGoodAddedAgainAfterSwitchingCategoriesStaysOneCartEntry() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		good(server, 2, 0).put("id", 11);	// 矿泉水's id sent as a number
		Shop shop = shop("1");
		// Water is added, the category is switched away and back, and water is added again. The
		// cart ends with one entry of 2 at 7.0, not two entries, even though the id comes as a
		// number.
		click(row(shop, R.id.right_listView, 0), R.id.add_button, 1);
		ListView kinds = (ListView) shop.findViewById(R.id.left_listView);
		kinds.performItemClick(null, 1, 1);
		kinds.performItemClick(null, 0, 0);
		click(row(shop, R.id.right_listView, 0), R.id.add_button, 1);
		assertEquals("2 ￥7.0", text(shop, R.id.cart_num) + " " + text(shop, R.id.cart_price));
	}

	@Test
	public void anOrderGoodLackingAFieldLeavesTheOtherGoodsShown() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		good(server, 2, 0).remove("good_price");	// 矿泉水, the first good of order 201
		ShopOrderDetail detail = detail("201");
		// The last row still shows the chips with 3 pieces: the good lacking its price is skipped
		// without hiding the others.
		View last = row(detail, R.id.shop_order_list,
				((ListView) detail.findViewById(R.id.shop_order_list)).getAdapter().getCount() - 1);
		assertEquals("薯片 共3件", text(last, R.id.good_order_name) + " " + text(last, R.id.good_order_amount));
	}
}
