package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu analytics SDK's StatService (com.baidu.mobstat:mtj-sdk). The real jar fails
 * JVM verification under Robolectric and sends statistics to its maker's servers, so this one only
 * logs each call.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.d(TAG, "onEvent " + eventId + " " + label + " " + acc);
	}
}
