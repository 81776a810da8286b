/*
 * Home screen. On creation it checks the stored login token with the server, starts an update
 * check and asks for one network location. The location callback fills district and city, and
 * phoneNet and PhoneAdd send these to the server to fetch the area's phone number, notice and ad
 * carousel items. Picking an area in LocationSelect replaces district and city through
 * onActivityResult and repeats the same fetch. Until a fetch succeeds, backPhone is null, so the
 * phone button only shows a no-courier message. A Handler registers a push alias taken from the
 * stored token, and pressing back exits only when it is pressed again within two seconds.
 */
package com.evritec.kuai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evritec.kuai.R;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.imagelodaer.ImageCycleView;
import com.evritec.kuai.jpush.ExampleUtil;
import com.evritec.kuai.pop.NoticePop;
import com.evritec.kuai.view.PhonePop;
import com.evritec.kuai.web.ChargeWeb;
import com.evritec.kuai.web.Popularize;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AMapLocationListener {
	private Connection connection;
	private TextView locationText, titleText;
	private CustomProgressDialog progressDialog = null;
	/**
	 * addImages, addHrefs and addTimes are parallel lists. Index i of each comes from the same ad
	 * object, so a carousel click position indexes addHrefs directly.
	 */
	private ArrayList<String> addImages = new ArrayList<String>();
	private ArrayList<String> addHrefs = new ArrayList<String>();
	private ArrayList<String> addTimes = new ArrayList<String>();
	private SharedPreferences preferences;
	private PhonePop phonePop;
	private NoticePop noticePop;
	private JSONObject data, imageData, notice;
	private JSONArray info;
	private Button callButton, phoneButton, registButton, chargeButton, selectButton, noticeButton;
	private String backPhone, title, content, district, city;
	private Intent intent;
	private RelativeLayout layout;
	private LocationManagerProxy mLocationManagerProxy;
	private ImageCycleView myAdView;
	/**
	 * Static flags for the double-back exit: isExit marks that one back press is pending, and
	 * hasTask marks that a reset timer is already scheduled.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private int code;
	private static final int MSG_SET_ALIAS = 1001;  //推送极光

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// The login check is asynchronous. Its callback runs later on the main thread, after the
		// views below are bound.
		info();
		findViewById(); 
		
		/** 测试是否有新版本   */
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		// Location is requested last because onLocationChanged writes locationText. The dialog
		// created there is closed by a failed fix or by a request's onFinish.
		location();
	}

	@Override
	protected void findViewById() {
		layout = (RelativeLayout) findViewById(R.id.bulletin_rll);

		myAdView = (ImageCycleView) findViewById(R.id.add_view);

		locationText = (TextView) findViewById(R.id.location_text);
		titleText = (TextView) findViewById(R.id.notice_title);

		callButton = (Button) findViewById(R.id.call_errand);
		phoneButton = (Button) findViewById(R.id.call_phone);
		registButton = (Button) findViewById(R.id.join_us);
		chargeButton = (Button) findViewById(R.id.charge_normal);
		selectButton = (Button) findViewById(R.id.district_select);
		noticeButton = (Button) findViewById(R.id.notice_show);
		

		callButton.setOnClickListener(clickListener);
		phoneButton.setOnClickListener(clickListener);
		registButton.setOnClickListener(clickListener);
		chargeButton.setOnClickListener(clickListener);
		selectButton.setOnClickListener(clickListener);
		noticeButton.setOnClickListener(clickListener);	
		
		// The alias is posted through mHandler rather than set directly, so it is handled after
		// onCreate returns.
		setAlias(); //为极光设置别名

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 equals Activity.RESULT_CANCELED, which a plain back press from LocationSelect
		// also returns. The null check is what separates a real choice from leaving without one.
		if (resultCode == 0 && data != null) {	// 未选择就关闭时没有返回数据
			// PhoneAdd only appends to these lists, so they are cleared first; otherwise the
			// carousel would mix the ads of the old and new areas.
			addImages.clear();				//为地区的信息和图片做准备
			addHrefs.clear();
			addTimes.clear();

			// Only the text before the first comma is shown; for example, an extra of "A,B"
			// displays "A".
			locationText.setText(data.getStringExtra("location").split(",")[0]);

			district = data.getStringExtra("district");
			city = data.getStringExtra("city");
			connection = new Connection();
			phoneNet();

		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.call_errand:
				// An empty idToken is treated as logged out and sends the user to login instead of
				// the map.
				String id = preferences("kuai", "idToken");		// 确认是否登陆跳转到登录界面
				if (id.length() == 0) {
					openActivity(InputLoginActivity.class);
				} else {
					intent = new Intent();
					intent.setClass(MainActivity.this, MapActivity.class);
					// backPhone is still null here if no area fetch has succeeded yet.
					intent.putExtra("phone", backPhone);
					startActivity(intent);
				}
				break;						//呼叫跑腿
			case R.id.charge_normal:
				intent = new Intent();
				intent.setClass(MainActivity.this, ChargeWeb.class);
				// district is the area code from the location fix or from the chosen area, and
				// null before either arrives.
				intent.putExtra("qu", district);
				startActivity(intent);
				break;						//费用标准	
		
			case R.id.join_us:
				Uri uri = Uri.parse("http://m.errand-service.example/apply.php");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;						//我要加入
			case R.id.district_select:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LocationSelect.class);
				startActivityForResult(intent, 0);
				break;						//地点选择
			case R.id.notice_show:
				 noticePop = new NoticePop(MainActivity.this);
				 noticePop.setText(content);			
				 // Showing the notice hides the bulletin bar. Only a later PhoneAdd success with a
				 // non-empty notice makes it visible again.
				 noticePop.showAtLocation(findViewById(R.id.phone_lly), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				 layout.setVisibility(View.GONE);
				break;
			case R.id.call_phone:
				// backPhone is null before the first fetch and after a fetch returns a non-zero
				// code.
				if (backPhone == null || backPhone.length() == 0) {		//当返回的区域电话为空时显示未有接单员
					DisPlay("当前区域没有接单员");
				} else {
					phonePop = new PhonePop(MainActivity.this, backPhone);
					phonePop.showAtLocation(findViewById(R.id.phone_lly),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			}

		}
	};

	public void phoneNet() {
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			PhoneAdd();
		} else {
			DisPlay("网络加载失败");
		}
	}
	
	public void info(){
		connection =new Connection();
		if (connection.isNetworkAvailable(this)) {
			getInfo();
		}else{
			DisPlay("网络加载失败");
		}
	}
	
	/**
	 * 获取个人登录信息
	 */
	public void getInfo(){
		// Sends the encoded token. Code 2 means the account signed in on another device, so the
		// kuai preferences are cleared and TabHostActivity.showMoreTab is called.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://p.errand-service.example/getmemberinfo?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error  = response.getString("error");
					code = response.getInt("code");
					if (code == 2) {	// 账号在其他设备登录
						DisPlay("您的账号在其他设备登录,请重新登陆");
						clear("kuai");
						TabHostActivity.showMoreTab();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				// This request can finish after location() has shown its dialog, in which case it
				// is what dismisses that dialog.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});
		
	}

	public void PhoneAdd() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Sends the current city and district codes. A code-0 reply carries data.phone, data.ad
		// (an array with up_time, app_link and app_img) and data.gonggao (the notice object).
		String url = "http://p.errand-service.example/get_phone?";
		RequestParams params = new RequestParams();
		params.put("city", city);
		params.put("qu", district);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						data = response.getJSONObject("data");
						info = data.getJSONArray("ad");			// 广告
					
						backPhone = data.getString("phone");
						notice = data.getJSONObject("gonggao"); // 公告
						title = notice.optString("title");
						content = notice.optString("content");

						// An empty gonggao object, {} with length 0, hides the bar. Otherwise the
						// title is shown and content waits for the notice button.
						if (notice.length() == 0) {			//判段是否有公告
							layout.setVisibility(View.GONE);

						} else {
							layout.setVisibility(View.VISIBLE);
							titleText.setText(title);
						}

						// Each ad appends to all three lists at the same index. A missing key
						// throws, so the ads read so far stay in the lists but setImageResources
						// is skipped.
						for (int i = 0; i < info.length(); i++) {
							imageData = (JSONObject) info.get(i);
							addTimes.add(imageData.getString("up_time"));
							addHrefs.add(imageData.getString("app_link"));
							addImages.add(imageData.getString("app_img"));
						}
						myAdView.setImageResources(addImages, mAdCycleViewListener);	//广告显示

					} else {
						// A non-zero code clears the phone so the call button reports no courier,
						// and the carousel is reset with whatever the lists hold.
						backPhone = null;
						layout.setVisibility(View.GONE);
						myAdView.setImageResources(addImages, mAdCycleViewListener);
						DisPlay(error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myAdView.pushImageCycle();			//清空广告
	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		public void onImageClick(int position, View imageView) {
			// An empty app_link makes the ad do nothing on click; a non-empty link opens in
			// Popularize.
			if (addHrefs.get(position).length() != 0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Popularize.class);
				intent.putExtra("href", addHrefs.get(position));		//广告的点击事件
				startActivity(intent);
			}
		}

		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	private void location() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		// With GPS off, the "lbs" request uses network positioning only.
		mLocationManagerProxy.setGpsEnable(false);

		// 间隔时间为-1，则定位只定一次，定位sdk内部会移除请求
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
		// Shown until a failed fix or the onFinish of either request dismisses it.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在定位中");
		progressDialog.show();
	}

	/**
	 * The platform Location callbacks are required by the listener interface; only the
	 * AMapLocation overload below does any work.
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
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 means a usable fix. The area and city codes kept here are the values
		// PhoneAdd sends.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			district = amapLocation.getAdCode();
			city = amapLocation.getCityCode();

			locationText.setText(amapLocation.getCity() + " " + amapLocation.getDistrict());
			// Saved under kuaitime as "longitude,latitude,city code,district road"; for example,
			// longitude 120.1 and latitude 30.2 give "120.1,30.2,<city>,<district> <road>".
			store("kuaitime", "address", amapLocation.getLongitude() + "," + amapLocation.getLatitude() + ","
					+ city + "," + amapLocation.getDistrict() + " " + amapLocation.getRoad());
			phoneNet();
		} else if (progressDialog != null) {	// 定位失败时关闭定位提示
			progressDialog.dismiss();
		}
	}
	
	private void setAlias() {            //为推送设置别名
        preferences = getSharedPreferences("kuai", MODE_PRIVATE);
        // The alias is the part of idToken before the first '|'. With no stored token, split
        // returns one empty string, so the alias is "".
        String alias = preferences.getString("idToken", "").split("\\|")[0];
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));

    }
	
	@SuppressLint("HandlerLeak") private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
                Log.d(TAG, "Set alias in handler.");
                // Tags are passed as null so only the alias is set; the outcome arrives in
                // mAliasCallback.
                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                break;

            default:
                Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {

			switch (code) {
			// On 6002 the same alias is posted again after 60 000 ms if the device is connected,
			// and this repeats for each further 6002. Other codes are ignored.
			case 6002:

				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			}

		}
    };
	
	
	/**
	 * 双击退出
	 * */
	Timer tExit = new Timer();
	/**
	 * Shared reset action: it clears both exit flags so the next back press only warns again.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;						// 准备退出
				DisPlay("再按一次退出程序");
				// hasTask stops a second timer being scheduled while one is pending. The wrapper
				// TimerTask is new each time because a TimerTask can be scheduled only once.
				if (!hasTask) {
					hasTask = true;
					tExit.schedule(new TimerTask() {	// 每次重新计时
						@Override
						public void run() {
							task.run();
						}
					}, 2000);
				}
			} else {
				
				finish();
				// System.exit ends the whole process after this activity finishes.
				System.exit(0);						// 退出
			}

		}
		// Back is always reported as handled, so the default back handling never runs; other keys
		// go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
