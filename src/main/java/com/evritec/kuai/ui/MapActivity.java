/*
 * Runs the errand-ordering screen: a map with the user's position and nearby runners, a form to
 * place an order by text or by a recorded voice note, and a list of orders in progress. Location
 * fixes feed a status request, and the code it returns picks the screen state: idle, waiting for
 * acceptance, or accepted. Timers post messages to main-thread Handlers, which poll order
 * acceptance, runner position, the elapsed-wait clock and a fresh location. Fields such as
 * orderId, code, error and the timers are shared across all these callbacks, so each response
 * handler reads what an earlier one stored.
 */
package com.evritec.kuai.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.OrderProcessAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.base.UpLoad;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.evritec.kuai.imagelodaer.Constants;
import com.evritec.kuai.pop.TipsPop;
import com.evritec.kuai.record.AudioRecorder2Mp3Util;
import com.evritec.kuai.tool.DriversInfo;
import com.evritec.kuai.tool.ProcessOrder;
import com.evritec.kuai.view.OrderCancelPop;
import com.evritec.kuai.view.OrderFinishPop;
import com.evritec.kuai.view.OrderSucceedPop;
import com.evritec.kuai.view.PhonePop;
import com.evritec.kuai.view.RecordPop;
import com.evritec.kuai.view.SureOrderPop;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map LocationSource, AMap location listener and info-window adapter, so
 * location and marker callbacks all arrive on this one object.
 */
public class MapActivity extends BaseActivity implements LocationSource,
		AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
	private MapView mapView;// 地图
	private RadioGroup changeGroup;// 切换页面radiogrop
	private RadioButton mapButton;
	private RadioButton processButton;
	private Button backButton;// 返回
	private Button startButton;// 出发地点
	private Button workButton;// 代办任务
	private Button orderButton;// 下单按键
	private Button recordButton;// 录音键
	private Button playButton;// 录音试听
	private Button clearButton;// 清除录音
	private Button cancelButton;// 取消订单
	private Button voiceButton;// 语音键
	private ImageView taskImage;// 用户点击代办后的图片
	private TextView clockButton;// 计时等待
	private TextView countText;// 处理订单的数量
	private LinearLayout layout;// 出行开始和目的地
	private LinearLayout buttonLayout;// 录音和下单层
	private RelativeLayout callLayout;// 等待界面
	private RelativeLayout nullLayout;// 暂无数据
	private ListView orderList;// 正在处理订单列表
	private OrderProcessAdapter adapter;// 订单适配器

	private AMap aMap;// 地图控制器
	private LocationManagerProxy aMapManager;
	private OnLocationChangedListener mListener;// 定位监听
	private LocationManagerProxy mLocationManagerProxy;// 高德地图定位

	private String address;// 出发地点
	private String explain = "";// 代办任务说明
	private String district;// 地区
	private String road;// 路
	private String qu;// 区
	private String error;// 后台错误信息
	private String backPhone;// 后台手机号码
	private String userPhone;// 用户电话
	private String start;// 出发地点
	private String userAdd;// 用户发单出发地点
	private String userWork;// 用户代办任务
	private String minute;// 时间分
	private String second;// 时间秒
	private String orderId;// 订单号
	private String addTime;// 下单的时间
	private String mark;// 用户语音标志
	/**
	 * Points at the MP3 that start() names, and play() and upLoad() both read it, so it is null
	 * until the first recording begins.
	 */
	private File mRecAudioFile;
	private String fileName;// 录音文件名

	/**
	 * Holds the most recent response "data" object, overwritten by whichever request finishes
	 * last.
	 */
	private JSONObject data;// JSON玩意
	/**
	 * Holds a two-element array from the status request: index 0 is the order list, index 1 the
	 * runner list, as read by show().
	 */
	private JSONArray array;// JSON玩意
	private JSONArray info;// 司机信息JSON数据
	private JSONObject object;// JSON
	private JSONArray process;// 订单信息JSON
	private Connection connection;// 网络
	private RecordPop recordPop;// 语音指示
	private PhonePop phonePop;// 电话弹出层
	private SureOrderPop orderPop;// 确认订单

	private OrderSucceedPop succeedPop;// 下单成功

	private TipsPop tipsPop;// 提示等待过久

	private OrderCancelPop cancelPop;// 订单取消

	private OrderFinishPop finishPop;// 订单完成

	private Intent intent = new Intent();// 调用意图
	/**
	 * True while in text mode; each press of the voice button flips it and the button label, and
	 * order submission reads that label rather than this flag.
	 */
	private boolean flag = true;// 语音、文字切换标志
	/**
	 * Holds the status code of the last parsed response, shared by all request callbacks.
	 */
	private int code;// 提示码
	/**
	 * Counts elapsed waiting seconds; ClockTask raises it on the timer thread, and countTime()
	 * seeds it from the order time.
	 */
	private int count = 0;// 计时变量
	/**
	 * Sets the polling period in milliseconds for the order, runner and location timers.
	 */
	private int TIME = 10000;// 间隔时间
	/**
	 * Record-button touch Y at press and during drag, used to tell a slide-away cancel from a
	 * normal release.
	 */
	private float downY;// 按下的坐标位置
	private float moveY;// 拖动的位置
	/**
	 * Keeps the runner markers currently on the map so addMarkersToMap() can remove them before
	 * redrawing.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();// 地图上的司机标志
	/**
	 * Stores event times of press and release, whose difference rejects recordings of one second
	 * or less.
	 */
	private long down;// 按下的时间
	private long up;// 抬起的时间
	private CustomProgressDialog progressDialog = null;// 加载进度
	private ArrayList<DriversInfo> driverInfos = new ArrayList<DriversInfo>();// 司机信息
	private ArrayList<ProcessOrder> orders = new ArrayList<ProcessOrder>();// 正在订单信息
	/**
	 * Handles uploading and opening the recorded file; upLoad() and play() share this one
	 * instance.
	 */
	private UpLoad upLoad = new UpLoad();
	/**
	 * Created on each recording start and set back to null by stop(), so every recording uses a
	 * new recorder.
	 */
	AudioRecorder2Mp3Util util = null;
	/**
	 * Created on the main thread just before the upload thread starts, so posting to it brings the
	 * order request back to the UI thread.
	 */
	private Handler loadHandler;

	/**
	 * Sets up the layout and map, binds the controls, and starts the location timer through
	 * init(); mapView.onCreate must run before init() calls getMap(). The StrictMode policy only
	 * logs disk and network access on the main thread and does not block it.
	 */
	@Override
	// 入口方法
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		mapView = (MapView) findViewById(R.id.my_mapView);// 获取地图控件
		mapView.onCreate(savedInstanceState); // 此方法必须重写
		findViewById();
		init();// 初始化高德地图方法
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
	}

	/**
	 * Binds every control, wires the click and touch listeners, and sets the two placeholder
	 * states that later checks compare against: a record-button tag of "2" and the task-button
	 * prompt text.
	 */
	@Override
	protected void findViewById() {// 获得按键控件，并加以监听
		changeGroup = (RadioGroup) findViewById(R.id.change_page);
		backButton = (Button) findViewById(R.id.map_back);
		startButton = (Button) findViewById(R.id.start_button);
		workButton = (Button) findViewById(R.id.work_button);
		orderButton = (Button) findViewById(R.id.pay_bill);
		voiceButton = (Button) findViewById(R.id.voice);
		recordButton = (Button) findViewById(R.id.record_button);
		playButton = (Button) findViewById(R.id.play_button);
		clearButton = (Button) findViewById(R.id.clear_record);
		cancelButton = (Button) findViewById(R.id.order_cancel);
		taskImage = (ImageView) findViewById(R.id.task_image);
		clockButton = (TextView) findViewById(R.id.clocking_button);
		countText = (TextView) findViewById(R.id.order_count);
		layout = (LinearLayout) findViewById(R.id.start_end);
		buttonLayout = (LinearLayout) findViewById(R.id.order_button_lly);
		callLayout = (RelativeLayout) findViewById(R.id.map_order_rrl);
		nullLayout = (RelativeLayout) findViewById(R.id.null_process_order);
		orderList = (ListView) findViewById(R.id.going_order_list);
		mapButton = (RadioButton) findViewById(R.id.map_page);
		processButton = (RadioButton) findViewById(R.id.order_page);
		backButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		workButton.setOnClickListener(clickListener);
		orderButton.setOnClickListener(clickListener);
		voiceButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		recordButton.setOnTouchListener(touchListener);
		// Treats a tag of "2" as "no recording kept" and "0" as "recording kept"; order submission
		// and the clear button depend on this.
		recordButton.setTag("2");// 设置默认可显示删除键
		workButton.setText("请选择代办任务");
		changeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {// 切换页面
						switch (checkedId) {
						case R.id.map_page:
							mapButton.setTextColor(Color.WHITE);
							processButton.setTextColor(Color
									.parseColor("#0078FD"));
							callLayout.setVisibility(View.VISIBLE);
							break;
						case R.id.order_page:
							processButton.setTextColor(Color.WHITE);
							mapButton.setTextColor(Color.parseColor("#0078FD"));
							callLayout.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				});
		// Reads the phone number shown later by PhonePop; the activity must be started with a
		// "phone" extra, or getExtras() has nothing to read.
		backPhone = this.getIntent().getExtras().getString("phone");// 获取传入的电话号码
	}

	/**
	 * Routes every button press; the one shared intent field carries extras to SearchActivity and
	 * WorkActivity, and the request code 0 or 1 matches the result codes that onActivityResult()
	 * switches on.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {// 各个按钮的监听事件

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.map_back:// 返回
				finish();
				break;
			case R.id.voice:// 语音与文字之间切换
				// Text mode shows the start and task row, while voice mode hides it so only the
				// recording controls remain.
				if (flag) {
					voiceButton.setText("手写");
					layout.setVisibility(View.GONE);
					flag = false;
				} else {
					voiceButton.setText("语音");
					layout.setVisibility(View.VISIBLE);
					flag = true;
				}
				break;
			case R.id.clear_record:// 将录音删除
				// Shows the record button again and resets the tag so that a new recording is
				// required before a voice order.
				recordButton.setVisibility(View.VISIBLE);
				recordButton.setTag("2");
				break;
			case R.id.start_button:// 出发地点
				address = startButton.getText().toString();
				intent.putExtra("address", address);
				intent.setClass(MapActivity.this, SearchActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.work_button:// 代办任务
				intent.setClass(MapActivity.this, WorkActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.pay_bill:// 点击确认下单
				// Chooses text or voice mode from the button label: "语音" is shown while in text
				// mode.
				if (voiceButton.getText().toString().equals("语音")) {// 文字下单
					mark = "write";
					if (workButton.getText().toString()
							.equals("请选择代办任务")) {
						DisPlay("请选择代办任务");
						animation(taskImage);
					} else {
						netWork();// 进行网络请求
					}
				} else {// 语音下单
					mark = "voice";
					// Blocks a voice order until a recording has been kept, meaning the tag has
					// become "0" after a release.
					if (recordButton.getTag().equals("2")
							&& voiceButton.getText().toString().equals("手写")) {
						DisPlay("请说一下你的代办任务");
					} else {
						// Uploads off the main thread; upLoad() posts back to this Handler only on
						// success, so a failed upload sends no order.
						loadHandler = new Handler();
						new Thread(new Runnable() {

							@Override
							public void run() {
								upLoad();// 文件上传，在后台线程进行
							}
						}).start();
					}
				}
				break;
			case R.id.order_cancel:// 取消订单
				orderCancel();
				break;
			case R.id.play_button:// 录音试听
				play();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Press shows the recording popup and starts recording, dragging switches it between cancel
	 * and confirm looks, and release stops recording and decides whether to keep the file.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {// 按下事件

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.record_button) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 显示窗口
					recordPop = new RecordPop(MapActivity.this);
					recordPop.showAtLocation(
							findViewById(R.id.main_lly),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// Resets moveY to 0 so that a release with no drag never meets the slide-away
					// test, since downY is not negative.
					downY = event.getY();
					moveY = 0;
					start();
					down = event.getEventTime();
					recordPop.time();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// 隐藏窗口
					recordPop.dismiss();
					up = event.getEventTime();
					// Presses of 1000 ms or less are rejected; the button stays visible and the
					// tag stays "2".
					if (up - down <= 1000) {// 点击时间过短
						DisPlay("时间过短");
					} else if (-moveY - downY > 400) {
					} else {
						// Hides the button and marks the recording as kept, which makes a voice
						// order possible.
						recordButton.setVisibility(View.GONE);
						recordButton.setTag("0");
					}
					stop();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					moveY = event.getY();
					if (-moveY - downY > 400) {
						recordPop.cancel();
					} else {
						recordPop.sure();
					}
				}
			}
			// Returning false lets the Button's own touch handling run as well.
			return false;
		}
	};

	/**
	 * Records to a raw file, then converts it to an MP3 at fixed paths; mRecAudioFile is rebuilt
	 * from the external storage directory's parent and name to point at that same MP3.
	 */
	public void start() {// 开始录音
		if (util == null) {
			util = new AudioRecorder2Mp3Util(null, "/sdcard/Kuai.raw",
					"/sdcard/Kuai.mp3");
		}
		util.startRecording();
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getParent() + "/" + sdcardDir.getName();
		mRecAudioFile = new File(path, "Kuai.mp3");
	}

	/**
	 * Converts and closes the recorder and nulls it, so util is null between recordings and
	 * start() must run before stop().
	 */
	public void stop() {// 停止录音并删除多余文件
		util.stopRecordingAndConvertFile();
		util.cleanFile(1);
		util.close();
		util = null;
	}

	/**
	 * Opens whatever file the last start() named; it is null if nothing has been recorded yet.
	 */
	public void play() {// 将本地已经压缩的音频播放
		upLoad.openFile(mRecAudioFile);
	}

	/**
	 * Runs on a background thread; it names the file from the stored token and a random number,
	 * uploads it, and on success runs netWork() on the main thread.
	 */
	private void upLoad() {// 进行上传，成功后回到主线程下单
		// Takes the part of the stored token before the first '|' and adds a 9-digit number from
		// 100000000 to 999999999; for example, Math.random() of 0.5 gives 5.5e8, so the suffix is
		// 550000000.
		fileName = preferences("kuai", "idToken").split("\\|")[0] + "_"
				+ (int) ((Math.random() * 9 + 1) * 100000000) + ".mp3";
		if (upLoad.upload(mRecAudioFile, fileName)) {
			loadHandler.post(new Runnable() {

				@Override
				public void run() {
					netWork();
				}
			});
		}
	}

	/**
	 * Receives MyTask messages on the main thread and polls order acceptance through process().
	 */
	@SuppressLint("HandlerLeak")
	Handler dataHandler = new Handler() {// 每十秒提交一次获取订单信息

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 调用方法
				process();
			}
			super.handleMessage(msg);
		}
	};
	Timer timer = null;

	/**
	 * Runs on the Timer thread and only sends a message, so the request and UI changes happen on
	 * the main thread.
	 */
	class MyTask extends TimerTask {// 计时器订单获取
		@Override
		public void run() {
			Message message = dataHandler.obtainMessage();
			message.what = 1;
			dataHandler.sendMessage(message);
		}
	}

	/**
	 * Starts non-null so the status handler's cancel-and-replace for code 7 always has a timer to
	 * cancel.
	 */
	Timer driverTimer = new Timer();

	/**
	 * Receives DriverTask messages on the main thread and polls the accepted order's runner state
	 * after a network check.
	 */
	@SuppressLint("HandlerLeak")
	Handler driverHandler = new Handler() {// 每十秒提交一次获取跑腿位置

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 调用方法
				connection = new Connection();
				if (connection.isNetworkAvailable(MapActivity.this)) {
					driver();
				} else {
					DisPlay("网络加载失败");
				}
			}
			super.handleMessage(msg);
		}
	};

	class DriverTask extends TimerTask {// 计时器跑腿位置获取
		@Override
		public void run() {
			Message message = driverHandler.obtainMessage();
			message.what = 1;
			driverHandler.sendMessage(message);
		}
	}

	/**
	 * Gate used after each location fix; without a network it shows a toast and sends no status
	 * request.
	 */
	private void getDriver() {// 网络判断方法
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			getDriverInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Shows the loading dialog before sureOrder(); its onFinish dismisses it whether the request
	 * succeeds or fails.
	 */
	private void netWork() {// 网络判断方法
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			sureOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	private void orderCancel() {// 订单取消方法
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			cancelOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Fetches the user's current status from the latest position and area code, and the response
	 * code decides the screen state; it runs on every successful location fix.
	 */
	public void getDriverInfo() {// 获取订单信息

		final AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.errand.example/testMyOrderMoniter?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		// Sends latitude as x and longitude as y, and addMarkersToMap() reads runner x and y back
		// in the same order.
		params.put("x", latitude);
		params.put("y", longitude);
		params.put("adcode", qu);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Code 0 means no active order, so only the runner and order lists are
					// refreshed.
					if (code == 0) {// 状态码为0
						array = response.getJSONArray("data");
						show();
					} else if (code == 2) {// 状态码为2在另一台手机端进行登陆
						DisPlay("您的账号在其他设备登录,请重新登陆");
						clear("kuai");
						finish();
					} else if (code == 6) {// 有订单进行中的情况
						data = response.getJSONObject("data");
						array = data.getJSONArray("zongArray");
						orderId = data.getString("orderId");
						addTime = data.getString("otime");
						show();// 显示层加载数据
						buttonLayout.setVisibility(View.GONE);// 报价层隐藏
						clockButton.setVisibility(View.VISIBLE);// 计时按键显示
						cancelButton.setVisibility(View.VISIBLE);// 取消按键显示
						backButton.setVisibility(View.GONE);// 返回键隐藏
						cancelButton.setEnabled(true);// 取消按键设置可用
						startButton.setEnabled(false);// 代办和开始设置不可用
						workButton.setEnabled(false);
						clearButton.setEnabled(false);
						// countTime() runs only when no clock exists, because re-seeding count on
						// every location fix would move a running clock.
						if (countTimer == null) {
							countTime();
							clockButton.setText("等待中");
							countTimer = new Timer();
							countTimer.schedule(new ClockTask(), 1000, 1000);
						}
						if (timer == null) {
							timer = new Timer();
							timer.schedule(new MyTask(), 1000, TIME);
						}
					} else if (code == 7) {
						data = response.getJSONObject("data");
						array = data.getJSONArray("zongArray");
						show();// 显示层加载数据
						data = response.getJSONObject("data");
						orderId = data.getString("orderId");
						driverTimer.cancel();
						driverTimer = new Timer();// 开始进行计时获取司机位置
						driverTimer.schedule(new DriverTask(), 1000, TIME);
					} else {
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
				super.onFinish();
			}
		});
	}

	/**
	 * Rebuilds the runner list from array[1] and the order list from array[0], switches between
	 * the empty view and the list with its count, and redraws runner markers; a missing field
	 * aborts the rest of the refresh.
	 */
	private void show() {// 界面显示方法
		try {
			driverInfos.clear();
			info = (JSONArray) array.get(1);// 司机信息
			for (int i = 0; i < info.length(); i++) {
				object = (JSONObject) info.get(i);
				DriversInfo driversInfo = new DriversInfo();
				driversInfo.setImage(object.getString("imgPath"));
				driversInfo.setName(object.getString("name"));
				driversInfo.setNum(object.getString("job_Id"));
				driversInfo.setGrade(object.getString("zongfen"));
				driversInfo.setX(object.getString("x"));
				driversInfo.setY(object.getString("y"));
				driversInfo.setId(object.getString("id"));
				driversInfo.setCount(object.getString("pingfen_count"));
				driverInfos.add(driversInfo);
			}
			process = (JSONArray) array.get(0);// 订单信息
			if (process.length() == 0) {
				nullLayout.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
				countText.setVisibility(View.GONE);
			} else {
				nullLayout.setVisibility(View.GONE);
				orderList.setVisibility(View.VISIBLE);
				countText.setVisibility(View.VISIBLE);
				countText.setText(process.length() + "");
				data();
			}
			// Runs even when the order list is empty, so markers always match driverInfos.
			addMarkersToMap();// 加载司机标志

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits an order from the current start text, task text, position, explanation and, in voice
	 * mode, the uploaded file name.
	 */
	public void sureOrder() {// 确认下单

		userAdd = startButton.getText().toString();
		userWork = workButton.getText().toString();
		userPhone = preferences("kuai", "phone");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.errand.example/testOrderSub?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("hphone", userPhone);
		params.put("end_name", userWork);
		params.put("start_name", userAdd);
		params.put("start_x", latitude);
		params.put("start_y", longitude);
		params.put("teshuText", explain);

		// Sends an empty voice name in text mode; if mark is unset, no voic parameter is sent.
		if ("write".equals(mark)) {
			params.put("voic", "");
		} else if ("voice".equals(mark)) {
			params.put("voic", fileName);
		}
		params.put("qu", qu);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// On code 0 the new orderId is stored for processOrder() and cancelOrder(),
					// the screen enters the waiting state, and both timers start only if absent.
					if (code == 0) {
						JSONObject data = response.getJSONObject("data");
						orderId = data.getString("orderId");
						// Shows the success popup only when none is held; the popup's button later
						// sets the field back to null.
						if (succeedPop == null) {
							succeedPop = new OrderSucceedPop(MapActivity.this,
									popClick);
							succeedPop.showAtLocation(
									findViewById(R.id.main_lly),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);
						}
						buttonLayout.setVisibility(View.GONE);// 报价层隐藏
						clockButton.setVisibility(View.VISIBLE);// 计时按键显示
						cancelButton.setVisibility(View.VISIBLE);// 取消按键显示
						backButton.setVisibility(View.GONE);// 返回键隐藏
						cancelButton.setEnabled(true);// 取消按键设置可用
						startButton.setEnabled(false);// 代办和开始设置不可用
						workButton.setEnabled(false);
						clearButton.setEnabled(false);
						if (timer == null) {
							timer = new Timer();
							timer.schedule(new MyTask(), 1000, TIME);
						}
						if (countTimer == null) {
							clockButton.setText("等待中");
							countTimer = new Timer();
							countTimer.schedule(new ClockTask(), 1000, 1000);
						}
					} else {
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
			public void onFinish() {// 加入了收尾处理
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * Called from dataHandler every TIME ms while waiting; without a network it shows a toast and
	 * skips that tick.
	 */
	private void process() {
		// 进行数据网络请求
		connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			processOrder();
		} else {
			DisPlay("网络加载失败");
		}
	}

	/**
	 * Polls whether the stored order has been accepted; code 0 means still waiting and changes
	 * nothing.
	 */
	public void processOrder() {// 获取正在处理订单的信息
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.errand.example/orderMoniter?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("order_id", orderId);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {

					} else if (code == 6) {// 订单被接
						data = response.getJSONObject("data");
						if (orderPop == null) {
							orderPop = new SureOrderPop(MapActivity.this,
									popClick);
							orderPop.showAtLocation(
									findViewById(R.id.main_lly),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);
						}
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
						}
						if (countTimer != null) {
							countTimer.cancel();
							countTimer.purge();
							countTimer = null;
							count = 0;
						}
						already();// 恢复界面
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
			public void onFinish() {// 加入了收尾处理
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * Cancels the stored order; code 0 stops both timers and returns the form to idle, while code
	 * 1 means a runner has already taken it.
	 */
	public void cancelOrder() {// 取消订单
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.errand.example/orderCancel?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("orderId", orderId);
		params.put("remark", "客户自主取消");
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						if (timer != null) {
							timer.cancel();
							timer.purge();
							timer = null;
						}
						if (countTimer != null) {
							countTimer.cancel();
							countTimer.purge();
							countTimer = null;
							count = 0;
						}
						buttonLayout.setVisibility(View.VISIBLE);// 报价层显示
						clockButton.setVisibility(View.GONE);// 计时按键隐藏
						cancelButton.setVisibility(View.GONE);// 取消按键隐藏
						backButton.setVisibility(View.VISIBLE);// 返回键显示
						startButton.setEnabled(true);// 代办和开始设置可用
						workButton.setEnabled(true);
						clearButton.setEnabled(true);
					} else if (code == 1) {
						DisPlay("订单已被接,正在选取最优跑腿员中");
					} else {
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
			public void onFinish() {// 加入了收尾处理
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * Polls the accepted order's runner state: code 0 only restores the form, while codes 6 and 7
	 * show the finished or cancelled popup and stop this poller.
	 */
	public void driver() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.errand.example/driverPosictionMoniter?";
		RequestParams params = new RequestParams();
		params.put("idtoken", encode());
		params.put("order_id", orderId);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					if (code == 0) {
						data = response.getJSONObject("data");
						already();
					} else if (code == 6) {
						if (finishPop == null || !finishPop.isShowing()) {
							finishPop = new OrderFinishPop(MapActivity.this);
							finishPop.showAtLocation(
									findViewById(R.id.main_lly),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);
						}
						// Cancels but does not null driverTimer; a later code-7 status replaces it
						// with a new Timer.
						if (driverTimer != null) {
							driverTimer.cancel();
							driverTimer.purge();
						}
						cancel();
					} else if (code == 7) {
						if (cancelPop == null || !cancelPop.isShowing()) {
							cancelPop = new OrderCancelPop(MapActivity.this,
									popClick);
							cancelPop.showAtLocation(
									findViewById(R.id.main_lly),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
									0, 0);
						}
						if (driverTimer != null) {
							driverTimer.cancel();
							driverTimer.purge();
						}
						cancel();

					} else {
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
			public void onFinish() {// 加入了收尾处理
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				super.onFinish();
			}
		});
	}

	/**
	 * Maps each order object, with its runner under key "0", into a ProcessOrder; an order missing
	 * a field is skipped, not added, and a new adapter is then set.
	 */
	private void data() {// 订单信息加载数据
		orders.clear();
		for (int i = 0; i < process.length(); i++) {

			try {
				object = (JSONObject) process.get(i);
				JSONObject info = object.getJSONObject("0");
				ProcessOrder order = new ProcessOrder();
				order.setName(info.getString("name"));
				order.setImage(info.getString("imgPath"));
				order.setNum(info.getString("job_Id"));
				order.setGrade(info.getString("zongfen"));
				order.setCount(info.getString("pingfen_count"));
				order.setPhone(info.getString("phone"));
				order.setTask(object.getString("end_name"));
				order.setTime(object.getString("otime"));
				order.setFirst(object.getString("is_shoudan"));
				order.setTradeNum(object.getString("trade_no"));
				order.setVoice(object.getString("voice"));
				order.setStatus(object.getString("status"));
				order.setOnline(object.getString("is_online_int"));
				order.setPayType(object.getString("pay_type"));
				order.setOrderType(object.getString("orderType"));
				order.setOrderId(object.getString("oid"));
				order.setTotalPrice(object.getString("paotui_price"));
				order.setBuyPrice(object.getString("buy_price"));
				orders.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new adapter each refresh means the list always shows the current orders, so the notify
		// call adds nothing beyond that.
		adapter = new OrderProcessAdapter(MapActivity.this, orders);
		orderList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		click();// 列表点击方法
	}

	/**
	 * Chooses between the payment screen and the detail screen for a tapped order, using the
	 * shared intent field.
	 */
	private void click() {
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For an order with is_shoudan "1" with both prices present: a total of 1000 or
				// less and a buy price of 0 or less opens details, otherwise payment; for example,
				// totals 800 and 0 open details, while 1200 and 0 open payment.
				if (orders.get(position).getFirst().equals("1")) {
					if (!orders.get(position).getTotalPrice().equals("null")
							&& !orders.get(position).getBuyPrice().equals("null")) {
						if (Integer.parseInt(orders.get(position).getTotalPrice()) <= 1000
								&& Integer.parseInt(orders.get(position)
										.getBuyPrice()) <= 0) {
							intent.putExtra("orderId", orders.get(position)
									.getOrderId());
							intent.setClass(MapActivity.this,
									OrderDetail.class);
							startActivity(intent);
						} else {
							intent.putExtra("orderId", orders.get(position)
									.getOrderId());
							intent.setClass(MapActivity.this, PayOrder.class);
							startActivity(intent);
						}
					} else {
						intent.putExtra("orderId", orders.get(position).getOrderId());
						intent.setClass(MapActivity.this, OrderDetail.class);
						startActivity(intent);
					}
				} else {
					// For other orders, pay type "1" with no trade number and is_online_int "0"
					// opens payment; every other case opens details.
					if (orders.get(position).getPayType().equals("1")) {
						if (orders.get(position).getTradeNum().equals("null")
								&& orders.get(position).getOnline().equals("0")) {
							intent.putExtra("orderId", orders.get(position).getOrderId());
							intent.setClass(MapActivity.this, PayOrder.class);
							startActivity(intent);
						} else {
							intent.putExtra("orderId", orders.get(position).getOrderId());
							intent.setClass(MapActivity.this,
									OrderDetail.class);
							startActivity(intent);
						}
					} else {
						intent.putExtra("orderId", orders.get(position).getOrderId());
						intent.setClass(MapActivity.this, OrderDetail.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Restores the idle form after acceptance; it leaves timers alone, so callers stop them first
	 * where needed.
	 */
	private void already() {// 订单接单后恢复界面
		cancelButton.setVisibility(View.GONE);
		clockButton.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setTag("2");
		backButton.setVisibility(View.VISIBLE);
		clearButton.setEnabled(true);
		startButton.setEnabled(true);
		workButton.setEnabled(true);
	}

	/**
	 * Resets the same controls as already(), called after the runner poller reports finish or
	 * cancel.
	 */
	private void cancel() {
		clockButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setTag("2");
		backButton.setVisibility(View.VISIBLE);
		clearButton.setEnabled(true);
		startButton.setEnabled(true);
		workButton.setEnabled(true);
	}

	/**
	 * Switches on resultCode, not requestCode, so the picker screens must return 0 for a start
	 * address and 1 for a task; a null data intent means the picker closed without a choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 地址传递后结果返回方法
		if (data == null) {// 未选择就关闭时没有返回数据
			return;
		}
		switch (resultCode) {
		case 0:
			start = data.getStringExtra("start");// 获取传回的start值
			if (start != null && !start.trim().equals("")) {
				startButton.setText(start);// 并改变按键的文字
			} else {
				startButton.setText("请选择出发地点");
			}
			break;
		case 1:
			String work = data.getStringExtra("work");// 获取传回的work值
			// Keeps the old task and explanation when the picker returns its own placeholder
			// category.
			if (!work.equals("请选择详细类别")) {
				workButton.setText(work);// 并改变按键的文字
				explain = data.getStringExtra("explain");
			}
			break;
		default:
			break;
		}
	}

	// 以下为高德地图方法
	private void init() {
		// Sets up the map only once, then starts the repeating location request every TIME ms
		// after a 1 s delay.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		mainTimer = new Timer();
		mainTimer.schedule(new MainTask(), 1000, TIME);
	}

	/**
	 * Static, so it is shared by every instance of this activity; onDestroy cancels it.
	 */
	static Timer mainTimer = null;

	class MainTask extends TimerTask {
		@Override
		public void run() {
			Message message = mainHandler.obtainMessage();
			message.what = 1;
			mainHandler.sendMessage(message);
		}
	}

	/**
	 * Receives MainTask messages on the main thread and requests a new location each period.
	 */
	@SuppressLint("HandlerLeak")
	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				location();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Styles the own-location marker, registers this object for info windows and location, and
	 * enabling my-location makes the map call activate().
	 */
	private void setUpMap() {// 加载地图
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.argb(100, 30, 144, 255));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 30, 144, 255));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细
		aMap.setOnInfoWindowClickListener(this);// 添加监听事件
		aMap.setInfoWindowAdapter(this);// 添加监听事件
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));// 设置缩放级别
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮是否显示
	}

	@Override
	protected void onResume() {// 必须重写方法
		super.onResume();
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {// 必须重写方法
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused by detaching the listener and destroying the proxy.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onStop() {// 必须重写方法
		super.onStop();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {// 必须重写方法
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (mainTimer != null) {
			mainTimer.cancel();
			mainTimer.purge();
		}
		// Cancels the order, clock and runner timers, any of which may be null or already
		// cancelled.
		for (Timer running : new Timer[] { timer, countTimer, driverTimer }) {
			if (running != null) {
				running.cancel();
			}
		}
	}

	/**
	 * Stores the map's listener and starts "lbs" updates every 2000 ms or 10 m, creating the proxy
	 * only if none exists.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {// 激活定位
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			aMapManager.requestLocationData("lbs", 2000, 10, this);
		}
	}

	/**
	 * Nulls the listener first so a late fix no longer reaches the map's location layer.
	 */
	@Override
	public void deactivate() {// 停止定位
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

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

	/**
	 * Forwards each fix to the map, and when the error code is 0 stores area, road, coordinates
	 * and area code, updates the start text, and asks for the current status.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (mListener != null && aMapLocation != null) {
			mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
		}
		// A fix with a nonzero error code still reaches the map layer but leaves the stored
		// position unchanged.
		if (aMapLocation != null
				&& aMapLocation.getAMapException().getErrorCode() == 0) {
			district = aMapLocation.getDistrict();
			road = aMapLocation.getRoad();
			longitude = aMapLocation.getLongitude();
			latitude = aMapLocation.getLatitude();
			qu = aMapLocation.getAdCode();
			startButton.setText(district + road);
			getDriver();
		}
	}

	private double longitude;
	private double latitude;

	/**
	 * Marker period holds the runner id, so this finds the matching runner and passes its details;
	 * with no match DriverDetails starts with no extras.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		intent = new Intent();
		for (int i = 0; i < driverInfos.size(); i++) {
			if (marker.getPeriod() == Integer.parseInt(driverInfos.get(i)
					.getId())) {
				intent.putExtra("image", driverInfos.get(i).getImage());
				intent.putExtra("grade", driverInfos.get(i).getGrade());
				intent.putExtra("name", driverInfos.get(i).getName());
				intent.putExtra("num", driverInfos.get(i).getNum());
				intent.putExtra("id", driverInfos.get(i).getId());
				intent.putExtra("count", driverInfos.get(i).getCount());
			}
		}
		intent.setClass(MapActivity.this, DriverDetails.class);
		startActivity(intent);
	}

	/**
	 * 纯网络定位请求
	 */
	private void location() {
		// 获取LocationManagerProxy实例
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// false表示纯网络定位，不使用gps
		mLocationManagerProxy.setGpsEnable(false);
		// Uses network positioning only; each timer tick calls this again and gets a new proxy
		// instance.
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);

	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_content, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * Returning null keeps the default window frame and uses getInfoContents() for the inside.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * Fills the info view for a marker: coloured title and snippet, then the runner image and
	 * rating looked up by the id stored in the marker period.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		String snippet = marker.getSnippet();
		String id = marker.getPeriod() + "";
		TextView titleUi = ((TextView) view.findViewById(R.id.map_driver_name));
		TextView snippetUi = ((TextView) view.findViewById(R.id.map_driver_age));
		SpannableString titleText = new SpannableString(title);
		SpannableString snippetText = new SpannableString(snippet);
		titleText.setSpan(new ForegroundColorSpan(Color.parseColor("#3C4252")),
				0, titleText.length(), 0);
		snippetText.setSpan(
				new ForegroundColorSpan(Color.parseColor("#3C4252")), 0,
				snippetText.length(), 0);
		titleUi.setTextSize(12);
		titleUi.setText(titleText);
		snippetUi.setTextSize(11);
		snippetUi.setText(snippetText);

		ImageView badge = ((ImageView) view.findViewById(R.id.map_driver_image));
		// Sets a default image first, so a marker with no matching runner still shows one.
		badge.setImageResource(R.drawable.app_name);
		for (int i = 0; i < driverInfos.size(); i++) {
			if (id.equals(driverInfos.get(i).getId())) {
				ImageLoader.getInstance().displayImage(
						driverInfos.get(i).getImage(), badge,
						Constants.IM_MAP);
			}
		}
		RatingBar ratingBar = ((RatingBar) view.findViewById(R.id.driver_bar));
		for (int i = 0; i < driverInfos.size(); i++) {
			if (id.equals(driverInfos.get(i).getId())) {
				// Rating is total score over review count, rounded to one decimal, or 0 with no
				// reviews; for example, 14 over 3 gives 4.666…, which becomes "4.7" and then 4.7f.
				ratingBar.setRating(Float.parseFloat(new DecimalFormat("0.0")
						.format(Double.parseDouble(driverInfos.get(i).getCount()) == 0 ? 0// 尚无评分
								: Double.parseDouble(driverInfos.get(i)
								.getGrade())
								/ Double.parseDouble(driverInfos.get(i)
										.getCount()))
						+ ""));
			}
		}
	}

	/**
	 * Replaces all runner markers with one per runner, storing each runner id in the marker period
	 * for later lookup.
	 */
	private void addMarkersToMap() {// 在地图上添加司机标志
		for (Marker marker : markers) {
			marker.remove();
		}
		markers.clear();
		for (int i = 0; i < driverInfos.size(); i++) {
			markers.add(aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.position(
							new LatLng(Double.parseDouble(driverInfos.get(i)
									.getX()), Double.parseDouble(driverInfos
									.get(i).getY())))
					.title(driverInfos.get(i).getName())
					.snippet("工号:" + driverInfos.get(i).getNum())
					.period(Integer.parseInt(driverInfos.get(i).getId()))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.runner))));
		}
	}

	/**
	 * Shows the mm:ss text ClockTask built, and at exactly 30 seconds shows the long-wait tip; a
	 * clock seeded past 30 never shows it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {// 在主线程中处理计时的界面图像变化

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				clockButton.setText(minute + ":" + second);
				if (count == 30) {
					tipsPop = new TipsPop(MapActivity.this, popClick);
					tipsPop.showAtLocation(findViewById(R.id.main_lly),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Null whenever no clock is running; callers check this before starting a clock so only one
	 * runs.
	 */
	Timer countTimer = null;

	/**
	 * Runs each second on the Timer thread; it raises count and builds zero-padded minutes and
	 * seconds within the hour, then hands the display to the main thread.
	 */
	class ClockTask extends TimerTask {// 计时
		@Override
		public void run() {
			count++;
			// For example, count 75 gives "01" and "15", while 3725 becomes 125 within the hour
			// and gives "02" and "05", dropping the hour.
			minute = count % 3600 / 60 > 9 ? String.valueOf(count % 3600 / 60)
					: "0" + count % 3600 / 60;
			second = count % 3600 % 60 > 9 ? String.valueOf(count % 3600 % 60)
					: "0" + count % 3600 % 60;
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Handles buttons inside the popups, dismissing the one that owns the tapped view; each case
	 * expects its popup field to have been set when that popup was shown.
	 */
	private View.OnClickListener popClick = new View.OnClickListener() {// 弹出层处理事件

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.touch_phone:
				tipsPop.dismiss();
				phonePop = new PhonePop(MapActivity.this, backPhone);
				phonePop.showAtLocation(findViewById(R.id.main_lly),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.cancel_go_order:
				cancelPop.dismiss();
				break;
			case R.id.pop_succeed_btn:// 下单成功界面
				succeedPop.dismiss();
				succeedPop = null;
				break;
			// Confirming acceptance switches to the order page by hand, repeating what the
			// radio-group listener does.
			case R.id.pop_sure_btn:// 订单确认界面
				orderPop.dismiss();
				orderPop = null;
				processButton.setChecked(true);
				processButton.setTextColor(Color.WHITE);
				mapButton.setTextColor(Color.parseColor("#0078FD"));
				callLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets count to the whole seconds between the order's otime and now, so a resumed wait clock
	 * starts where it should; an unparsable otime leaves count unchanged.
	 */
	private void countTime() {// 获取下订单至今的秒数

		Date date = new Date();
		// Formats now and parses it back, dropping the milliseconds so both times compare at whole
		// seconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置显示格式
		String nowTime = df.format(date);
		long diff;
		try {
			Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(addTime);// 定义起始日期

			Date d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowTime);// 定义结束日期

			// Takes the absolute difference, so a server time slightly ahead of the device still
			// gives a positive wait; for example, 10:00:00 against 10:01:30 gives 90000 ms.
			diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
			if (diff < 0) {
				diff = d2.getTime() - d1.getTime();
			}
			// Integer division drops any fraction; 90000 ms becomes count 90, which the next tick
			// shows as 01:31.
			count = (int) (diff / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
