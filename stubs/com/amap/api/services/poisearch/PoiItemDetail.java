/*
 * Stand-in for the old AMap POI search service, which can't be had here: a place with its
 * details, as a detail search would give it.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

	public PoiItemDetail(String title, String snippet, LatLonPoint latLonPoint, String adCode,
			String cityCode) {
		super(title, snippet, latLonPoint, adCode, cityCode);
	}
}
