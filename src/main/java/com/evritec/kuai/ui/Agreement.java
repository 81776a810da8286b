/*
 * Shows the user agreement by passing its layout, back button and web view ids and its page
 * address to WebPage.
 */
package com.evritec.kuai.ui;

import com.evritec.kuai.R;
import com.evritec.kuai.web.WebPage;

/**
 * 用户协议
 */
public class Agreement extends WebPage {

	public Agreement() {
		super(R.layout.kuai_agreement, R.id.agreement_back, R.id.agreement_webview);
	}

	@Override
	protected String url() {
		return "http://m.errand-service.example/agreement.php";
	}
}
