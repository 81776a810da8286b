/*
 * Lists cancelled orders, each row showing the cancel time, the reason and the task; rows for
 * voice orders can be tapped to fetch and play the recorded audio. The constructor copies each
 * JSON entry into five parallel lists, and getView formats a row from them and stores its position
 * on the task view. The click listener reads that position back and starts a DownloadRecordFile
 * task, which downloads in the background and then plays the file with a MediaPlayer on the main
 * thread.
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
import com.evritec.kuai.voice.FileHelper;
import com.evritec.kuai.voice.OnStateListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelAdapter extends BaseAdapter {
	Context context;

	private JSONArray data;
	private LayoutInflater inflater;
	private JSONObject object;
	private String downloadFileServerUrl;
	private OnStateListener downloadFileStateListener;
	private ArrayList<String> reason = new ArrayList<String>();
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> time = new ArrayList<String>();
	private ArrayList<String> type = new ArrayList<String>();
	private ArrayList<String> voice = new ArrayList<String>();
	/**
	 * Scratch fields reused by every getView call to build the time text; they carry no state from
	 * one row to the next.
	 */
	private String month;
	private String day;
	private String hour;
	private String minute;
	/**
	 * Position of the last tapped voice row, read from the view tag.
	 */
	private int location;

	public static class Holder {
		TextView timeText;
		TextView contentText;
		TextView reasonText;
	}

	public OrderCancelAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;

		inflater = LayoutInflater.from(context);
		data();
	}

	/**
	 * Builds five lists indexed alike: an entry is added to all five only after all its keys are
	 * read, so an entry missing a key is left out of every list. A JSONException is only logged.
	 */
	private void data() {
		for (int i = 0; i < data.length(); i++) {
			try {
				object = (JSONObject) data.get(i);
				String cancelText = object.getString("cancelText"), endName = object.getString("end_name"),
						cancelTime = object.getString("cancel_time"), orderType = object.getString("orderType"),
						voiceName = object.getString("voice");
				reason.add(cancelText);
				name.add(endName);
				time.add(cancelTime);
				type.add(orderType);
				voice.add(voiceName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		// Uses name, which has one entry per fully read JSON entry, the same as the other four
		// lists.
		return name.size();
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
			view = inflater.inflate(R.layout.order_cancel_item, null);
			holder = new Holder();
			holder.timeText = (TextView) view.findViewById(R.id.cancel_time);
			holder.contentText = (TextView) view.findViewById(R.id.cancel_content);
			holder.reasonText = (TextView) view.findViewById(R.id.cancel_reason);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// cancel_time must be a date, a space, then a clock time, with dash- and colon-separated
		// fields. The second and third date fields become the month and day, and the first two
		// clock fields become the hour and minute. Any other shape throws
		// ArrayIndexOutOfBoundsException here.
		month = time.get(position).split(" ")[0].split("-")[1] + "月";
		day = time.get(position).split(" ")[0].split("-")[2] + "日";
		hour = time.get(position).split(" ")[1].split(":")[0] + "时";
		minute = time.get(position).split(" ")[1].split(":")[1] + "分";
		holder.timeText.setText("取消时间：" + month + day + " " + hour + minute);
		holder.reasonText.setText("取消原因：" + reason.get(position));
		// Type "0" is a text order. The colour and click listener are set in both branches because
		// a recycled row may come from the other kind of order.
		if (type.get(position).equals("0")) {
			holder.contentText.setText("任务内容：" + name.get(position));
			holder.contentText.setTextColor(Color.parseColor("#a9a9a9"));
			holder.contentText.setOnClickListener(null);
		} else {
			holder.contentText.setText("任务内容： 语音下单");
			holder.contentText.setTextColor(Color.parseColor("#ffa500"));
			holder.contentText.setOnClickListener(clickListener);
		}
		// The click listener reads this position back to pick the voice file name.
		holder.contentText.setTag(position);
		return view;
	}

	/**
	 * 点击事件
	 */

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only cancel_content views are given this listener, so this is the case that runs.
			case R.id.cancel_content:
				// The background task reads the voice name from its args, not from location.
				location = (Integer) v.getTag();
				downloadFileAndPlay(voice.get(location));
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Each call starts its own background task, so several taps start several independent
	 * downloads.
	 */
	public void downloadFileAndPlay(String uploadFilename) {
		new DownloadRecordFile().execute(uploadFilename);
	}

	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... args) {
			// Stays null if the download throws, and onPostExecute treats that as a failure.
			File file = null;
			try {
				String downloadFileName = "kmt.amr"; // 将网络文件下载后保存的本地文件名
				// The folder is the part of the name before the first underscore, so "u12_rec.amr"
				// is fetched from the base address plus "u12/u12_rec.amr". A name without an
				// underscore uses the whole name as the folder.
				downloadFileServerUrl = "http://media.example/"
						+ args[0].split("_")[0] + "/"
						+ args[0];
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
			// Runs on the main thread. A missing or empty file is reported only when a listener is
			// set.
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
				mp.setDataSource(result.getPath());
				// prepare() blocks until the local file is ready to play; if any step fails, the
				// catch releases the player.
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
