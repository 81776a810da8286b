/*
 * Shows an about screen whose back button closes it and whose text line gives the installed
 * versionName read from the package manager.
 */
package com.evritec.kuai.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.base.BaseActivity;

/**
 * 关于我们: 显示当前版本
 */
public class AboutUs extends BaseActivity {
	private Button backButton;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
	}

	@Override
	protected void findViewById() {
		backButton = (Button) findViewById(R.id.about_back);
		versionText = (TextView) findViewById(R.id.app_version);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The lookup uses this app's own package name; NameNotFoundException is checked, and if it
		// were thrown the text keeps whatever the layout set.
		try {
			versionText.setText("当前版本:V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
