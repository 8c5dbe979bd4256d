/*
 * Shows one job fair's details: the ZphInfo passed in the "zph" extra fills the text views at
 * once, and htmlHandler then fetches the full detail text by the fair's id on a worker thread and
 * hands it to a main-thread Handler, which swaps it into contentTV. The progress dialog is shown
 * before the fetch starts and cancelled when the handler receives its message. Both back buttons
 * finish the activity, and onResume and onPause report to StatService as a pair.
 */
package com.valvoro.xjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valvoro.htmlhandler.ZphHandler;
import com.valvoro.htmlhandler.ZphInfo;
import com.valvoro.util.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示招聘会信息
 */
public class ZphViewActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "ZphViewActivity";
	private ProgressDialog Dialog = null;
	private TextView titleTV;
	private TextView starttimeTV;
	private TextView addressTV;
	private TextView contentTV;
	private TextView showdateTV;
	private Button return_back;
	private Button toolbar_back;

	private ZphInfo zphinfo = null;
	private int id = 0;
	protected String company;
	/**
	 * Written by the worker thread in htmlHandler and read by the Handler on the main thread.
	 */
	protected String content;
	protected String response_str;

	private Button mycollect;// 收藏
	private TextView attTV;
	@SuppressWarnings("unused")
	private InputMethodManager imm;
	private List<Map<String, String>> zphdata = new ArrayList<Map<String, String>>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this); 
		// requestWindowFeature must run before setContentView, or the platform rejects the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题样式显示
		setContentView(R.layout.zphshow);

		// The fields of this ZphInfo fill the views straight away, so a summary is on screen while
		// the detail is being fetched by id.
		zphinfo = (ZphInfo) getIntent().getSerializableExtra("zph");
		id = zphinfo.getId();

		// 对应显示信息
		titleTV = (TextView) this.findViewById(R.id.titleTV);
		titleTV.setText(zphinfo.getTitle());

		starttimeTV = (TextView) this.findViewById(R.id.starttimeTV);
		starttimeTV.setText(zphinfo.getStarttime());

		addressTV = (TextView) this.findViewById(R.id.addressTV);
		addressTV.setText(zphinfo.getAddress());

		contentTV = (TextView) this.findViewById(R.id.contentTV);
		contentTV.setText(zphinfo.getContent());

		showdateTV = (TextView) this.findViewById(R.id.showdateTV);
		showdateTV.setText(zphinfo.getDate());

		toolbar_back = (Button) this.findViewById(R.id.toolbar_back);
		toolbar_back.setOnClickListener(this);

		return_back = (Button) this.findViewById(R.id.return_back);
		return_back.setOnClickListener(this);

		// Created here but shown only in htmlHandler; the Handler cancels it when the fetch ends.
		Dialog = new ProgressDialog(this);
		Dialog.setTitle("招聘网站");
		Dialog.setMessage("信息正在载入,请稍候...");

		htmlHandler();
	}

	private void htmlHandler() {
		Dialog.show();
		// Created during onCreate, so it is bound to the main looper and handleMessage can touch
		// views.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Dialog.cancel();
					// This runs on the main thread because mHandler was created there. The fetched
					// detail is parsed as HTML and replaces the plain summary taken from the
					// intent; when the fetch failed, content is null and the summary stays.
					if (content != null) {
						contentTV.setText(Html.fromHtml(content));
					}
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {
					// Waits 500 ms before fetching; an interrupt is only printed and the fetch
					// still runs.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					ZphHandler zphHandler = new ZphHandler();
					// Any exception is logged and content keeps its earlier value, null on the
					// first load.
					content = zphHandler.handlerDataDetail(id);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				// Sent whether or not the fetch succeeded, so the dialog is always cancelled.
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == toolbar_back || v == return_back) {
			finish();
		}
	}

	/**
	 * Asks for confirmation first; "确定" opens the home screen in a new task, which puts the app in
	 * the background without finishing this activity, and "取消" only closes the dialog.
	 */
	private void activityFinish() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(this.getResources().getString(R.string.dialog_title));
		dialog.setMessage(this.getResources().getString(
				R.string.dialog_exit_message));
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void onResume() {
		// StatService.onResume here and StatService.onPause below are called as a pair on every
		// resume and pause.
		super.onResume();
		// 在此添加自定义统计代码...
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 在此添加自定义统计代码...
		StatService.onPause(this);
	}
}
