/*
 * Lists finished orders, each row showing the finish time, place, task, a rating button, and
 * either the amount or a first-order mark; voice orders can be tapped to download and play their
 * recording. The constructor turns each JSON entry into a FinsihOrder, and getView formats a row
 * from it and stores the position on the task view. The click listener reads that position and
 * starts a DownloadRecordFile task, which downloads in the background and plays the file on the
 * main thread.
 */
package com.evritec.kuai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.tool.FinsihOrder;
import com.evritec.kuai.voice.FileHelper;
import com.evritec.kuai.voice.OnStateListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFinishAdapter extends BaseAdapter {
	Context context;

	private JSONArray data;
	private LayoutInflater inflater;
	private JSONObject object;
	private String downloadFileServerUrl;
	private OnStateListener downloadFileStateListener;
	private ArrayList<FinsihOrder> finsihOrders = new ArrayList<FinsihOrder>();
	/**
	 * Scratch fields rebuilt on every getView call to form the time text.
	 */
	private String month;
	private String day;
	private String hour;
	private String minute;
	/**
	 * Position of the last tapped voice row, taken from the view tag.
	 */
	private int location;

	public static class Holder {
		TextView timeText;
		TextView addText;
		TextView contentText;
		TextView gradeText;
		TextView moneyText;
	}

	public OrderFinishAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;

		inflater = LayoutInflater.from(context);
		data();
	}

	/**
	 * An entry missing any of the eight keys throws before it is added, so it is left out
	 * entirely; the exception is only logged.
	 */
	private void data() {
		for (int i = 0; i < data.length(); i++) {
			try {
				object = (JSONObject) data.get(i);

				FinsihOrder finsihOrder = new FinsihOrder();
				finsihOrder.setFinishTime(object.getString("end_time"));
				finsihOrder.setAddress(object.getString("start_name"));
				finsihOrder.setTask(object.getString("end_name"));
				finsihOrder.setGrade(object.getString("pingfen"));
				finsihOrder.setOrderType(object.getString("orderType"));
				finsihOrder.setVoice(object.getString("voice"));
				finsihOrder.setMoney(object.getString("money"));
				finsihOrder.setFirst(object.getString("is_shoudan"));
				finsihOrders.add(finsihOrder);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		// The row count comes from finsihOrders, which getView indexes with the same position.
		return finsihOrders.size();
	}

	@Override
	public Object getItem(int position) {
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
			view = inflater.inflate(R.layout.order_finish_item, null);
			holder = new Holder();
			holder.timeText = (TextView) view.findViewById(R.id.finish_time);
			holder.addText = (TextView) view.findViewById(R.id.finish_address);
			holder.contentText = (TextView) view.findViewById(R.id.finish_content);
			holder.gradeText = (TextView) view.findViewById(R.id.finish_phone);
			holder.moneyText = (TextView) view.findViewById(R.id.order_money);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// finishTime must be a date, a space, then a time, with dash and colon separators. The
		// month and day come from the second and third date fields, and the hour and minute from
		// the first two time fields. Any other shape throws.
		month = finsihOrders.get(position).getFinishTime().split(" ")[0]
				.split("-")[1] + "月";
		day = finsihOrders.get(position).getFinishTime().split(" ")[0]
				.split("-")[2] + "日";
		hour = finsihOrders.get(position).getFinishTime().split(" ")[1]
				.split(":")[0] + "时";
		minute = finsihOrders.get(position).getFinishTime().split(" ")[1]
				.split(":")[1] + "分";
		holder.timeText.setText("完成时间：" + month + day + " " + hour + minute);
		holder.addText.setText("任务位置：" + finsihOrders.get(position).getAddress());
		// Type "0" is a text order. The colour and click listener are set in both branches because
		// a recycled row may have shown the other order type.
		if (finsihOrders.get(position).getOrderType().equals("0")) {
			holder.contentText.setText("任务内容："
					+ finsihOrders.get(position).getTask());
			holder.contentText.setTextColor(Color.parseColor("#a9a9a9"));
			holder.contentText.setOnClickListener(null);
		} else {
			holder.contentText.setText("跑腿任务： 语音下单");
			holder.contentText.setTextColor(Color.parseColor("#ffa500"));
			holder.contentText.setOnClickListener(clickListener);
		}
		// The click listener reads this position back to find the order's voice file.
		holder.contentText.setTag(position);
		// A grade equal to the text "null" means the order has no rating yet and shows an orange
		// 评分 button; any other value shows a gray 详情 button.
		if (!finsihOrders.get(position).getGrade().equals("null")) {
			holder.gradeText.setText("详情");
			holder.gradeText.setBackgroundResource(R.drawable.button_border_gray0);
			holder.gradeText.setTextColor(Color.parseColor("#d3d3d3"));
		} else {
			holder.gradeText.setText("评分");
			holder.gradeText.setBackgroundResource(R.drawable.button_border_orange0);
			holder.gradeText.setTextColor(Color.parseColor("#ffa500"));
		}
		// An is_shoudan value of "0" shows the amount; any other value shows the first-order
		// label.
		if (finsihOrders.get(position).getFirst().equals("0")) {
			if (finsihOrders.get(position).getMoney().length() != 0
					&& !finsihOrders.get(position).getMoney().equals("null")) {
				// Rounds to two decimals, then parses the result back to a double, so trailing
				// zeros drop. For example, "12.5" formats to "12.50", parses to 12.5 and is shown
				// as 12.5元, and "3" is shown as 3.0元.
				DecimalFormat format = new DecimalFormat("0.00");// 保留两位小数点
				double money = Double.parseDouble(format.format(Double
						.parseDouble(finsihOrders.get(position).getMoney())));
				holder.moneyText.setText(money + "元");
			}
			// When the amount is empty or "null", the text is not set, but the colour still is.
			holder.moneyText.setTextColor(context.getResources().getColor(R.color.orange));
		} else {
			holder.moneyText.setText("首单");
			holder.moneyText.setTextColor(context.getResources().getColor(R.color.firebrick));
		}
		return view;
	}

	/**
	 * 点击事件
	 */

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only finish_content views are given this listener, so this case is the one that
			// runs.
			case R.id.finish_content:
				// The background task reads the voice name from its args, not from location.
				location = (Integer) v.getTag();
				downloadFileAndPlay(finsihOrders.get(location).getVoice());
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Each call starts its own AsyncTask.
	 */
	public void downloadFileAndPlay(String uploadFilename) {
		new DownloadRecordFile().execute(uploadFilename);
	}

	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... args) {
			// Left null if the download throws, which onPostExecute treats as a failure.
			File file = null;
			try {
				String downloadFileName = "kmt.amr"; // 将网络文件下载后保存的本地文件名
				// The folder is the name up to the first underscore, so "u12_rec.amr" is fetched
				// from the base address plus "u12/u12_rec.amr".
				downloadFileServerUrl = "http://media.example/"
						+ args[0].split("_")[0]
						+ "/" + args[0];
				// Every download is passed the same local file name.
				file = FileHelper.DownloadFromUrlToData(downloadFileServerUrl,
						downloadFileName, context);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			// Runs on the main thread. A failure is reported only when a listener is set.
			if ((result == null || !result.exists() || result.length() == 0)
					&& downloadFileStateListener != null) {
				downloadFileStateListener.onState(-1, "下载文件失败");
				return;
			}

			MediaPlayer mp = new MediaPlayer();
			// The player is released after playback completes, or when it cannot play.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();

				}
			});
			try {
				// Plays from the downloaded local copy; prepare() blocks until it is ready, and
				// any failure releases the player in the catch.
				mp.setDataSource(result.getPath());
				mp.prepare();
				mp.start();
				if (downloadFileStateListener != null) {
					downloadFileStateListener.onState(0, "成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
				mp.release();
			}
		}
	}
}
