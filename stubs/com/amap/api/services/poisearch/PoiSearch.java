/*
 * Stand-in for the old AMap POI search service, which can't be had here. It asks the place search
 * of the project's server replacement instead, on a background thread:
 *
 *   GET http://api.map.baidu.com/place/v2/search?output=json&query=<keyword>&region=<city>
 *       &page_size=<page size>&page_num=<page number>
 *
 * (keyword and city URL-encoded in UTF-8), whose answer is
 *   {"status":0,"results":[{"name":..,"address":..,"location":{"lat":..,"lng":..},
 *     "adcode":..,"citycode":..}]}
 * with adcode and citycode optional (empty when missing). Each result becomes a PoiItem (title
 * name, snippet address). The listener hears on the main looper: code 0 with the result, or 1
 * and no result when the request, the answer or its status fails.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearch {
	private static final String URL = "http://api.map.baidu.com/place/v2/search?output=json";

	private Query query;
	private OnPoiSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Searches in the background and tells the listener on the main looper. */
	public void searchPOIAsyn() {
		final Query asked = query;
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult found = null;
				try {
					found = new PoiResult(asked, search(asked));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PoiResult result = found;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(result, result == null ? 1 : 0);
						}
					}
				});
			}
		}).start();
	}

	private static ArrayList<PoiItem> search(Query query) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(URL + "&query="
				+ URLEncoder.encode(query.keyword, "UTF-8") + "&region="
				+ URLEncoder.encode(query.city, "UTF-8") + "&page_size=" + query.pageSize
				+ "&page_num=" + query.pageNum).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			in.close();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			if (answer.getInt("status") != 0) {
				throw new IOException("place search status " + answer.getInt("status"));
			}
			JSONArray results = answer.getJSONArray("results");
			ArrayList<PoiItem> items = new ArrayList<PoiItem>();
			for (int i = 0; i < results.length(); i++) {
				JSONObject place = results.getJSONObject(i);
				JSONObject location = place.getJSONObject("location");
				items.add(new PoiItem(place.getString("name"), place.optString("address"),
						new LatLonPoint(location.getDouble("lat"), location.getDouble("lng")),
						place.optString("adcode"), place.optString("citycode")));
			}
			return items;
		} finally {
			connection.disconnect();
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** What to search: a keyword in a city, one page of results. */
	public static class Query {
		private String keyword;
		private String city;
		private int pageSize = 20;
		private int pageNum = 0;

		/** category is not used by the place search */
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}
}
