/*
 * Pages through a fixed list of views that are already built: each view is its own page key, added
 * to the pager when shown and removed when the pager drops it, while the list keeps it for reuse.
 */
package com.evritec.kuai.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 翻页: 每页是一个已建好的界面
 */
public class PageAdapter extends PagerAdapter {
	private final List<View> pages;

	public PageAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The view itself is returned as the page key, which isViewFromObject then matches by
	 * identity; a view must have no other parent when it is added.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
