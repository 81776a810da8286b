/*
 * Shows ad images in a pager with a row of dots, moving to the next image every three seconds
 * through a handler task. setImageResources must run first: it stores the listener that loads each
 * page and handles clicks on it, and it builds the dots that page changes update. A touch on the
 * pager pauses the cycle, and lifting the finger restarts it.
 */
package com.evritec.kuai.imagelodaer;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evritec.kuai.R;

import java.util.ArrayList;

/**
 * 轮播广告: 图片翻页, 下方圆点指示当前页, 每隔几秒自动翻到下一张
 */
public class ImageCycleView extends LinearLayout {

	private static final long CYCLE_DELAY = 3000;	// 自动翻页间隔

	private ViewPager advPager;
	private LinearLayout groupLayout;
	private ImageView[] dots;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private ImageCycleViewListener listener;
	private Handler handler = new Handler();

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		groupLayout = (LinearLayout) findViewById(R.id.viewGroup);
		advPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// dots holds one dot per image, built by setImageResources, so only the selected
				// page's dot is switched on.
				for (int i = 0; i < dots.length; i++) {
					dots[i].setImageResource(i == position ? android.R.drawable.radiobutton_on_background
							: android.R.drawable.radiobutton_off_background);
				}
			}
		});
		advPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手指按住时停止轮播, 松开后继续
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					startImageCycle();
				} else {
					pushImageCycle();
				}
				// Returning false lets the pager still handle the swipe.
				return false;
			}
		});
	}

	/**
	 * 装入广告图片并开始轮播
	 */
	public void setImageResources(ArrayList<String> urls, ImageCycleViewListener cycleListener) {
		listener = cycleListener;
		// The urls are copied, so later changes to the caller's list do not reach the pager.
		imageUrls = new ArrayList<String>(urls);
		groupLayout.removeAllViews();
		dots = new ImageView[imageUrls.size()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(getContext());
			dots[i].setImageResource(i == 0 ? android.R.drawable.radiobutton_on_background
					: android.R.drawable.radiobutton_off_background);
			groupLayout.addView(dots[i]);
		}
		advPager.setAdapter(new ImageCycleAdapter());
		startImageCycle();
	}

	/**
	 * 停止轮播
	 */
	public void pushImageCycle() {
		// Removing the pending task is enough to stop the cycle, since each run posts the next
		// one.
		handler.removeCallbacks(cycleTask);
	}

	private void startImageCycle() {
		// Any pending task is removed first, so repeated starts leave only one scheduled; with one
		// image or none, nothing cycles.
		pushImageCycle();
		if (imageUrls.size() > 1) {
			handler.postDelayed(cycleTask, CYCLE_DELAY);
		}
	}

	private Runnable cycleTask = new Runnable() {

		@Override
		public void run() {
			// Wraps to the first image: with 3 images, item 2 goes to 0.
			advPager.setCurrentItem((advPager.getCurrentItem() + 1) % imageUrls.size());
			handler.postDelayed(cycleTask, CYCLE_DELAY);
		}
	};

	private class ImageCycleAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the page index fixed when the page was created, and it matches
					// the index in imageUrls.
					listener.onImageClick(position, v);
				}
			});
			container.addView(imageView);
			listener.displayImage(imageUrls.get(position), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 轮播的回调: 显示图片和点击图片
	 */
	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}
}
