/*
 * Shows one store's page. It loads the store's details by its id, then the store's goods grouped
 * by category, and fills a category list on the left and a goods list on the right. The store
 * request starts the goods request only when it returns code 0, so the goods lists are built after
 * store_qs and open are set. Choosing a category rebuilds the goods list from the cached goods
 * response. Cart changes come in through cartData, which keeps mapInfo merged by item id and sets
 * the totals, the count badge and whether checkout is enabled; the cart popup shows mapInfo and
 * can empty it.
 */
package com.evritec.kuai.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.CartPopAdapter;
import com.evritec.kuai.adapter.LeftAdapter;
import com.evritec.kuai.adapter.RightAdapter;
import com.evritec.kuai.application.ExitApplication;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.pop.ShowImagePop;
import com.evritec.kuai.tool.ShopUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺
 */
public class Shop extends BaseActivity {
	private ListView lfListView, rhListView, listView;
	private ImageView shopImage;
	private TextView titleText, timeText, priceText, numText, marquee, deliveryText;
	private Button backButton, backdropButton, cartButton, sendButton, clearButton, mapButton;
	private LinearLayout layout;
	private View header;
	private LeftAdapter lfAdapter;
	private RightAdapter rhAdapter;
	private CartPopAdapter cartPopAdapter;
	private ShowImagePop imagePop;
	private PopupWindow popupWindow;
	/**
	 * Raw elements of the goods response's data array, refilled on each info() call.
	 */
	private ArrayList<Object> arrayList = new ArrayList<Object>();
	/**
	 * Non-empty category arrays from that response, in response order; full holds the same arrays
	 * as a plain array.
	 */
	private ArrayList<Object> objects = new ArrayList<Object>();
	/**
	 * Category names for the left list, in reverse response order, so index 0 names the last
	 * non-empty category.
	 */
	private ArrayList<String> kinds = new ArrayList<String>();
	/**
	 * Goods of the selected category; a category click rebuilds it with clear() and then info().
	 */
	private ArrayList<ShopUtil> shopUtils = new ArrayList<ShopUtil>();
	/**
	 * Cart entries, each a map with shopId, shopNums and shopPrice, merged by shopId in cartData.
	 */
	private ArrayList<Map<String, String>> mapInfo = new ArrayList<Map<String, String>>();
	private JSONArray array;
	private JSONArray[] full;
	private JSONObject good;
	private ShopUtil shopUtil;
	/**
	 * place is the selected left-list index; code holds the status of the latest response.
	 */
	private int code, place;
	private String shop_id, name, open_time, img, location, delivery, store_qs, notice, open, error;
	Context context;
	private Connection connection;
	private CustomProgressDialog progressDialog = null;
	private String x,y;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		Intent intent = getIntent();
		// An intent without extras makes getExtras() return null, and this line then throws.
		shop_id = intent.getExtras().getString("id");
		// Views must be bound before getShopInfo, because its callbacks write to them.
		findViewById();
		getShopInfo();
	}

	@Override
	protected void findViewById() {
		layout = (LinearLayout) findViewById(R.id.double_list);
		lfListView = (ListView) findViewById(R.id.left_listView);
		rhListView = (ListView) findViewById(R.id.right_listView);
		shopImage = (ImageView) findViewById(R.id.icon_image);
		titleText = (TextView) findViewById(R.id.shop_top_title);
		marquee = (TextView) findViewById(R.id.marquee);
		timeText = (TextView) findViewById(R.id.time_text);
		deliveryText = (TextView) findViewById(R.id.delivery);
		priceText = (TextView) findViewById(R.id.cart_price);
		numText = (TextView) findViewById(R.id.cart_num);
		backButton = (Button) findViewById(R.id.shop_back);
		mapButton = (Button) findViewById(R.id.mapview_button);
		cartButton = (Button) findViewById(R.id.shopping_cart);
		sendButton = (Button) findViewById(R.id.qs_button);
		backButton.setOnClickListener(clickListener);
		cartButton.setOnClickListener(clickListener);
		sendButton.setOnClickListener(clickListener);
		priceText.setOnClickListener(clickListener);
		numText.setText("0");
		// Checkout stays disabled until cartData finds that the cart total has reached store_qs.
		sendButton.setClickable(false);
		rhListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// the category list is locked while the goods list is moving
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					lfListView.setEnabled(false);
				}else {
					lfListView.setEnabled(true);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * One listener serves the back button, the cart button, the price text and the checkout
	 * button, and tells them apart by view id; the cart button and the price text both open the
	 * cart popup.
	 */
	OnClickListener clickListener = new OnClickListener() {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_back:
				finish();
				break;
			case R.id.shopping_cart:
				CartPopWindow();
				break;
			case R.id.cart_price:
				CartPopWindow();
				break;
			case R.id.qs_button:
				// With an empty idToken from preferences, checkout is only disabled again and no
				// order screen opens.
				if (preferences("kuai", "idToken").length() == 0) {
					sendButton.setClickable(false);
				} else {
					intent = new Intent();
					intent.setClass(Shop.this, SureOrder.class);
					// The total is passed as the displayed text, including its ￥ prefix.
					intent.putExtra("total", priceText.getText().toString());
					intent.putExtra("shop_id", shop_id);
					intent.putExtra("delivery", delivery);
					// Each map inside must be serializable as well for the extra to be written.
					intent.putExtra("mapInfo", mapInfo);
					intent.putExtra("x", x);
					intent.putExtra("y", y);
					intent.putExtra("shopId", shop_id);
					intent.putExtra("position", bundle("position"));
					intent.putExtra("address", bundle("address"));
					startActivity(intent);
					
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds both adapters with the first category selected, matching the goods that info() loaded
	 * for place 0 during the goods fetch.
	 */
	private void selectDefult() {
		lfAdapter = new LeftAdapter(Shop.this, kinds);
		lfListView.setAdapter(lfAdapter);
		lfAdapter.setSelectedPosition(0);
		lfAdapter.notifyDataSetChanged();
		rhAdapter = new RightAdapter(Shop.this, shopUtils, 0, objects, open);
		rhListView.setAdapter(rhAdapter);
	}

	/**
	 * 购物车弹出窗口
	 */
	private void CartPopWindow() {
		// Each opening inflates a new content view and a new PopupWindow, so the header, adapter
		// and listeners below are set up again every time.
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.shopping_cart_popwindow, null);
		popupWindow = new PopupWindow(
				findViewById(R.id.shop_cart_ly),
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.shop_cart_list);
		// The header with the clear button is added before setAdapter, which older ListView
		// versions require.
		clearCart();
		cartPopAdapter = new CartPopAdapter(Shop.this, mapInfo);
		cartPopAdapter.notifyDataSetChanged();
		listView.setAdapter(cartPopAdapter);
		popupWindow.setFocusable(true);
		// A background drawable lets the focusable popup be dismissed by touches outside it on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(cartButton, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		backdropButton = (Button) contentView.findViewById(R.id.shop_back_btn);
		// setAlpha takes 0 to 255, so 100 here and 150 below leave the backdrop and the list
		// background partly see-through; tapping either one dismisses the popup.
		backdropButton.getBackground().setAlpha(100);
		backdropButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		LinearLayout li = (LinearLayout) contentView
				.findViewById(R.id.shop_list_background);
		li.getBackground().setAlpha(150);
		li.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	public void getShopInfo() {
		connection = new Connection();
		// Without a network only a message is shown, and nothing is retried.
		if (connection.isNetworkAvailable(this)) {
			shopInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void getGoodInfo() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			// The progress dialog wraps only the goods request; that request's onFinish dismisses
			// it.
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			goodsInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void shopInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/newPort/store_detailMessage.php?";
		RequestParams params = new RequestParams();
		params.put("store_id", shop_id);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Both keys are required. A missing key throws JSONException, which is only
					// printed, and the page stays unfilled.
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						JSONObject jsonObject = response.getJSONObject("data")
								.getJSONObject("list");
						open = jsonObject.getString("open");
						name = jsonObject.getString("store_name");
						open_time = jsonObject.getString("store_open_time");
						img = jsonObject.getString("store_img");
						location = jsonObject.getString("store_location");
						delivery = jsonObject.getString("peisongfei");
						store_qs = jsonObject.getString("store_qs");
						notice = jsonObject.getString("notice");
						x = jsonObject.getString("x");
						y = jsonObject.getString("y");
						// setText runs before getGoodInfo, so store_qs and open are set before the
						// goods adapter and the cart logic use them.
						setText();
						getGoodInfo();
					} else {
						DisPlay(error);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}
		});
	}

	/**
	 * 对页面控件赋值
	 */
	private void setText() {
		ImageLoader.getInstance().displayImage(img, shopImage);
		// An open value of 0 means the store takes orders. Any other number shows a notice and the
		// paused label. A non-numeric value throws, and the surrounding catch only prints it.
		if (Integer.parseInt(open) == 0) {
			sendButton.setText("还差" + store_qs + "元");
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("此商店已经休息了")
					.setPositiveButton("确定", null).show();
			sendButton.setText("暂停营业");
		}
		titleText.setText(name);
		timeText.setText(open_time);
		deliveryText.setText(delivery + "元");
		mapButton.setText(location);
		marquee.setText("公告：" + notice);
	}

	public void goodsInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.shop.example/newPort/category_goods_list.php?";
		RequestParams params = new RequestParams();
		params.put("market_id", shop_id);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						// data is expected to be an array of per-category arrays of goods; info()
						// casts each element to JSONArray.
						array = response.getJSONArray("data");
						System.out.println(array);
						// info() runs first to fill objects and full, which the name loop below
						// reads.
						info();
						for (int i = 0; i < objects.size(); i++) {
							try {
								// Each category's name is read from its last goods entry.
								JSONObject jsonObject = (JSONObject) full[i]
										.get(full[i].length() - 1);
								kinds.add(jsonObject.getString("category_name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reversing pairs kinds[0] with full[full.length - 1], the same pairing
						// info() uses to turn place into an index.
						Collections.reverse(kinds);
						doubleList();
					} else {
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the dialog closes either way.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
	}

	/**
	 * 分类列表
	 */
	private void doubleList() {
		// With no non-empty category, the two-list area is hidden and no adapters or click handler
		// are set.
		if (objects.size() == 0) {
			layout.setVisibility(View.GONE);
		} else {
			selectDefult();
			lfListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					place = position;
					lfAdapter.setSelectedPosition(position);
					lfAdapter.notifyDataSetChanged();
					rhAdapter.setPlace(place);
					// clear() must come before info(), because info() only appends to shopUtils;
					// rhAdapter was built from that list and is notified after the refill.
					clear();
					info();
					rhAdapter.notifyDataSetChanged();
				}
			});
			rhAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		shopUtils.clear();
	}

	/**
	 * 获取数据信息并存放list链表中
	 */
	public void info() {
		// array is the cached data from the last goods response; a category click only rereads it
		// and sends no request.
		arrayList.clear();
		for (int i = 0; i < array.length(); i++) {
			try {
				arrayList.add(array.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONArray[] arrays = new JSONArray[arrayList.size()];
		for (int i = 0; i < arrayList.size(); i++) {
			arrays[i] = (JSONArray) arrayList.get(i);
		}

		objects.clear();
		for (int i = 0; i < arrays.length; i++) {
			// Empty categories are dropped here, so indices into full and kinds count only
			// categories that have goods.
			if (arrays[i].length() != 0) {
				objects.add(arrays[i]);
			}
		}
		if (objects.size() != 0) {
			full = new JSONArray[objects.size()];
			for (int i = 0; i < objects.size(); i++) {
				full[i] = (JSONArray) objects.get(i);
			}

			// categories are shown in reverse order, so the selected one is counted from the end
			for (int i = 0; i < full[full.length - 1 - place].length(); i++) {
				ArrayList<String> shows = new ArrayList<String>();
				try {
					// Example: with three non-empty categories, place 0 reads full[2] and place 2
					// reads full[0].
					good = (JSONObject) full[full.length - 1 - place].get(i);
					// Each good needs gaoqingImg and every key read below. A missing key skips
					// only that good, because the catch is inside the loop.
					JSONArray images = good.getJSONArray("gaoqingImg");
					shopUtil = new ShopUtil();
					shopUtil.setNames(good.getString("good_name"));
					shopUtil.setImages(good.getString("good_coverImg"));
					shopUtil.setPrice(good.getString("good_price"));
					shopUtil.setIds(good.getString("id"));
					shopUtil.setSolds(good.getString("sales"));
					shopUtil.setTitle(good.getString("good_title"));
					shopUtil.setIntro(good.getString("good_introduce"));
					for (int j = 0; j < images.length(); j++) {
						shows.add((String) images.get(j));
					}
					shopUtil.setShow(shows);
					shopUtils.add(shopUtil);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Must run after listView is set in CartPopWindow; it adds a new header to that list each time
	 * the popup opens.
	 */
	public void clearCart() {
		header = LayoutInflater.from(this).inflate(R.layout.shop_list_header,
				null);
		clearButton = (Button) header.findViewById(R.id.clear_cart);
		listView.addHeaderView(header);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing resets the badge, the total label and the checkout button the same way
				// cartData does for an empty cart, then has rhAdapter reset through initArray.
				numText.setText("0");
				mapInfo.clear();
				cartPopAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
				priceText.setText("购物车");
				priceText.setTextColor(getResources().getColor(R.color.black));
				sendButton.setText("还差" + store_qs + "元");
				sendButton.setBackgroundResource(R.drawable.button_shape_grey);
				sendButton.setClickable(false);
				rhAdapter.initArray();
				rhAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 大图显示
	 */
	public void showImage(String name, String price, String sold, String intro,
			ArrayList<String> shows, String imageUrl) {
		// A new popup is built on each call, filled with the good's details and gallery images,
		// and shown at the bottom of the window, using the marquee view as its anchor.
		imagePop = new ShowImagePop(Shop.this);
		imagePop.setText(name, price, sold, intro, shows, imageUrl);
		imagePop.showAtLocation(findViewById(R.id.marquee),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Receives an updated cart entry. When str is cart, the new count is also passed to
	 * rhAdapter.response so the goods rows can match it.
	 */
	public void cartData(Map<String, String> maps, String str) {
		// The new entry is appended first. The loop stops before that last slot, and on a match
		// the appended copy is moved into the earlier entry's position; a new entry left in the
		// last slot is checked for 0 after the loop.
		mapInfo.add(maps);
		for (int i = 0; i < mapInfo.size() - 1; i++) {
			if (maps.get("shopId").equals(mapInfo.get(i).get("shopId"))) {
				// Example: with mapInfo [A id 1 count 2], adding B id 1 count 3 gives [A, B]. At i
				// 0 the ids match; removing index 0 and then the last slot leaves an empty list,
				// and B is put back at 0, giving [B].
				mapInfo.remove(i);
				mapInfo.remove(mapInfo.size() - 1);
				mapInfo.add(i, maps);
			}
			// Entries whose count is 0 are removed, so lowering an item to 0 takes it out of the
			// cart.
			if (Integer.parseInt(mapInfo.get(i).get("shopNums")) == 0) {
				mapInfo.remove(i);
			}
		}
		if (mapInfo.size() > 0 && Integer.parseInt(mapInfo.get(mapInfo.size() - 1).get("shopNums")) == 0) {
			mapInfo.remove(mapInfo.size() - 1);
		}
		// Example: two items at 4.5 and one at 3 give a total of 12.0 and an amount of 3.
		Double total = 0.0;
		Double shorts = 0.0;
		int amount = 0;
		for (int i = 0; i < mapInfo.size(); i++) {
			int num = Integer.parseInt(mapInfo.get(i).get("shopNums"));
			double price = Double.parseDouble(mapInfo.get(i).get("shopPrice"));
			total = total + num * price;
			amount = amount + num;
		}
		animation(cartButton);
		numText.setText(String.valueOf(amount));
		// The total is shown unformatted, so a sum of 12 appears as ￥12.0.
		priceText.setText("￥" + total);
		if (total == 0.0) {
			priceText.setText("购物车");
			priceText.setTextColor(Color.BLACK);
		}
		if (!(priceText.getText().toString().equals("购物车"))) {
			priceText.setTextColor(getResources().getColor(R.color.firebrick));
			// shorts is read back from the shown text by dropping the one-character ￥ prefix,
			// which gives the same total.
			shorts = Double.parseDouble(priceText.getText().toString()
					.substring(1));
		}

		if (priceText.getText().toString().equals("购物车")) {
			sendButton.setText("还差" + store_qs + "元");
			sendButton.setBackgroundResource(R.drawable.button_shape_grey);
			sendButton.setClickable(false);
		} else if (Double.parseDouble(store_qs) > shorts) {
			sendButton.setText("还差"
					+ (Double.parseDouble(store_qs) - shorts) + "元");
			sendButton.setBackgroundResource(R.drawable.button_shape_grey);
			sendButton.setClickable(false);
		} else {
			sendButton.setText("结算");
			sendButton.setBackgroundResource(R.drawable.button_shape_orange);
			sendButton.setClickable(true);
		}
		if (str.equals("cart")) {
			rhAdapter
					.response(maps.get("shopId"), maps.get("shopNums"));
		}
	}
}
