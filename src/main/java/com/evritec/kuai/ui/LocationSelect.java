/*
 * Lets the user pick a place either by typing, which runs an AMap POI keyword search in the city
 * given as the query's third argument, or by asking for the device's current location. Search
 * results fill six parallel lists whose indices match the list rows. A tapped row or a successful
 * location fix goes back to the caller in an Intent with result code 0, while either back path
 * returns code 2 with no extras. Each text change replaces the query, and a search result is shown
 * only when its query matches the latest one.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.LocationAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.custom.ClearEditText;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationSelect extends BaseActivity implements
		AMapLocationListener, PoiSearch.OnPoiSearchListener {
	private ClearEditText inputText;
	private Button backButton, againButton;
	private ListView locationList;
	private LocationAdapter locationAdapter;
	private LocationManagerProxy mLocationManagerProxy;
	private String position, lat, lng, district, city;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private PoiResult poiResult;
	private List<PoiItem> poiItems;
	/**
	 * Set only to 0, here and on each text change, so only the first page of at most 20 items is
	 * ever requested.
	 */
	private int currentPage = 0;
	/**
	 * These six lists stay the same length and index-aligned: they are filled together in
	 * onPoiSearched and emptied together in clear().
	 */
	private ArrayList<String> lats = new ArrayList<String>();
	private ArrayList<String> lngs = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> messages = new ArrayList<String>();
	private ArrayList<String> districts = new ArrayList<String>();
	private ArrayList<String> citys = new ArrayList<String>();
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_select);
		findViewById();
	}

	@Override
	protected void findViewById() {
		inputText = (ClearEditText) findViewById(R.id.location_input);
		backButton = (Button) findViewById(R.id.location_back);
		againButton = (Button) findViewById(R.id.again_location);
		locationList = (ListView) findViewById(R.id.location_list);
		backButton.setOnClickListener(clickListener);
		againButton.setOnClickListener(clickListener);

		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke starts a new asynchronous search; replies to earlier searches
				// still arrive, and onPoiSearched compares their query with this latest one.
				currentPage = 0;
				query = new PoiSearch.Query(inputText.getText().toString(), "",
						"大连");// 第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
				query.setPageSize(20);// 设置每页最多返回多少条poiitem
				query.setPageNum(currentPage);// 设置第一页

				poiSearch = new PoiSearch(LocationSelect.this, query);
				poiSearch.setOnPoiSearchListener(LocationSelect.this);
				poiSearch.searchPOIAsyn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes the parallel lists directly, because the adapter is
				// built from titles and messages in the same order.
				intent = new Intent();
				intent.putExtra("district", districts.get(position));
				intent.putExtra("city", citys.get(position));
				intent.putExtra("location", messages.get(position));
				// The address joins title and snippet with a space, so a title "A" with snippet
				// "B" gives "A B".
				intent.putExtra("address", titles.get(position) + " " + messages.get(position));
				intent.putExtra("lat", lats.get(position));
				intent.putExtra("lng", lngs.get(position));
				setResult(0, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The back key and the back button both return code 2 with an empty Intent, which the
		// caller can tell apart from a chosen place (code 0).
		intent = new Intent();
		setResult(2, intent);
		finish();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.location_back:
				intent = new Intent();
				setResult(2, intent);
				finish();
				break;
			case R.id.again_location:
				network();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any rCode other than 0 is ignored without a message, leaving the current rows in place.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					// Empties the lists first so rows from the previous search do not pile up.
					clear();
					poiResult = result;
					query.setPageSize(20);
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

					if (poiItems != null && poiItems.size() > 0) {
						for (int i = 0; i < poiItems.size(); i++) {
							// Items with an empty snippet are skipped in all six lists at once,
							// keeping them aligned; 20 items with 3 empty snippets give 17 rows.
							if (poiItems.get(i).getSnippet().length() != 0) {
								titles.add(poiItems.get(i).getTitle());
								messages.add(poiItems.get(i).getSnippet());
								districts.add(poiItems.get(i).getAdCode());
								citys.add(poiItems.get(i).getCityCode());
								// Coordinates are stored as strings by concatenating with "".
								lats.add(poiItems.get(i).getLatLonPoint()
										.getLatitude()
										+ "");
								lngs.add(poiItems.get(i).getLatLonPoint()
										.getLongitude()
										+ "");
							}
						}
						locationList.setVisibility(View.VISIBLE);
						// A new adapter is built for every accepted result rather than reusing the
						// old one.
						locationAdapter = new LocationAdapter(this, titles,
								messages);
						locationAdapter.notifyDataSetChanged();
						locationList.setAdapter(locationAdapter);
					}
				}
			}
		}
	}

	public void clear() {
		lats.clear();
		lngs.clear();
		titles.clear();
		messages.clear();
		districts.clear();
		citys.clear();
		if (locationAdapter != null) {// 列表随之清空
			locationAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	private void network() {
		// Requests a fix from the "lbs" provider with GPS disabled; the answer arrives in
		// onLocationChanged(AMapLocation).
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy
				.requestLocationData("lbs", -1, 15,
						this);
	}

	/**
	 * Only the AMapLocation overload below handles fixes; this overload and the provider callbacks
	 * do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A fix counts only when the AMap error code is 0; otherwise the code, or "null", is
		// logged and the screen stays open.
		if (aMapLocation != null
				&& aMapLocation.getAMapException().getErrorCode() == 0) {
			// Unlike a list pick, both location and address get the same district-plus-road text,
			// with no place title.
			position = aMapLocation.getDistrict() + " " + aMapLocation.getRoad();
			lat = aMapLocation.getLatitude() + "";
			lng = aMapLocation.getLongitude() + "";
			district = aMapLocation.getAdCode();
			city = aMapLocation.getCityCode();
			intent = new Intent();
			intent.putExtra("district", district);
			intent.putExtra("city", city);
			intent.putExtra("location", position);
			intent.putExtra("address", position);
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			setResult(0, intent);
			finish();
		} else {
			Log.e("AmapErr",
					"Location ERR:"
							+ (aMapLocation == null ? "null"
									: aMapLocation.getAMapException().getErrorCode()));
		}
	}
}
