/*
 * Binds a list of orders to rows that show the driver's photo, name, number, average rating, task,
 * order time and a payment label, and keeps each row's child views in a holder stored in the view
 * tag. One shared click listener serves two kinds of views and finds the row through the position
 * stored in each view's tag. Tapping the phone text opens a dialog that places a call. Tapping the
 * task of a voice order downloads its recording on a background task and plays it once the result
 * is back on the main thread.
 */
package com.evritec.kuai.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.imagelodaer.Constants;
import com.evritec.kuai.tool.ProcessOrder;
import com.evritec.kuai.voice.FileHelper;
import com.evritec.kuai.voice.OnStateListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * 订单列表adapter
 * 
 */
public class OrderProcessAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private ArrayList<ProcessOrder> orders = new ArrayList<ProcessOrder>();
	private double score;
	private AlertDialog.Builder builder;
	/**
	 * Holds the row of the last tapped view. The call dialog reads it when its button is pressed,
	 * not when the dialog opens.
	 */
	private int location;
	private Intent intent;
	private String downloadFileServerUrl; // 服务器端录音文件的Url
	private OnStateListener downloadFileStateListener;

	public OrderProcessAdapter(Context context, ArrayList<ProcessOrder> orders) {
		this.context = context;
		this.orders = orders;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the order at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.order_process_item, null);
			holder = new Holder();
			holder.driverImage = (ImageView) view
					.findViewById(R.id.order_process_image);
			holder.driverBar = (RatingBar) view
					.findViewById(R.id.order_process_bar);
			holder.phoneText = (TextView) view
					.findViewById(R.id.order_process_phone);
			holder.nameText = (TextView) view
					.findViewById(R.id.order_process_name);
			holder.numText = (TextView) view.findViewById(R.id.order_process_num);
			holder.scoreText = (TextView) view
					.findViewById(R.id.order_process_score);
			holder.taskText = (TextView) view
					.findViewById(R.id.order_process_task);
			holder.timeText = (TextView) view
					.findViewById(R.id.order_process_time);
			holder.statusText = (TextView) view
					.findViewById(R.id.order_process_status);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		ImageLoader.getInstance().displayImage(orders.get(position).getImage(),
				holder.driverImage, Constants.IM_IMAGE_OPTIONS);
		holder.nameText.setText(orders.get(position).getName());
		holder.numText.setText(orders.get(position).getNum());
		// The average rating is grade divided by count, rounded to one decimal by changeDouble,
		// and a count of zero gives 0 instead of dividing. For grade "14" and count "3", 4.666…
		// becomes 4.7. Both strings must parse as numbers, or parseDouble throws.
		score = Double.parseDouble(orders.get(position).getCount()) == 0 ? 0
				: changeDouble(Double.parseDouble(orders.get(position).getGrade())
				/ Double.parseDouble(orders.get(position).getCount()));

		holder.driverBar.setRating(Float.parseFloat(score + ""));
		holder.scoreText.setText(score + "");
		// Order type "0" is a typed task shown in grey. Any other type is a voice order shown in
		// orange that plays its recording when tapped.
		if (orders.get(position).getOrderType().equals("0")) {
			holder.taskText.setText("跑腿任务： " + orders.get(position).getTask());
			holder.taskText.setTextColor(Color.parseColor("#a9a9a9"));
			holder.taskText.setOnClickListener(null);
			// This call must come after the listener is cleared, because setting a listener, even
			// null, makes the view clickable again. Recycled rows keep the previous row's
			// listener, so both branches reset it.
			holder.taskText.setClickable(false);
		}else {
			holder.taskText.setText("跑腿任务： "+ "语音下单");
			holder.taskText.setTextColor(Color.parseColor("#ffa500"));
			holder.taskText.setOnClickListener(clickListener);
		}
		holder.taskText.setTag(position);
		holder.timeText.setText("下单时间： " + orders.get(position).getTime());

		// A first order always shows the first-order label. Otherwise an online value equal to the
		// text "null" means unpaid, and online "0" counts as paid only when the trade number is
		// not the text "null". Any other online value counts as paid. These checks compare against
		// the literal string, not a null reference.
		if (orders.get(position).getFirst().equals("1")) {
			holder.statusText.setText("首单");
			holder.statusText.setBackgroundResource(R.drawable.button_shape_red);
		} else {
			if (orders.get(position).getOnline().equals("null")) {
				holder.statusText.setText("未支付");
				holder.statusText
						.setBackgroundResource(R.drawable.button_shape_grey);
			} else {
				if (orders.get(position).getOnline().equals("0")) {
					if (orders.get(position).getTradeNum().equals("null")) {
						holder.statusText.setText("未支付");
						holder.statusText
								.setBackgroundResource(R.drawable.button_shape_grey);
					} else {
						holder.statusText.setText("已支付");
						holder.statusText
								.setBackgroundResource(R.drawable.button_shape_green);
					}
				} else {
					holder.statusText.setText("已支付");
					holder.statusText
							.setBackgroundResource(R.drawable.button_shape_green);
				}
			}
		}
		holder.phoneText.setTag(position);
		holder.phoneText.setOnClickListener(clickListener);
		return view;
	}

	public static class Holder {
		ImageView driverImage;
		RatingBar driverBar;
		TextView phoneText, statusText, scoreText, taskText, timeText,
				nameText, numText;
	}

	/**
	 * Formats to one decimal with DecimalFormat's default half-even rounding and parses the text
	 * back, so 3.25 gives 3.2 and 3.26 gives 3.3.
	 */
	public double changeDouble(Double d) {
		NumberFormat nf = new DecimalFormat("0.0");
		return Double.parseDouble(nf.format(d));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.order_process_phone:
				location = (Integer) v.getTag();

				builder = new AlertDialog.Builder(context);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("呼叫",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// ACTION_CALL dials at once instead of opening the dialer, which
								// needs the CALL_PHONE permission.
								intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ orders.get(location)
														.getPhone()));
								context.startActivity(intent);
							}
						});
				builder.setMessage(orders.get(location).getPhone());
				builder.create().show();
				break;
			case R.id.order_process_task:
				location = (Integer) v.getTag();
				downloadFileAndPlay(orders.get(location).getVoice());
				break;

			default:
				break;
			}
		}
	};
	
	public void downloadFileAndPlay(String uploadFilename) {

		new DownloadRecordFile().execute(uploadFilename);
	}
	
	/**
	 * 
	 * 从服务器下载录音文件，并播放
	 * 
	 */
	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			File file = null;
			try {
				String downloadFileName = "kmt.amr"; // 文件名称
				// The URL is the server base, then the part of the file name before its first
				// underscore as a folder, then the full name. For "abc_123.amr" the path ends in
				// "abc/abc_123.amr". Any exception leaves file null.
				downloadFileServerUrl = "http://voice.example/" + params[0].split("_")[0]+ "/" + params[0];
				file = FileHelper.DownloadFromUrlToData(
						downloadFileServerUrl, downloadFileName, context);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			// A null, absent or empty file is reported as failure with code -1 only when a
			// listener is set. Success is reported with 0 after playback starts.
			if (((result == null || !result.exists()) || (result.length() == 0))
					&& downloadFileStateListener != null) {
				downloadFileStateListener.onState(-1,
						"下载文件失败");
			} else {
				// The player releases itself when playback completes, or in the catch when setup
				// fails. prepare runs synchronously on the main thread.
				MediaPlayer mPlayer = new MediaPlayer();
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});

				try {
					mPlayer.setDataSource(result.getPath());
					mPlayer.prepare();
					mPlayer.start();
					if (downloadFileStateListener != null) {
						downloadFileStateListener.onState(
								0, "成功");
					}
				} catch (Exception e) {
					e.printStackTrace();
					mPlayer.release();
				}
			}
		}

	}
}
