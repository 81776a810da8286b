/*
 * Stand-in for the old AMap POI search service, which can't be had here: one place found.
 */
package com.amap.api.services.core;

public class PoiItem {
	private String title;
	private String snippet;
	private LatLonPoint latLonPoint;
	private String adCode;
	private String cityCode;

	public PoiItem(String title, String snippet, LatLonPoint latLonPoint, String adCode,
			String cityCode) {
		this.title = title;
		this.snippet = snippet;
		this.latLonPoint = latLonPoint;
		this.adCode = adCode;
		this.cityCode = cityCode;
	}

	public String getTitle() {
		return title;
	}

	/** the place's address */
	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getCityCode() {
		return cityCode;
	}
}
