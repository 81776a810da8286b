/*
 * Stand-in for the old AMap location SDK (a device service that can't be had here):
 * the fix it gives is read from stubs/location.properties.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private String city, district, road, adCode, cityCode;
	private final AMapLocException exception;

	public AMapLocation(String provider, double lat, double lng, String city, String district,
			String road, String adCode, String cityCode, int errorCode) {
		super(provider);
		setLatitude(lat);
		setLongitude(lng);
		this.city = city;
		this.district = district;
		this.road = road;
		this.adCode = adCode;
		this.cityCode = cityCode;
		this.exception = new AMapLocException(errorCode);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getCityCode() {
		return cityCode;
	}
}
