/*
 * Keeps a process-wide list of activities so that exit can finish them all at once. instance is
 * set in onCreate, so getInstance returns null before the application is created.
 * MainChooseActivity and XjhCollectActivity add themselves in their own onCreate.
 */
package com.valvoro.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 收集打开的Activity，退出时逐一关闭
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
