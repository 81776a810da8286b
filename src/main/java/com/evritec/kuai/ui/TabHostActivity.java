/*
 * Shows two tabs, the home screen and the find screen, switched by a radio group rather than tab
 * indicators. The tab tags are the keys the radio listener passes to setCurrentTabByTag. The
 * static showMoreTab lets other code check the find button, whose change event then switches to
 * the second tab.
 */
package com.evritec.kuai.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evritec.kuai.R;

public class TabHostActivity extends TabActivity {

	private TabHost tabHost;
	/**
	 * Static so showMoreTab can reach it; it holds the button from the most recently created
	 * instance.
	 */
	private static RadioButton moreButton;
	private RadioGroup radioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabhost);
		
		findViewById();
		initTab();
		
	}
	
	
    /**
     * Must run before initTab, which attaches its listener to radioGroup.
     */
    private void findViewById() {
    	radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
    	moreButton = (RadioButton) findViewById(R.id.guide_find);
    }

	
	private void initTab() {
		tabHost = getTabHost();
		// These tags must match the strings in the radio listener below, or a tap would not switch
		// tabs.
		tabHost.addTab(tabHost.newTabSpec("首页").setIndicator("tab1").setContent(new Intent(this, MainActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("更多").setIndicator("tab2").setContent(new Intent(this, FindActivity.class)));
		
		tabHost.setCurrentTabByTag("首页");
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.guide_home:  
					tabHost.setCurrentTabByTag("首页");  
                    break;

				case R.id.guide_find: 
					tabHost.setCurrentTabByTag("更多");
                    break;

				default:
					break;
				}
			}
		});
	}
	
    /**
     * Works only after onCreate has set moreButton. Checking the button fires the group's
     * listener, which selects the second tab.
     */
    public static void showMoreTab() {
    	moreButton.setChecked(true);
    }
}
