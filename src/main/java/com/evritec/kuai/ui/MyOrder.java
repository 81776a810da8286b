/*
 * Hosts three order lists as pages: each list activity runs inside a LocalActivityManager, its
 * window decor view becomes a ViewPager page, and a TabHost with matching titles stays in step
 * with the pager. Choosing a tab moves the pager and swiping selects the tab, so the two listeners
 * trigger each other once and then stop, since the index is already current.
 */
package com.evritec.kuai.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.PageAdapter;
import com.evritec.kuai.base.BaseActivity;

import java.util.ArrayList;

/**
 * 我的订单: 进行中、已完成、已取消三个标签, 每页是一个订单界面, 可点标签或左右滑动切换
 */
@SuppressWarnings("deprecation")
public class MyOrder extends BaseActivity {
	/**
	 * Set in onCreate to the latest instance, giving a static handle to this screen.
	 */
	public static MyOrder orderActivity;
	private Button backButton;
	private TabHost tabHost;
	private ViewPager viewPager;
	private LocalActivityManager manager;
	private ArrayList<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		orderActivity = this;
		manager = new LocalActivityManager(this, true);
		// The manager must receive creation and the saved state before addPage starts any child
		// activity in it.
		manager.dispatchCreate(savedInstanceState);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.my_order_back);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tabHost.setup();
		addPage("进行中", MyOrderProcess.class);
		addPage("已完成", MyOrderFinish.class);
		addPage("已取消", MyOrderCancel.class);
		viewPager.setAdapter(new PageAdapter(pages));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				viewPager.setCurrentItem(tabHost.getCurrentTab());
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tabHost.setCurrentTab(position);
			}
		});
	}

	/**
	 * 启动一个订单界面作为一页, 并加一个同名标签
	 */
	private void addPage(String title, Class<?> cls) {
		// Page index and tab index match because each page and its tab are added together, in the
		// same order.
		pages.add(manager.startActivity(title, new Intent(this, cls)).getDecorView());
		tabHost.addTab(tabHost.newTabSpec(title).setIndicator(title).setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				// Tab content is an empty placeholder; what the user sees comes from the pager,
				// not from the TabHost.
				return new View(MyOrder.this);
			}
		}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle call is forwarded so the embedded list activities resume, pause, stop and
		// are destroyed along with this one; isFinishing tells them whether this screen is
		// closing.
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		manager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}
}
