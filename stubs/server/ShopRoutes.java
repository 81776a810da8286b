/* Part of the server replacement (see KuaiServer): the shop paths: nearby shops, store, goods, addresses, shop orders. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ShopRoutes {

	void register(final KuaiServer server) {
		// stores within juli_m metres of the user, nearest first, limitNum at most after seek
		server.route("api1.shop.example/newPort/user_rim_market.php", request -> {
			double lat = Double.parseDouble(request.get("user_lat")), lng = Double.parseDouble(request.get("user_lng"));
			double range = Double.parseDouble(request.get("juli_m").replace("m", ""));
			List<JSONObject> near = new ArrayList<JSONObject>();
			JSONArray shops = server.data.getJSONArray("shops");
			for (int i = 0; i < shops.length(); i++) {
				JSONObject shop = shops.getJSONObject(i);
				long distance = Math.round(metres(lat, lng, shop.getDouble("x"), shop.getDouble("y")));
				if (distance <= range) {
					near.add(new JSONObject().put("market_id", shop.getString("market_id"))
							.put("store_name", shop.getString("store_name")).put("store_img", shop.getString("store_img"))
							.put("store_location", shop.getString("store_location")).put("store_qs", shop.getString("store_qs"))
							.put("open", shop.getString("open")).put("distance", String.valueOf(distance)));
				}
			}
			near.sort((a, b) -> Long.compare(a.optLong("distance"), b.optLong("distance")));
			JSONArray answer = new JSONArray();
			int seek = request.get("seek").isEmpty() ? 0 : Integer.parseInt(request.get("seek"));
			int limit = request.get("limitNum").isEmpty() ? near.size() : Integer.parseInt(request.get("limitNum"));
			for (int i = seek; i < near.size() && answer.length() < limit; i++) {
				answer.put(near.get(i));
			}
			return KuaiServer.ok(answer);
		});
		server.route("api.shop.example/newPort/store_detailMessage.php", request -> {
			JSONObject shop = KuaiServer.find(server.data.getJSONArray("shops"), "market_id", request.get("store_id"));
			if (shop == null) {
				return KuaiServer.fail(1, "商店不存在");
			}
			JSONObject list = new JSONObject(shop.toString());
			list.remove("categories");
			return KuaiServer.ok(new JSONObject().put("list", list));
		});
		// one array of goods per category, each good naming its category
		server.route("api.shop.example/newPort/category_goods_list.php", request -> {
			JSONObject shop = KuaiServer.find(server.data.getJSONArray("shops"), "market_id", request.get("market_id"));
			if (shop == null) {
				return KuaiServer.fail(1, "商店不存在");
			}
			JSONArray answer = new JSONArray();
			JSONArray categories = shop.getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++) {
				JSONArray goods = new JSONArray();
				JSONArray stored = categories.getJSONObject(i).getJSONArray("goods");
				for (int j = 0; j < stored.length(); j++) {
					goods.put(new JSONObject(stored.getJSONObject(j).toString())
							.put("category_name", categories.getJSONObject(i).getString("category_name")));
				}
				answer.put(goods);
			}
			return KuaiServer.ok(answer);
		});
		// the user's addresses; those beyond the store's delivery range (juli metres) have type 1
		server.route("p.shop.example/userLocationList", request -> {
			JSONObject user = server.user(request);
			JSONObject shop = KuaiServer.find(server.data.getJSONArray("shops"), "market_id", request.get("storeid"));
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (shop == null) {
				return KuaiServer.fail(1, "商店不存在");
			}
			double x = Double.parseDouble(request.get("x")), y = Double.parseDouble(request.get("y"));
			JSONArray answer = new JSONArray();
			JSONArray addresses = server.data.getJSONArray("addresses");
			for (int i = 0; i < addresses.length(); i++) {
				JSONObject address = addresses.getJSONObject(i);
				if (address.getString("userId").equals(user.getString("id"))) {
					boolean out = metres(x, y, address.getDouble("x"), address.getDouble("y")) > shop.getDouble("juli");
					answer.put(new JSONObject(address.toString()).put("type", out ? "1" : "0")
							.put("peisongfei", shop.getString("peisongfei")));
				}
			}
			return KuaiServer.ok(answer);
		});
		server.route("p.shop.example/locationAdd", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (request.get("x").isEmpty() || request.get("y").isEmpty()) {
				return KuaiServer.fail(1, "请选择地址");
			}
			JSONArray addresses = server.data.getJSONArray("addresses");
			JSONObject address = new JSONObject().put("id", KuaiServer.nextId(addresses, "id", 0)).put("userId", user.getString("id"))
					.put("status", "0");
			addresses.put(fill(address, request));
			return KuaiServer.ok(new JSONObject().put("id", address.getString("id")));
		});
		server.route("p.shop-service.example/locationUpdate", request -> {
			JSONObject user = server.user(request);
			JSONObject address = address(server, user, request);
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (address == null) {
				return KuaiServer.fail(1, "地址不存在");
			}
			fill(address, request);
			return KuaiServer.ok(null);
		});
		server.route("p.shop-service.example/locationDelete", request -> {
			JSONObject user = server.user(request);
			JSONObject address = address(server, user, request);
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (address == null) {
				return KuaiServer.fail(1, "地址不存在");
			}
			JSONArray addresses = server.data.getJSONArray("addresses");
			for (int i = 0; i < addresses.length(); i++) {
				if (addresses.getJSONObject(i) == address) {
					addresses.remove(i);
				}
			}
			return KuaiServer.ok(null);
		});
		// SureOrder's order: goods priced by the store, refused when closed or under store_qs
		server.route("p.shop-service.example/orderSubmit", request -> {
			JSONObject user = server.user(request);
			JSONObject shop = KuaiServer.find(server.data.getJSONArray("shops"), "market_id", request.get("shopId"));
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (shop == null) {
				return KuaiServer.fail(1, "商店不存在");
			} else if (!shop.getString("open").equals("0")) {
				return KuaiServer.fail(1, "此商店已经休息了");
			}
			JSONArray goods = new JSONArray(request.get("goods"));
			StringBuilder ids = new StringBuilder(), nums = new StringBuilder();
			double buy = 0;
			for (int i = 0; i < goods.length(); i++) {
				JSONObject good = good(server, goods.getJSONObject(i).getString("id"));
				int num = goods.getJSONObject(i).getInt("num");
				if (good == null) {
					return KuaiServer.fail(1, "商品不存在");
				} else if (num > 0) {
					ids.append(",").append(good.getString("id"));
					nums.append(",").append(num);
					buy += num * good.getDouble("good_price");
				}
			}
			if (buy < shop.getDouble("store_qs")) {
				return KuaiServer.fail(1, "未达到起送价" + shop.getString("store_qs") + "元");
			}
			JSONArray orders = server.data.getJSONArray("shopOrders");
			String id = KuaiServer.nextId(orders, "oid", 200), now = KuaiServer.now();
			double fee = shop.getDouble("peisongfei");
			orders.put(new JSONObject().put("oid", id).put("userId", user.getString("id"))
					.put("storeId", shop.getString("market_id")).put("runnerId", JSONObject.NULL).put("status", "0")
					.put("orderType", "1").put("good_id", ids.toString()).put("goods_num", nums.toString())
					.put("shouhuoName", request.get("userName")).put("hphone", request.get("userPhone"))
					.put("peisong_add", request.get("detailRegion")).put("start_name", shop.getString("store_name"))
					.put("end_name", request.get("detailRegion")).put("teshuText", "").put("voice", "")
					.put("x", shop.getString("x")).put("y", shop.getString("y")).put("otime", now)
					.put("grab_time", JSONObject.NULL).put("up_time", now).put("buy_price", KuaiServer.fen(buy))
					.put("paotui_price", String.valueOf(fee)).put("paotui_sale", "0").put("money", KuaiServer.fen(buy + fee))
					.put("pay_type", "0").put("cancel_time", JSONObject.NULL).put("cancelText", JSONObject.NULL));
			return KuaiServer.ok(new JSONObject().put("orderId", id));
		});
		// inType 1: a shop order, with its runner once one has taken it
		server.route("p.shop-service.example/runOrderDetail", request -> {
			JSONObject user = server.user(request);
			JSONObject order = order(server, user, request);
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (order == null || !request.get("inType").equals("1")) {
				return KuaiServer.fail(1, "订单不存在");
			}
			JSONObject runner = order.isNull("runnerId") ? null
					: KuaiServer.find(server.data.getJSONArray("runners"), "id", order.getString("runnerId"));
			JSONObject detail = new JSONObject(order.toString());
			detail.put("name", runner == null ? JSONObject.NULL : runner.get("name"))
					.put("imgPath", runner == null ? JSONObject.NULL : runner.get("imgPath"))
					.put("job_Id", runner == null ? JSONObject.NULL : runner.get("job_Id"))
					.put("driverPhone", runner == null ? JSONObject.NULL : runner.get("phone"));
			return KuaiServer.ok(new JSONObject().put("orderProceed", new JSONArray().put(detail)));
		});
		// the goods of a list of ids (",11,13"), in its order
		server.route("p.shop-service.example/getGood_detail", request -> {
			JSONArray answer = new JSONArray();
			for (String id : request.get("list").split(",")) {
				JSONObject good = id.isEmpty() ? null : good(server, id);
				if (good != null) {
					answer.put(good);
				}
			}
			return KuaiServer.ok(answer);
		});
		// only while no runner has taken the order (status 0); code 1 once taken. The app labels 0 waiting,
		// 1 taken, 3 finished: a cancelled shop order is 4
		server.route("p.shop-service.example/orderCancel", request -> {
			JSONObject user = server.user(request);
			JSONObject order = order(server, user, request);
			if (user == null) {
				return KuaiServer.elsewhere();
			} else if (order == null) {
				return KuaiServer.fail(3, "订单不存在");
			} else if (order.getString("status").equals("1")) {
				return KuaiServer.fail(1, "订单已被接");
			} else if (!order.getString("status").equals("0")) {
				return KuaiServer.fail(3, "订单已结束");
			}
			order.put("status", "4").put("cancelText", request.get("remark"))
					.put("cancel_time", KuaiServer.now());
			return KuaiServer.ok(null);
		});
	}

	/** the address's fields as the app sends them: x latitude, y longitude */
	private static JSONObject fill(JSONObject address, KuaiServer.Request request) throws Exception {
		return address.put("user_name", request.get("userName")).put("user_phone", request.get("userPhone"))
				.put("detail_region", request.get("detailRegion")).put("x", request.get("x")).put("y", request.get("y"));
	}

	private static JSONObject address(KuaiServer server, JSONObject user, KuaiServer.Request request) throws Exception {
		JSONObject address = KuaiServer.find(server.data.getJSONArray("addresses"), "id", request.get("id"));
		return user == null || address == null || !address.getString("userId").equals(user.getString("id")) ? null : address;
	}

	private static JSONObject order(KuaiServer server, JSONObject user, KuaiServer.Request request) throws Exception {
		JSONObject order = KuaiServer.find(server.data.getJSONArray("shopOrders"), "oid", request.get("orderId"));
		return user == null || order == null || !order.getString("userId").equals(user.getString("id")) ? null : order;
	}

	/** a good of any store, by id */
	private static JSONObject good(KuaiServer server, String id) throws Exception {
		JSONArray shops = server.data.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			JSONArray categories = shops.getJSONObject(i).getJSONArray("categories");
			for (int j = 0; j < categories.length(); j++) {
				JSONObject good = KuaiServer.find(categories.getJSONObject(j).getJSONArray("goods"), "id", id);
				if (good != null) {
					return good;
				}
			}
		}
		return null;
	}

	/** metres between two points (latitude, longitude) on the earth */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
