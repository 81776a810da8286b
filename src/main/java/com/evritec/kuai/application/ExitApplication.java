/*
 * Holds the app-wide instance, starts ImageLoader once when the process starts, and keeps a list
 * of registered screens so that exit() can finish all of them in one call.
 */
package com.evritec.kuai.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/** The application: sets up ImageLoader and keeps the screens that exit() closes together. */
public class ExitApplication extends Application {
	private static ExitApplication instance;
	private final List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ImageLoader must be set up here before any screen displays images through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing drops the finished screens so the list no longer keeps them alive.
		activities.clear();
	}
}
