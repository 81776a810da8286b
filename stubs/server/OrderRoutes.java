/* Part of the server replacement (see KuaiServer): the order list, order detail and rating paths. */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

class OrderRoutes {

	void register(final KuaiServer server) {
		// the user's errand orders: in progress with the runner under "0", finished with the runner's fields, cancelled
		server.route("/testOrderList", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			}
			JSONArray proceed = new JSONArray(), end = new JSONArray(), cancel = new JSONArray();
			JSONArray orders = server.data.getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (!order.optString("userId").equals(user.getString("id"))) {
					continue;
				}
				JSONObject runner = runner(server, order);
				String status = order.optString("status");
				if (status.equals("1") && runner != null) {
					proceed.put(copy(order).put("0", runner));
				} else if (status.equals("2") && runner != null) {
					end.put(withRunner(order, runner));
				} else if (status.equals("3")) {
					cancel.put(copy(order));
				}
			}
			return KuaiServer.ok(new JSONObject().put("orderProceed", proceed).put("orderEnd", end)
					.put("orderCancel", cancel));
		});

		// one order of the user's with its runner's fields (x, y: where the runner is)
		server.route("p.example/runOrderDetail", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			}
			JSONObject order = order(server, user, request.get("orderId"));
			if (order == null) {
				return KuaiServer.fail(1, "订单不存在");
			}
			JSONObject runner = runner(server, order);
			JSONObject detail = runner == null ? copy(order) : withRunner(order, runner)
					.put("name", runner.optString("name")).put("x", runner.opt("x")).put("y", runner.opt("y"));
			return KuaiServer.ok(new JSONObject().put("orderProceed", new JSONArray().put(detail)));
		});

		// the user's rating of a finished order: kept on the order and among the runner's reviews
		server.route("/pingjia", request -> {
			JSONObject user = server.user(request);
			if (user == null) {
				return KuaiServer.elsewhere();
			}
			JSONObject order = order(server, user, request.get("orderId"));
			if (order == null || !order.optString("status").equals("2")) {
				return KuaiServer.fail(1, "订单未完成");
			}
			if (!order.isNull("pingfen")) {
				return KuaiServer.fail(1, "订单已评价");
			}
			BigDecimal stars;
			try {
				stars = new BigDecimal(request.get("pingfenNum"));
			} catch (NumberFormatException e) {
				stars = BigDecimal.ZERO;
			}
			if (stars.signum() <= 0 || stars.compareTo(BigDecimal.valueOf(5)) > 0) {
				return KuaiServer.fail(1, "请给一个评分吧");
			}
			order.put("pingfen", request.get("pingfenNum")).put("user_dokc", request.get("user_dokc"));
			JSONObject runner = runner(server, order);
			if (runner != null) {
				runner.put("zongfen", new BigDecimal(runner.optString("zongfen", "0")).add(stars)
						.stripTrailingZeros().toPlainString());
				runner.put("pingfen_count", String.valueOf(runner.optInt("pingfen_count") + 1));
				if (!runner.has("reviews")) {
					runner.put("reviews", new JSONArray());
				}
				runner.getJSONArray("reviews").put(new JSONObject().put("pingfen", request.get("pingfenNum"))
						.put("pingjia", request.get("user_dokc")).put("end_time", order.opt("end_time")));
			}
			return KuaiServer.ok(null);
		});
	}

	private static JSONObject copy(JSONObject object) throws Exception {
		return new JSONObject(object.toString());
	}

	/** the order with its runner's name, phone, photo, job id and score, as finished orders list them */
	private static JSONObject withRunner(JSONObject order, JSONObject runner) throws Exception {
		return copy(order).put("driverName", runner.optString("name")).put("driverPhone", runner.optString("phone"))
				.put("imgPath", runner.optString("imgPath")).put("job_Id", runner.optString("job_Id"))
				.put("zongfen", runner.optString("zongfen")).put("pingfen_count", runner.optString("pingfen_count"));
	}

	private static JSONObject runner(KuaiServer server, JSONObject order) throws Exception {
		return order.isNull("runnerId") ? null
				: KuaiServer.find(server.data.getJSONArray("runners"), "id", order.optString("runnerId"));
	}

	/** the user's order of this id, or null */
	private static JSONObject order(KuaiServer server, JSONObject user, String oid) throws Exception {
		JSONObject order = KuaiServer.find(server.data.getJSONArray("orders"), "oid", oid);
		return order != null && order.optString("userId").equals(user.getString("id")) ? order : null;
	}
}
