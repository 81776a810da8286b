/*
 * Wraps a list with a pull-down header: touches on the list move the header by half the pull
 * distance and switch its status between pull and release. Letting go past the header's height
 * runs the listener's onRefresh on a new thread. finishRefreshing then hides the header and stores
 * the refresh time under the id, and later pulls show that time. The list must be the first child
 * in the layout, since the header is inserted in front of it.
 */
package com.evritec.kuai.custom;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull to refresh around a list: its first child is a header hidden above the list. Pulling the
 * list down at its top shows the header; letting go past the header's height calls the listener's
 * onRefresh on a background thread, and finishRefreshing hides the header again.
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener mListener;
	private TextView header;
	private LayoutParams headerParams;
	private int headerHeight;
	private AbsListView listView;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private int mId;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// The header is 60dp high, which is 120px at density 2, and starts hidden by an equal
		// negative top margin.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		headerParams.topMargin = -headerHeight;
		addView(header, 0, headerParams);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 1 is the first child from the layout, because the constructor already put the
		// header at index 0; that child must be an AbsListView.
		listView = (AbsListView) getChildAt(1);
		listView.setOnTouchListener(this);
	}

	/** id keeps the last refresh time apart for each refreshable list */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/** Hides the header once the refresh has finished. */
	public void finishRefreshing() {
		// The time is stored only after a real refresh, so cancelling a pull leaves the last
		// update time unchanged; call this on the UI thread, since it changes the header's layout.
		if (currentStatus == STATUS_REFRESHING) {
			getContext().getSharedPreferences("refreshable_view", Context.MODE_PRIVATE).edit()
					.putLong("updated_at" + mId, System.currentTimeMillis()).commit();
		}
		currentStatus = STATUS_REFRESH_FINISHED;
		headerParams.topMargin = -headerHeight;
		header.setLayoutParams(headerParams);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean top = atTop();
		// While the list is not at its top, yDown keeps following the finger, so the pull distance
		// is counted from where the list reached its top.
		if (event.getAction() == MotionEvent.ACTION_DOWN || !top) {
			yDown = event.getRawY();
		}
		if (currentStatus == STATUS_REFRESHING || !top) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			if (distance <= 0) {
				if (currentStatus != STATUS_REFRESH_FINISHED) {
					finishRefreshing();
				}
				return false;
			}
			// At density 2 (header 120px), a 200px pull gives a margin of -20, still pull to
			// refresh; a 300px pull gives 30, so letting go refreshes.
			headerParams.topMargin = distance / 2 - headerHeight;
			currentStatus = headerParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
					: STATUS_PULL_TO_REFRESH;
			header.setText((currentStatus == STATUS_RELEASE_TO_REFRESH ? "释放立即刷新"
					: "下拉可以刷新") + "\n" + updatedAt());
			header.setLayoutParams(headerParams);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				headerParams.topMargin = 0;
				header.setText("正在刷新…");
				header.setLayoutParams(headerParams);
				// onRefresh runs off the UI thread, so it must hand any view work,
				// finishRefreshing included, back to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
				}).start();
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				finishRefreshing();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean atTop() {
		View first = listView.getChildAt(0);
		// An empty list counts as being at the top, so it can still be pulled.
		return first == null
				|| (listView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	private String updatedAt() {
		long time = getContext().getSharedPreferences("refreshable_view",
				Context.MODE_PRIVATE).getLong("updated_at" + mId, -1);
		return time == -1 ? "暂未更新过" : "上次更新于"
				+ DateFormat.format("MM-dd HH:mm", time);
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
