package com.evritec.kuai.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evritec.kuai.R;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;

/**
 * 积分规则页
 */
public class IntegralRuleWeb extends BaseActivity {
	private Button backButton;
	private WebView webView;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_rule);
		findViewById();
		load();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.rule_back);
		webView = (WebView) findViewById(R.id.rule_webview);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void load() {
		Connection connection = new Connection();
		if (connection.isNetworkAvailable(this)) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中");
			progressDialog.show();
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					progressDialog.dismiss();
					super.onPageFinished(view, url);
				}
			});
			webView.loadUrl("http://m.errand-service.example/integral_rule.php");
		} else {
			DisPlay("网络加载失败");
		}
	}
}
