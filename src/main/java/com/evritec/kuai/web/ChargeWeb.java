/*
 * Shows the fee page for a district, in a WebPage whose URL ends with the bundle's "qu" value.
 */
package com.evritec.kuai.web;

import com.evritec.kuai.R;

/**
 * 费用标准: 所在区域的收费页
 */
public class ChargeWeb extends WebPage {

	public ChargeWeb() {
		super(R.layout.charge_norm, R.id.charge_back, R.id.charge_webview);
	}

	@Override
	protected String url() {
		return "http://m.errand-service.example/charge.php?qu=" + bundle("qu");
	}
}
