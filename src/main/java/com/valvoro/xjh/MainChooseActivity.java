/*
 * Home screen. Its layout buttons call jsJob or zzJob through onClick, and both start a list
 * screen with the button's tag as the jobtype extra. It registers with MyApplication so that exit
 * can finish it, and it reports resume and pause to StatService.
 */
package com.valvoro.xjh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.valvoro.util.MyApplication;

/**
 * 首页：选择注册企业或各高校的全职、兼职职位列表
 */
public class MainChooseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainchoose);
	}

	/**
	 * 布局中注册企业按钮的onClick，按钮的tag为jobtype
	 */
	public void jsJob(View v) {
		startJob(JsJobActivity.class, v);
	}

	/**
	 * 布局中各高校按钮的onClick，按钮的tag为jobtype
	 */
	public void zzJob(View v) {
		startJob(ZzJobActivity.class, v);
	}

	private void startJob(Class<?> cls, View v) {
		Intent intent = new Intent();
		// The tag must be a String or this cast throws ClassCastException; a button with no tag
		// sends a null jobtype.
		intent.putExtra("jobtype", (String) v.getTag());
		intent.setClass(this, cls);
		startActivity(intent);
	}

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
