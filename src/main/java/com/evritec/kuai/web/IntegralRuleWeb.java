/*
 * Shows the fixed points-rules page through WebPage, with this screen's own layout, back button
 * and WebView ids.
 */
package com.evritec.kuai.web;

import com.evritec.kuai.R;

/**
 * 积分规则页
 */
public class IntegralRuleWeb extends WebPage {

	public IntegralRuleWeb() {
		super(R.layout.integral_rule, R.id.rule_back, R.id.rule_webview);
	}

	@Override
	protected String url() {
		return "http://m.errand-service.example/integral_rule.php";
	}
}
