/*
 * Stand-in for the old AMap location SDK, a device service that can't be had here.
 * It gives the fix written in the settings file stubs/location.properties
 * (lat, lng, city, district, road, adCode, cityCode; another file by the
 * system property kuai.location), delivered on the main looper.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationManagerProxy {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	/** interval -1: one fix only; otherwise a fix every interval milliseconds */
	public void requestLocationData(final String provider, final long interval, float distance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			public void run() {
				if (!listeners.contains(listener)) {
					return;
				}
				listener.onLocationChanged(fix(provider));
				if (interval > 0) {
					handler.postDelayed(this, interval);
				} else {
					listeners.remove(listener);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
	}

	static AMapLocation fix(String provider) {
		Properties settings = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(
				System.getProperty("kuai.location", "stubs/location.properties")), "UTF-8")) {
			settings.load(in);
		} catch (Exception e) {
			return new AMapLocation(provider, 0, 0, "", "", "", "", "", 12);
		}
		return new AMapLocation(provider, Double.parseDouble(settings.getProperty("lat")),
				Double.parseDouble(settings.getProperty("lng")), settings.getProperty("city"),
				settings.getProperty("district"), settings.getProperty("road"),
				settings.getProperty("adCode"), settings.getProperty("cityCode"), 0);
	}
}
