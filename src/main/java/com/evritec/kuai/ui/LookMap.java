/*
 * Shows one runner on an AMap 2D map: lat, lng, name, jobId and image come from the start bundle,
 * a centred marker is placed there, the camera zooms to it and its info window opens, filled by
 * this activity as the map's InfoWindowAdapter. MapView needs the activity's lifecycle, so each
 * override forwards to it after super.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.imagelodaer.Constants;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看地图: 跑腿员的位置, 信息窗显示头像、姓名和工号
 */
public class LookMap extends BaseActivity implements AMap.InfoWindowAdapter {
	private MapView mapView;
	private AMap aMap;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_map);
		mapView = (MapView) findViewById(R.id.look_mapView);
		// MapView.onCreate must get the saved state before findViewById calls getMap, so this
		// order matters.
		mapView.onCreate(savedInstanceState);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.look_map_finish);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aMap = mapView.getMap();
		aMap.setInfoWindowAdapter(this);
		// Both coordinates are parsed from bundle strings; a missing or non-numeric value throws
		// here, before any marker is added.
		LatLng latLng = new LatLng(Double.parseDouble(bundle("lat")), Double.parseDouble(bundle("lng")));
		Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
				.title(bundle("name")).snippet("工号:" + bundle("jobId"))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.runner)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
		// Opening the window right away makes the map call getInfoContents for this marker.
		marker.showInfoWindow();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated per call; the placeholder image is set first so something shows
		// while ImageLoader loads the bundle's image URL.
		View view = getLayoutInflater().inflate(R.layout.custom_info_content, null);
		ImageView image = (ImageView) view.findViewById(R.id.map_driver_image);
		image.setImageResource(R.drawable.app_name);
		ImageLoader.getInstance().displayImage(bundle("image"), image, Constants.IM_MAP);
		((TextView) view.findViewById(R.id.map_driver_name)).setText(marker.getTitle());
		((TextView) view.findViewById(R.id.map_driver_age)).setText(marker.getSnippet());
		view.findViewById(R.id.driver_bar).setVisibility(View.GONE);	// 此处没有评分
		return view;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and makes it use getInfoContents for
		// the inner content.
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
