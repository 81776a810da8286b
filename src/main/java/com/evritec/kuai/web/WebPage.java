/*
 * Base for screens that show one web page under a back button. A subclass passes its layout and
 * the ids of the button and the WebView, and supplies url(). onCreate sets the layout, looks up
 * both views, then load() checks the network. When the network is up, a progress dialog stays
 * until the WebViewClient reports the page finished; when it is down, DisPlay shows a failure
 * message and nothing loads.
 */
package com.evritec.kuai.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;

/**
 * A page screen: a back button and a WebView that loads url()
 */
public abstract class WebPage extends BaseActivity {
	/**
	 * Resource ids fixed per subclass at construction, read only in onCreate and findViewById.
	 */
	private final int layout, backId, webId;
	private Button backButton;
	private WebView webView;
	private CustomProgressDialog progressDialog = null;

	protected WebPage(int layout, int backId, int webId) {
		this.layout = layout;
		this.backId = backId;
		this.webId = webId;
	}

	/** the page to load */
	protected abstract String url();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		// Must run before load(), which uses webView and would otherwise meet null.
		findViewById();
		load();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(backId);
		webView = (WebView) findViewById(webId);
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
			// The dialog is created before the client is attached, so onPageFinished always finds
			// it set.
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
			// url() is asked only here, once per screen, after the dialog is already showing.
			webView.loadUrl(url());
		} else {
			DisPlay("网络加载失败");
		}
	}
}
