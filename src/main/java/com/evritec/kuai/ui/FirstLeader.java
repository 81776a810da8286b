/*
 * Runs the first-launch guide: one full-size image page per drawable in LEADERS is paged through a
 * ViewPager, and the enter button appears only on the last page, opening TabHostActivity and
 * closing the guide.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.PageAdapter;
import com.evritec.kuai.base.BaseActivity;

import java.util.ArrayList;

/**
 * 首次启动的引导页: 三张图片翻页, 最后一页的按钮进入首页
 */
public class FirstLeader extends BaseActivity {
	private static final int[] LEADERS = { R.drawable.leader_1, R.drawable.leader_2, R.drawable.leader_3 };
	private ViewPager viewPager;
	private Button gotoButton;
	private ArrayList<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById();
	}

	@Override
	protected void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		gotoButton = (Button) findViewById(R.id.goto_app);
		for (int i = 0; i < LEADERS.length; i++) {
			ImageView imageView = new ImageView(this);
			// FIT_XY stretches each guide image to fill the whole page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(LEADERS[i]);
			pages.add(imageView);
		}
		viewPager.setAdapter(new PageAdapter(pages));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 翻到最后一页才显示进入按钮
				gotoButton.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// Hidden at start because onPageSelected fires only on a page change, not for the initial
		// page; with three pages it appears once position reaches 2.
		gotoButton.setVisibility(View.GONE);
		gotoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openActivity(TabHostActivity.class);
				// Finishing removes the guide from the back stack, so back from the home screen
				// does not return here.
				finish();
			}
		});
	}
}
