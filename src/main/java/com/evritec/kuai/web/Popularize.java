/*
 * Loads whatever address bundle gives for "href", in a WebPage with the promotion layout.
 */
package com.evritec.kuai.web;

import com.evritec.kuai.R;

/**
 * 广告推广页
 */
public class Popularize extends WebPage {

	public Popularize() {
		super(R.layout.popularize, R.id.popularize_back, R.id.popularize_webview);
	}

	@Override
	protected String url() {
		return bundle("href");
	}
}
