/* Part of the server replacement (see KuaiServer): the home paths: district phones, ads and notice; place search; images and web pages. */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeRoutes {

	void register(final KuaiServer server) {
		// the district's phones (comma-separated), ads and notice, by city code and district code
		server.route("/get_phone", request -> {
			JSONObject region = region(server, request.get("qu"));
			if (region == null || !region.getString("cityCode").equals(request.get("city"))) {
				return KuaiServer.fail(1, "当前区域暂未开通服务");
			}
			JSONArray phones = region.getJSONArray("phones");
			StringBuilder phone = new StringBuilder();
			for (int i = 0; i < phones.length(); i++) {
				phone.append(i == 0 ? "" : ",").append(phones.getString(i));
			}
			JSONArray ads = new JSONArray();
			for (int i = 0; i < region.getJSONArray("ads").length(); i++) {
				JSONObject ad = region.getJSONArray("ads").getJSONObject(i);
				ads.put(new JSONObject().put("up_time", ad.getString("up_time"))
						.put("app_link", ad.getString("app_link")).put("app_img", ad.getString("app_img")));
			}
			return KuaiServer.ok(new JSONObject().put("phone", phone.toString()).put("ad", ads)
					.put("gonggao", region.getJSONObject("notice")));
		});

		// the place search: places whose name or address holds the keyword, in the region's city
		server.route("api.map.baidu.com/place/v2/search", request -> {
			// Any ak key is ignored and results come only from the seeded places, by plain
			// substring match on name or address, unlike the Baidu place search, which needs a
			// valid ak and searches Baidu's own map data.
			String query = request.get("query"), region = request.get("region");
			if (query.isEmpty()) {
				return new JSONObject().put("status", 2).put("message", "Parameter Invalid");
			}
			int size = request.get("page_size").isEmpty() ? 10 : Integer.parseInt(request.get("page_size"));
			int page = request.get("page_num").isEmpty() ? 0 : Integer.parseInt(request.get("page_num"));
			JSONArray places = server.data.getJSONArray("places"), found = new JSONArray();
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				if ((place.getString("name").contains(query) || place.getString("address").contains(query))
						&& (region.isEmpty() || place.getString("city").startsWith(region)
								|| place.getString("cityCode").equals(region))) {
					found.put(place);
				}
			}
			JSONArray results = new JSONArray();
			for (int i = page * size; i < found.length() && i < (page + 1) * size; i++) {
				JSONObject place = found.getJSONObject(i);
				results.put(new JSONObject().put("name", place.getString("name"))
						.put("address", place.getString("address"))
						.put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))
						.put("adcode", place.getString("adCode")).put("citycode", place.getString("cityCode")));
			}
			return new JSONObject().put("status", 0).put("message", "ok").put("total", found.length())
					.put("results", results);
		});

		// the fees page of a district
		server.route("m.errand-service.example/charge.php", request -> {
			JSONObject region = region(server, request.get("qu"));
			if (region == null) {
				return KuaiServer.page("收费标准", "<p>当前区域暂未开通服务</p>");
			}
			StringBuilder rows = new StringBuilder();
			JSONArray fees = region.getJSONArray("fees");
			for (int i = 0; i < fees.length(); i++) {
				rows.append("<tr><td>").append(fees.getJSONArray(i).getString(0)).append("</td><td>")
						.append(fees.getJSONArray(i).getString(1)).append("</td></tr>");
			}
			return KuaiServer.page(region.getString("district") + "收费标准", "<table>" + rows + "</table>");
		});

		// the page of an ad's link; a path no ad links to is not found
		server.route("*.html", request -> {
			String link = "http://" + request.host + request.path;
			JSONArray regions = server.data.getJSONArray("regions");
			for (int i = 0; i < regions.length(); i++) {
				JSONObject ad = KuaiServer.find(regions.getJSONObject(i).getJSONArray("ads"), "app_link", link);
				if (ad != null) {
					return KuaiServer.page(ad.optString("title"), "<p>" + ad.optString("text") + "</p>");
				}
			}
			return null;
		});

		// a small solid placeholder image for any .png path, its colour derived from the path
		server.route("*.png", request -> {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			int rgb = new Color((request.host + request.path).hashCode() & 0xFFFFFF).getRGB();
			for (int x = 0; x < 32; x++) {
				for (int y = 0; y < 32; y++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		});
	}

	private static JSONObject region(KuaiServer server, String adCode) throws Exception {
		return KuaiServer.find(server.data.getJSONArray("regions"), "adCode", adCode);
	}

}
