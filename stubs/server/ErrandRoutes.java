/* Part of the server replacement (see KuaiServer): the errand order paths: runners near a fix, order submit, watch, cancel, runner tracking, categories, voice upload and download, and the runner's own actions. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class ErrandRoutes {
	private static final String HOST = "api.errand.example/";
	/** how far (in degrees) a runner may be from the fix to be shown */
	private static final double NEAR = 0.05;
	private KuaiServer server;

	void register(final KuaiServer server) {
		this.server = server;
		// the user's orders in progress and the runners near x/y; 6 while an order waits, 7 once one is taken
		server.route(HOST + "testMyOrderMoniter", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			}
			JSONArray taken = new JSONArray(), runners = new JSONArray();
			JSONObject waiting = null, tracked = null;
			for (JSONObject order : orders()) {
				if (!order.optString("userId").equals(user.getString("id"))) {
					continue;
				}
				if (order.optString("status").equals("0")) {
					waiting = order;
				} else if (order.optString("status").equals("1")) {
					taken.put(new JSONObject(order.toString()).put("0", runner(order.getString("runnerId"))));
					if (tracked == null || order.optString("grab_time").compareTo(tracked.optString("grab_time")) > 0) {
						tracked = order;
					}
				}
			}
			JSONArray all = server.data.getJSONArray("runners");
			for (int i = 0; i < all.length(); i++) {
				JSONObject runner = all.getJSONObject(i);
				if (Math.hypot(runner.getDouble("x") - Double.parseDouble(request.get("x")),
						runner.getDouble("y") - Double.parseDouble(request.get("y"))) < NEAR) {
					runners.put(runner);
				}
			}
			JSONArray zong = new JSONArray().put(taken).put(runners);
			if (waiting != null) {
				return answer(6, new JSONObject().put("zongArray", zong).put("orderId", waiting.get("oid"))
						.put("otime", waiting.get("otime")));
			}
			if (tracked != null) {
				return answer(7, new JSONObject().put("zongArray", zong).put("orderId", tracked.get("oid")));
			}
			return KuaiServer.ok(zong);
		});
		server.route(HOST + "testOrderSub", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			}
			String oid = KuaiServer.nextId(server.data.getJSONArray("orders"), "oid", 100), now = KuaiServer.now();
			JSONObject order = new JSONObject().put("oid", oid).put("userId", user.get("id"))
					.put("runnerId", JSONObject.NULL).put("status", "0")
					.put("orderType", request.get("voic").isEmpty() ? "0" : "1")
					.put("start_name", request.get("start_name")).put("end_name", request.get("end_name"))
					.put("teshuText", request.get("teshuText")).put("voice", request.get("voic"))
					.put("x", request.get("start_x")).put("y", request.get("start_y")).put("qu", request.get("qu"))
					.put("otime", now).put("up_time", now).put("pay_type", "0").put("is_online_int", "0")
					.put("is_shoudan", "0").put("shoudan_free", "0");
			for (String none : new String[] {"grab_time", "end_time", "cancel_time", "cancelText", "buy_price",
					"paotui_price", "paotui_sale", "money", "trade_no", "pingfen", "user_dokc"}) {
				order.put(none, JSONObject.NULL);
			}
			server.data.getJSONArray("orders").put(order);
			return KuaiServer.ok(new JSONObject().put("orderId", order.get("oid")));
		});
		server.route(HOST + "orderMoniter", request -> {
			JSONObject order = own(request, "order_id");
			if (order == null) {
				return KuaiServer.elsewhere();
			}
			String status = order.optString("status");
			return status.equals("0") ? KuaiServer.ok(order)
					: status.equals("3") ? KuaiServer.fail(7, "订单已取消") : answer(6, runner(order.getString("runnerId")));
		});
		server.route(HOST + "orderCancel", request -> {
			JSONObject order = own(request, "orderId");
			if (order == null) {
				return KuaiServer.elsewhere();
			}
			if (!order.optString("status").equals("0")) {
				return KuaiServer.fail(1, "订单已被接");
			}
			order.put("status", "3").put("cancel_time", KuaiServer.now()).put("cancelText", request.get("remark"));
			return KuaiServer.ok(null);
		});
		server.route(HOST + "driverPosictionMoniter", request -> {
			JSONObject order = own(request, "order_id");
			if (order == null) {
				return KuaiServer.elsewhere();
			}
			switch (order.optString("status")) {
			case "1":
				return KuaiServer.ok(runner(order.getString("runnerId")));
			case "2":
				return answer(6, null);
			case "3":
				return KuaiServer.fail(7, order.optString("cancelText"));
			default:
				return KuaiServer.fail(1, "订单等待接单中");
			}
		});
		// a runner's reviews (pingjia adds each rating to them)
		server.route(HOST + "get_user_dokc", request -> {
			JSONObject runner = runner(request.get("driver_id"));
			JSONArray reviews = runner == null ? null : runner.optJSONArray("reviews");
			return KuaiServer.ok(reviews == null ? new JSONArray() : reviews);
		});
		server.route("api2.app.example/port/userPort/category.php",
				request -> KuaiServer.ok(server.data.getJSONArray("categories")));
		server.route("voice.example/upload.php", request -> upload(request));
		// a stored recording, at voice.example/<userId>/<name> and media.example/<userId>/<name>
		server.route("*.mp3", request -> {
			String[] path = request.path.split("/");
			JSONObject voices = server.data.optJSONObject("voices");
			voices = voices == null || path.length != 3 ? null : voices.optJSONObject(path[1]);
			return voices == null || !voices.has(path[2]) ? null : Base64.getDecoder().decode(voices.getString(path[2]));
		});
		// the runner's own app: take, finish or cancel an order
		server.route("/runner/take", request -> runnerAction(request, "0", "1", "grab_time"));
		server.route("/runner/finish", request -> runnerAction(request, "1", "2", "end_time"));
		server.route("/runner/cancel", request -> runnerAction(request, "1", "3", "cancel_time"));
	}

	private Object runnerAction(KuaiServer.Request request, String from, String to, String time) throws Exception {
		JSONObject order = KuaiServer.find(server.data.getJSONArray("orders"), "oid", request.get("orderId"));
		boolean mine = to.equals("1") || order != null && order.optString("runnerId").equals(request.get("runnerId"));
		if (order == null || runner(request.get("runnerId")) == null || !mine
				|| !order.optString("status").equals(from)) {
			return KuaiServer.fail(1, "不能操作此订单");
		}
		order.put("status", to).put("runnerId", request.get("runnerId")).put(time, KuaiServer.now());
		for (String fee : new String[] {"paotui_price", "buy_price", "paotui_sale", "pay_type"}) {
			if (!to.equals("3") && request.params.containsKey(fee)) {
				order.put(fee, request.get(fee));	// what the runner's app says the order costs
			}
		}
		if (to.equals("2")) {	// money: the runner fee (after a paotui_sale discount) plus buy_price
			double fee = order.isNull("paotui_price") ? 0 : order.getDouble("paotui_price");
			int sale = order.isNull("paotui_sale") ? 0 : order.getInt("paotui_sale");
			double buy = order.isNull("buy_price") ? 0 : order.getDouble("buy_price");
			order.put("money", KuaiServer.fen((sale > 0 && sale < 100 ? fee * sale / 100 : fee) + buy));
		}
		if (to.equals("3")) {
			order.put("cancelText", "跑腿员取消");
		}
		return KuaiServer.ok(order);
	}

	/** stores the recording by user id (the name is "<userId>_<number>.mp3") */
	private Object upload(KuaiServer.Request request) throws Exception {
		String boundary = "--" + request.contentType.split("boundary=")[1];
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).contains("filename=\"")) {
				continue;
			}
			String name = part.substring(0, head).split("filename=\"")[1].split("\"")[0];
			String userId = name.split("_")[0];
			byte[] file = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			JSONObject voices = server.data.optJSONObject("voices");
			if (voices == null) {
				server.data.put("voices", voices = new JSONObject());
			}
			if (!voices.has(userId)) {
				voices.put(userId, new JSONObject());
			}
			voices.getJSONObject(userId).put(name, Base64.getEncoder().encodeToString(file));
			return "stored";
		}
		return KuaiServer.fail(1, "没有文件");
	}

	/** the order named by the parameter, when it is the user's; null when the token is not current */
	private JSONObject own(KuaiServer.Request request, String parameter) throws Exception {
		JSONObject user = server.user(request);
		JSONObject order = KuaiServer.find(server.data.getJSONArray("orders"), "oid", request.get(parameter));
		if (user == null) {
			return null;
		}
		return order != null && order.optString("userId").equals(user.getString("id")) ? order
				: new JSONObject().put("status", "3").put("cancelText", "订单不存在");
	}

	private JSONObject runner(String id) throws Exception {
		return KuaiServer.find(server.data.getJSONArray("runners"), "id", id);
	}

	private Iterable<JSONObject> orders() throws Exception {
		JSONArray array = server.data.getJSONArray("orders");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject answer(int code, Object data) throws Exception {
		return KuaiServer.ok(data).put("code", code);
	}

}
