package com.evritec.kuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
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

/** J15 nearby shops, J16 shop, J17 checkout and addresses, J18 shop order detail */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** row i of a list, as the list would draw it */
	static View row(Activity activity, int list, int i) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter().getView(i, null, view);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** the home screen's location fix, stored as MainActivity stores it */
	static NearbyShops nearby(String fix) {
		RuntimeEnvironment.getApplication().getSharedPreferences("kuaitime", Context.MODE_PRIVATE).edit()
				.putString("address", fix).commit();
		return open(NearbyShops.class, new Intent());
	}

	static Shop shop(String id) throws Exception {
		Shop shop = open(Shop.class, new Intent().putExtra("id", id).putExtra("position", "中山区 人民路"));
		Kuai.until(() -> ((ListView) shop.findViewById(R.id.right_listView)).getAdapter() != null);
		return shop;
	}

	static void click(View row, int button, int times) {
		for (int i = 0; i < times; i++) {
			row.findViewById(button).performClick();
		}
	}

	static JSONObject stored(KuaiServer server, String section, String field, String value) throws Exception {
		return KuaiServer.find(server.data.getJSONArray(section), field, value);
	}

	@Test
	public void nearbyShopsNearestFirstPullRefreshesRowOpensShop() throws Exception {
		KuaiServer server = Kuai.server();
		NearbyShops nearby = nearby("121.614,38.914,0411,中山区 人民路");
		ListView list = (ListView) nearby.findViewById(R.id.nearby_listview);
		Kuai.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("快跑腿便利店", text(row(nearby, R.id.nearby_listview, 0), R.id.main_list_name));
		assertEquals("342m", text(row(nearby, R.id.nearby_listview, 0), R.id.main_list_distance));
		assertEquals("936m", text(row(nearby, R.id.nearby_listview, 1), R.id.main_list_distance));
		assertEquals("休", text(row(nearby, R.id.nearby_listview, 1), R.id.business));

		stored(server, "shops", "market_id", "2").put("open", "0");
		RefreshableView pull = (RefreshableView) nearby.findViewById(R.id.refreshable_view);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			pull.onTouch(list, MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 600, 0));
		}
		Kuai.until(() -> "营".equals(text(row(nearby, R.id.nearby_listview, 1), R.id.business)));

		list.performItemClick(null, 1, 1);
		Intent shop = shadowOf(nearby).getNextStartedActivity();
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("id"));
		assertEquals("中山区 人民路", shop.getStringExtra("position"));
	}

	@Test
	public void shopShowsGoodsByCategoryCartPopupBigImageAndChecksOut() throws Exception {
		Kuai.server();
		Kuai.login();
		Shop shop = shop("1");
		assertEquals("快跑腿便利店", text(shop.getWindow().getDecorView(), R.id.shop_top_title));
		assertEquals("公告：满20元起送，30分钟送达", text(shop.getWindow().getDecorView(), R.id.marquee));
		View water = row(shop, R.id.right_listView, 0), juice = row(shop, R.id.right_listView, 1);
		assertEquals("矿泉水", text(water, R.id.right_text));

		water.findViewById(R.id.show_big_image).performClick();
		View big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("简介:天然矿泉水", text(big, R.id.pop_good_intro));
		juice.findViewById(R.id.show_big_image).performClick();
		big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("简介:无", text(big, R.id.pop_good_intro));

		click(water, R.id.add_button, 2);
		click(juice, R.id.add_button, 2);
		assertEquals("结算", text(shop.getWindow().getDecorView(), R.id.qs_button));

		shop.findViewById(R.id.shopping_cart).performClick();
		PopupWindow cart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cartList = (ListView) cart.getContentView().findViewById(R.id.shop_cart_list);
		assertEquals(3, cartList.getAdapter().getCount());	// header and two goods
		View cartJuice = cartList.getAdapter().getView(2, null, cartList);
		assertEquals("橙汁", text(cartJuice, R.id.cart_pop_item));
		click(cartJuice, R.id.subtract, 1);
		assertEquals("￥15.0", text(shop.getWindow().getDecorView(), R.id.cart_price));
		assertEquals("还差5.0元", text(shop.getWindow().getDecorView(), R.id.qs_button));
		click(cartJuice, R.id.increase, 1);
		cartList.getAdapter().getView(0, null, cartList).findViewById(R.id.clear_cart).performClick();
		assertEquals("购物车", text(shop.getWindow().getDecorView(), R.id.cart_price));
		assertEquals("0", text(shop.getWindow().getDecorView(), R.id.cart_num));

		ListView kinds = (ListView) shop.findViewById(R.id.left_listView);
		assertEquals("零食", text(kinds.getAdapter().getView(1, null, kinds), R.id.left_category));
		kinds.performItemClick(null, 1, 1);
		View chips = row(shop, R.id.right_listView, 0);
		assertEquals("薯片", text(chips, R.id.right_text));
		click(chips, R.id.add_button, 4);
		shop.findViewById(R.id.qs_button).performClick();
		Intent sure = shadowOf(shop).getNextStartedActivity();
		assertEquals(SureOrder.class.getName(), sure.getComponent().getClassName());
		assertEquals("￥24.0", sure.getStringExtra("total"));
		assertEquals("5", sure.getStringExtra("delivery"));
	}

	@Test
	public void sureOrderPicksAnAddressAndSubmitsAnOrderThatTheDetailOpens() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		Shop shop = shop("1");
		click(row(shop, R.id.right_listView, 0), R.id.add_button, 2);
		click(row(shop, R.id.right_listView, 1), R.id.add_button, 2);
		shop.findViewById(R.id.qs_button).performClick();
		SureOrder sure = open(SureOrder.class, shadowOf(shop).getNextStartedActivity());
		assertEquals(2, ((ListView) sure.findViewById(R.id.sure_order_list)).getAdapter().getCount());
		assertEquals("合计:￥28.0", text(sure.getWindow().getDecorView(), R.id.sure_order_total));

		sure.findViewById(R.id.sure_order_address).performClick();
		IntentForResult pick = shadowOf(sure).getNextStartedActivityForResult();
		ManageAddActivity manage = open(ManageAddActivity.class, pick.intent);
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		Kuai.until(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		assertTrue(manage.isFinishing());
		shadowOf(sure).receiveResult(pick.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertEquals("小明  13800000001\n中山区人民路1号 | 301室", text(sure.getWindow().getDecorView(), R.id.sure_order_address));

		sure.findViewById(R.id.sure_order_submit).performClick();
		Kuai.until(sure::isFinishing);
		Intent detail = shadowOf(sure).getNextStartedActivity();
		assertEquals(ShopOrderDetail.class.getName(), detail.getComponent().getClassName());
		JSONObject order = stored(server, "shopOrders", "oid", detail.getStringExtra("orderId"));
		assertEquals(",11,12", order.getString("good_id"));
		assertEquals(",2,2", order.getString("goods_num"));
		assertEquals("28.0", order.getString("money"));
		ShopOrderDetail shown = open(ShopOrderDetail.class, detail);
		ListView rows = (ListView) shown.findViewById(R.id.shop_order_list);
		Kuai.until(() -> rows.getAdapter() != null);
		assertEquals("橙汁", text(row(shown, R.id.shop_order_list, 13), R.id.good_order_name));
	}

	@Test
	public void addressesAreAddedWithAPlaceEditedAndDeleted() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		ManageAddActivity manage = open(ManageAddActivity.class, new Intent().putExtra("shopId", "1")
				.putExtra("x", "38.916").putExtra("y", "121.617"));
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		Kuai.until(() -> list.getAdapter() != null);

		manage.findViewById(R.id.add_ads_button).performClick();
		IntentForResult adding = shadowOf(manage).getNextStartedActivityForResult();
		AddAddActivity add = open(AddAddActivity.class, adding.intent);
		add.findViewById(R.id.full_address_text).performClick();
		IntentForResult place = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(LocationSelect.class.getName(), place.intent.getComponent().getClassName());
		shadowOf(add).receiveResult(place.intent, 0, new Intent().putExtra("address", "中山区 人民路")
				.putExtra("lat", "38.914").putExtra("lng", "121.614"));
		((TextView) add.findViewById(R.id.consignee_text)).setText("小红");
		((TextView) add.findViewById(R.id.cell_phone_text)).setText("13800000002");
		((TextView) add.findViewById(R.id.house_num)).setText("5楼");
		add.findViewById(R.id.save_button).performClick();
		Kuai.until(add::isFinishing);
		shadowOf(manage).receiveResult(adding.intent, shadowOf(add).getResultCode(), null);
		Kuai.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("配送费:5元", text(row(manage, R.id.address_manage_list, 2), R.id.send_price));

		row(manage, R.id.address_manage_list, 0).findViewById(R.id.sign_address).performClick();
		SignAddActivity sign = open(SignAddActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
		((TextView) sign.findViewById(R.id.enter_name_text)).setText("小李");
		sign.findViewById(R.id.modify_btn).performClick();
		Kuai.until(sign::isFinishing);
		assertEquals("小李", stored(server, "addresses", "id", "1").getString("user_name"));

		row(manage, R.id.address_manage_list, 2).findViewById(R.id.sign_address).performClick();
		sign = open(SignAddActivity.class, shadowOf(manage).getNextStartedActivityForResult().intent);
		sign.findViewById(R.id.delete_btn).performClick();
		Kuai.until(sign::isFinishing);
		assertEquals(2, server.data.getJSONArray("addresses").length());
	}

	static ShopOrderDetail detail(String orderId) throws Exception {
		ShopOrderDetail detail = open(ShopOrderDetail.class, new Intent().putExtra("orderId", orderId).putExtra("mark", "1"));
		ListView rows = (ListView) detail.findViewById(R.id.shop_order_list);
		Kuai.until(() -> rows.getAdapter() != null);
		return detail;
	}

	static void cancel(ShopOrderDetail detail) {
		detail.findViewById(R.id.shop_order_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void shopOrderDetailShowsTheOrderAndCancelsWhileWaiting() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		ShopOrderDetail detail = detail("201");
		assertEquals("等待接单", text(row(detail, R.id.shop_order_list, 0), R.id.detail_infos));
		assertEquals("30.0元", text(row(detail, R.id.shop_order_list, 6), R.id.detail_infos));
		View chips = row(detail, R.id.shop_order_list, 13);
		assertEquals("薯片 共3件", text(chips, R.id.good_order_name) + " " + text(chips, R.id.good_order_amount));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.shop_order_cancel).getVisibility());
		cancel(detail);
		Kuai.until(detail::isFinishing);
		assertEquals("3", stored(server, "shopOrders", "oid", "201").getString("status"));
	}

	@Test
	public void cartTotalsMinimumOrderCapAndFloorNeedALogin() throws Exception {
		Kuai.server();
		Shop out = shop("1");
		row(out, R.id.right_listView, 0).findViewById(R.id.add_button).performClick();
		assertEquals("登陆后才能尽情购物哦", ShadowToast.getTextOfLatestToast());

		Kuai.login();
		Shop shop = shop("1");
		View water = row(shop, R.id.right_listView, 0), juice = row(shop, R.id.right_listView, 1);
		click(water, R.id.add_button, 5);
		assertEquals("￥17.5", text(shop.getWindow().getDecorView(), R.id.cart_price));
		assertEquals("还差2.5元", text(shop.getWindow().getDecorView(), R.id.qs_button));
		assertFalse(shop.findViewById(R.id.qs_button).isClickable());
		click(juice, R.id.sub_button, 1);
		assertEquals("0", text(row(shop, R.id.right_listView, 1), R.id.good_amount));
		click(water, R.id.add_button, 100);
		assertEquals("99", text(shop.getWindow().getDecorView(), R.id.cart_num));
		assertEquals("￥346.5", text(shop.getWindow().getDecorView(), R.id.cart_price));
		assertEquals("结算", text(shop.getWindow().getDecorView(), R.id.qs_button));
	}

	@Test
	public void closedStoreEmptyShopListAndOutOfRangeAddress() throws Exception {
		Kuai.server();
		Kuai.login();
		Shop closed = shop("2");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("此商店已经休息了", shadowOf(notice).getMessage().toString());
		assertEquals("暂停营业", text(closed.getWindow().getDecorView(), R.id.qs_button));
		row(closed, R.id.right_listView, 0).findViewById(R.id.add_button).performClick();
		assertEquals("0", text(closed.getWindow().getDecorView(), R.id.cart_num));

		NearbyShops far = nearby("121.720,39.150,0411,金州区 北部");
		ListView shops = (ListView) far.findViewById(R.id.nearby_listview);
		Kuai.until(() -> shops.getAdapter() != null);
		assertEquals("附近暂无商家", text(row(far, R.id.nearby_listview, 0), android.R.id.text1));

		ManageAddActivity manage = open(ManageAddActivity.class, new Intent().putExtra("shopId", "1")
				.putExtra("x", "38.916").putExtra("y", "121.617"));
		ListView list = (ListView) manage.findViewById(R.id.address_manage_list);
		Kuai.until(() -> list.getAdapter() != null);
		list.performItemClick(null, 1, 1);
		assertEquals("您选择的地址不在派送范围之内", ShadowToast.getTextOfLatestToast());
		assertFalse(manage.isFinishing());
	}

	@Test
	public void cancelIsRefusedOnceARunnerHasTakenTheOrder() throws Exception {
		KuaiServer server = Kuai.server();
		Kuai.login();
		ShopOrderDetail detail = detail("201");
		stored(server, "shopOrders", "oid", "201").put("status", "1").put("runnerId", "7");	// the runner grabs it
		cancel(detail);
		Kuai.until(() -> "订单已被接,正在选取最优跑腿员中".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", stored(server, "shopOrders", "oid", "201").getString("status"));
		assertEquals(View.GONE, detail("201").findViewById(R.id.shop_order_cancel).getVisibility());
	}
}
