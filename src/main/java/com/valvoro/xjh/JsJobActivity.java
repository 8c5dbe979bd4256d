/*
 * Shows a paged list of job postings for one city and one job type, either "part" or anything else
 * treated as full-time. onCreate restores the saved city and reads the type from the launching
 * Intent, then loads page 1. dataHandler runs dataConnect on a worker thread. dataConnect fetches
 * a page through JsJobHandler and, on the UI thread, appends rows to jobdata and updates total and
 * maxpages. A Handler message then attaches the adapter and the "next page" footer. Later pages go
 * through loadMoreData, which appends to the same list. The chosen city is written to
 * SharedPreferences on stop, on destroy and before exit.
 */
package com.valvoro.xjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valvoro.htmlhandler.JobInfo;
import com.valvoro.htmlhandler.JsJobHandler;
import com.valvoro.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsJobActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "JsJobActivity";
	private TextView addr_text, toolbar;
	private Button refreshbtn, address_bt;
	private ImageButton outbtn, collectbtn, beforebtn, nextbtn, homebtn,
			fulljobbtn, partjobbtn, zzjobbtn, jsjobbtn;
	private EditText search;
	private ListView listview;
	private SimpleAdapter adapter;
	private ProgressDialog Dialog;
	private InputMethodManager imm;
	private String[] jobcitys;
	/**
	 * null or empty until a city is read from preferences or picked; onCreate then falls back to
	 * "全国".
	 */
	private String city = null;
	private int cityid = 0;
	/**
	 * Row maps keyed by the adapter's from-keys plus "id". Rows are only added on the UI thread,
	 * inside the Runnable posted by dataConnect.
	 */
	private List<Map<String, String>> jobdata = new ArrayList<Map<String, String>>();// 用于显示
	/**
	 * One-based page last requested. It is set before the fetch finishes, so it can run ahead of
	 * what jobdata actually holds.
	 */
	private int curpage = 1;
	private int total = 0;
	/**
	 * Assumed page size, used only to derive maxpages from total.
	 */
	private int perpage = 20;
	/**
	 * Stays 0 until a fetch succeeds, so the footer is not added and the next button stays
	 * inactive until then.
	 */
	private int maxpages = 0;
	private View pagenav;
	private ProgressBar loadmoreBar = null;
	private int loadPress = 0;

	private static final String JS_PART_TITLE = "注册企业兼职实习";
	private static final String JS_FULL_TITLE = "注册企业全职招聘";
	private String myjobtype = "full";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加入集合,用于最后退出
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏应用程序标题栏
		setContentView(R.layout.jsjob);
		ReadSharedPreferences();

		Intent intent = getIntent();
		// The extra selects the title and icons below, is sent to the server as "jobtype", and is
		// forwarded when switching to the other listing.
		myjobtype = (String) intent.getSerializableExtra("jobtype");

		jobcitys = this.getResources().getStringArray(R.array.jobcity);
		listview = (ListView) findViewById(R.id.fulljoblist);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(listener);
		Dialog = new ProgressDialog(this);
		Dialog.setTitle(getString(R.string.dialog_title));
		Dialog.setMessage(getString(R.string.dialog_loading));
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (city == null || city.equals("")) {
			city = "全国";
		}

		addr_text = (TextView) this.findViewById(R.id.addr_text);
		addr_text.setText(city);
		addr_text.setOnClickListener(this);
		address_bt = (Button) this.findViewById(R.id.addr_button);
		address_bt.setOnClickListener(this);

		homebtn = (ImageButton) findViewById(R.id.homebtn);
		homebtn.setOnClickListener(this);
		fulljobbtn = (ImageButton) findViewById(R.id.fulljobbtn);
		fulljobbtn.setOnClickListener(this);
		partjobbtn = (ImageButton) findViewById(R.id.partjobbtn);
		partjobbtn.setOnClickListener(this);
		outbtn = (ImageButton) findViewById(R.id.outbtn);
		outbtn.setOnClickListener(this);
		zzjobbtn = (ImageButton) findViewById(R.id.zzjobbtn);
		zzjobbtn.setOnClickListener(this);
		jsjobbtn = (ImageButton) findViewById(R.id.jsjobbtn);
		jsjobbtn.setOnClickListener(this);

		toolbar = (TextView) this.findViewById(R.id.toolbar);
		// Only the exact value "part" selects the part-time title and icons; every other value
		// gets the full-time ones.
		if (myjobtype.equals("part")) {
			toolbar.setText(JS_PART_TITLE);
			zzjobbtn.setImageDrawable(this.getResources().getDrawable(
					R.drawable.zz_pt));
			jsjobbtn.setImageDrawable(this.getResources().getDrawable(
					R.drawable.bz_pt));
		} else {
			toolbar.setText(JS_FULL_TITLE);
			zzjobbtn.setImageDrawable(this.getResources().getDrawable(
					R.drawable.zz_ft));
			jsjobbtn.setImageDrawable(this.getResources().getDrawable(
					R.drawable.bz_ft));
		}

		// 加入列表底部的分页导航（下一页按钮和加载进度条）
		pagenav = getLayoutInflater().inflate(R.layout.pagenav, null);
		nextbtn = (ImageButton) pagenav.findViewById(R.id.next_page_btn);
		nextbtn.setOnTouchListener(myTouchListener);
		loadmoreBar = (ProgressBar) pagenav.findViewById(R.id.loadmore_bar);

		dataHandler(city, curpage);
	}

	/**
	 * 使用SharedPreferences读取保存数据，以便程序启动使用
	 */
	private void ReadSharedPreferences() {
		// The "job" file and "city" key must match WriteSharedPreferences.
		SharedPreferences xjhinfo = getSharedPreferences("job", MODE_PRIVATE);
		city = xjhinfo.getString("city", "");
	}

	/**
	 * 使用SharedPreferences保存搜索城市
	 */
	private void WriteSharedPreferences(String city) {
		// commit writes synchronously and returns only after the value is stored.
		SharedPreferences xjhinfo = getSharedPreferences("job", MODE_PRIVATE);
		SharedPreferences.Editor editor = xjhinfo.edit();
		editor.putString("city", city);
		editor.commit();
	}

	/**
	 * Restores the footer to its idle state: button visible, spinner hidden.
	 */
	private void hideMoreloading() {
		nextbtn.setVisibility(View.VISIBLE);
		loadmoreBar.setVisibility(View.GONE);
		loadmoreBar.setProgress(100);
	}

	private void showMoreloading() {
		nextbtn.setVisibility(View.GONE);
		loadmoreBar.setVisibility(View.VISIBLE);
		loadmoreBar.setProgress(0);
	}

	/**
	 * Every click first forces the soft keyboard hidden. The click is then routed by comparing the
	 * view's identity with the stored widgets.
	 */
	public void onClick(View v) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (v == homebtn) {
			Intent intent = new Intent();
			intent.setClass(this, MainChooseActivity.class);
			startActivity(intent);
		} else if (v == address_bt || v == addr_text) {
			AlertDialog.Builder city_dialog = new AlertDialog.Builder(this);
			city_dialog.setTitle(getResources().getString(
					R.string.dialog_city_title));
			// -1 means no item is preselected. Picking a city reloads from page 1 and dismisses
			// the dialog; leaving it without a choice keeps the shown list and jobdata.
			city_dialog.setSingleChoiceItems(jobcitys, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							resetdata();
							city = jobcitys[which];
							dataHandler(city, 1);
							dialog.dismiss();
						}
					});
			city_dialog.show();
		} else if (v == fulljobbtn) {
			Intent intent = new Intent();
			intent.putExtra("jobtype", "full");
			intent.setClass(this, JsJobActivity.class);
			startActivity(intent);
		} else if (v == partjobbtn) {
			Intent intent = new Intent();
			intent.putExtra("jobtype", "part");
			intent.setClass(this, JsJobActivity.class);
			startActivity(intent);
		} else if (v == zzjobbtn) {
			Intent intent = new Intent();
			intent.putExtra("jobtype", myjobtype);
			intent.setClass(this, ZzJobActivity.class);
			startActivity(intent);
		} else if (v == jsjobbtn) {
			// Starts a fresh instance of this activity with the same type on top of the current
			// one, so it reloads from the saved city.
			Intent intent = new Intent();
			intent.putExtra("jobtype", myjobtype);
			intent.setClass(this, JsJobActivity.class);
			startActivity(intent);
		} else if (v == collectbtn) {
			Intent intent = new Intent();
			intent.setClass(this, XjhCollectActivity.class);
			startActivity(intent);
		} else if (v == refreshbtn) {
			resetdata();
			dataHandler(city, 1);
		} else if (v == outbtn) {
			mainActivityFinish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Consumes the back key and finishes only this activity, unlike outbtn, which asks before
		// exiting the whole app.
		case KeyEvent.KEYCODE_BACK: // 点了系统的“back”键
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		StatService.onEvent(this, "job", "pass", 1);
		Intent intent = new Intent();
		// pos maps straight into jobdata because the list has no header views, and the footer is
		// not selectable.
		intent.putExtra("job", getInfo(pos));
		intent.setClass(this, JsJobViewActivity.class);
		startActivity(intent);
	}

	/**
	 * Full load for one page behind a modal progress dialog. The adapter is rebuilt on each call,
	 * so callers that switch city call resetdata first so the new adapter wraps an empty list.
	 */
	private void dataHandler(final String city, final int page) {
		curpage = page;
		Dialog.show();
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Dialog.cancel();
					addr_text.setText(city);
					// The footer is added only when more than one page exists and none is attached
					// yet, and before setAdapter, which older ListView versions require for
					// footers. It is not selectable, so a tap beside its button opens no job.
					if (maxpages > 1 && listview.getFooterViewsCount() == 0) {
						hideMoreloading();
						listview.addFooterView(pagenav, null, false);
					}
					listview.setAdapter(adapter);
				}
			}
		};
		// Exceptions from the fetch are only logged, so the message is still sent and the dialog
		// is always cancelled.
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					dataConnect(city, page);
					setAdapterData();
				} catch (Exception e1) {
					Log.e(TAG, e1.toString());
				}
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);
			}
		};
		t.start();
	}

	/**
	 * Appends the next page without the modal dialog. The caller has already switched the footer
	 * to its spinner, and the posted Runnable switches it back.
	 */
	private void loadMoreData(final String city, final int page) {
		curpage = page;
		final Handler mHandler = new Handler();
		final Runnable mRunnable = new Runnable() {
			public void run() {
				hideMoreloading();
				addr_text.setText(city);
				// Enough here because dataConnect appended to the same jobdata instance the
				// adapter was built on.
				adapter.notifyDataSetChanged();
				if (listview.getFooterViewsCount() == 0) {
					listview.addFooterView(pagenav, null, false);
				}
			}
		};

		Thread t = new Thread() {
			public void run() {
				try {
					dataConnect(city, page);
				} catch (Exception e1) {
					Log.e(TAG, e1.toString());
				}
				mHandler.post(mRunnable);
			}
		};
		t.start();
	}

	// connect to website for job informations
	private void dataConnect(String city, int page) {
		JsJobHandler jsHandler = new JsJobHandler();
		Map<String, String> mapdata = new HashMap<String, String>();
		mapdata.put("city", city);
		mapdata.put("page", String.valueOf(page));
		mapdata.put("jobtype", myjobtype);

		jsHandler.handlerJsData(mapdata);

		final int total = jsHandler.getTotal();
		final List<JobInfo> list = jsHandler.getListData();
		// The result is taken on the UI thread, where the toasts have a Looper and the list that
		// the adapter shows may change. It runs before what the worker posts after dataConnect.
		runOnUiThread(new Runnable() {
			public void run() {
				// -1 and -2 are the handler's failure codes. In both cases jobdata, total and
				// maxpages keep their previous values.
				if (total == -1) {
					Toast.makeText(JsJobActivity.this, "读取远程服务器数据失败！", Toast.LENGTH_LONG).show();
				} else if (total == -2) {
					Toast.makeText(JsJobActivity.this, "远程数据错误，请稍后尝试\r\n或者通过应届生网站访问！",
							Toast.LENGTH_LONG).show();
				} else {
					setTotal(total);
					addNewData(list);
					// Rounds up, so 45 results at 20 per page give ceil(2.25) = 3 pages, and 0
					// results give 0 pages.
					setMaxpages((int) Math.ceil((double) total / perpage));
				}
			}
		});
	}

	/**
	 * Maps the five row keys to the five TextViews of listview_job. It runs on the worker thread,
	 * so the adapter only becomes visible once the Handler sets it.
	 */
	private void setAdapterData() {
		adapter = new SimpleAdapter(this, jobdata, R.layout.listview_job,
				new String[] { "jobcity", "jobname", "jobcom", "jobdate",
						"jobtype" }, new int[] { R.id.cityname, R.id.jobname,
						R.id.jobcom, R.id.jobdate, R.id.jobtype });
	}

	// 页面不再可见时保存当前城市
	protected void onStop() {
		// Saved on stop as well as on destroy, so the city survives a process that is stopped and
		// never destroyed.
		WriteSharedPreferences(city);
		super.onStop();
	}

	protected void onDestroy() {
		WriteSharedPreferences(city);
		super.onDestroy();
	}

	private void mainActivityFinish() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_title));
		dialog.setMessage(getResources().getString(
				R.string.dialog_exit_message));
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Saves the city before MyApplication tears down the activities.
				WriteSharedPreferences(city);
				MyApplication.getInstance().exit();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void setMaxpages(int n) {
		this.maxpages = n;
	}

	public void setTotal(int n) {
		this.total = n;
	}

	/**
	 * Mutates the list the adapter shows, so it must only be called on the UI thread, as
	 * dataConnect does.
	 */
	public void addNewData(List<JobInfo> jlist) {
		for (JobInfo jinfo : jlist) {
			Map<String, String> map = new HashMap<String, String>();
			// String concatenation turns the value into text, so a null city becomes the text
			// "null".
			map.put("jobcity", "" + jinfo.getJobcity());
			map.put("jobname", jinfo.getJobname());
			map.put("jobdate", jinfo.getJobdate());
			map.put("jobcom", jinfo.getJobcom());
			map.put("jobtype", jinfo.getJobtype());
			// Stored as text and parsed back with Integer.parseInt in getInfo.
			map.put("id", String.valueOf(jinfo.getId()));
			jobdata.add(map);
		}
	}

	/**
	 * A negative position returns an empty JobInfo instead of reading jobdata.
	 */
	private JobInfo getInfo(int pos) {
		JobInfo jobinfo = new JobInfo();
		if (pos >= 0) {
			Map<String, String> map = jobdata.get(pos);

			jobinfo.setId(Integer.parseInt(map.get("id")));
			jobinfo.setJobcom(map.get("jobcom"));
			jobinfo.setJobname(map.get("jobname"));
			jobinfo.setJobcity(map.get("jobcity"));
			jobinfo.setJobdate(map.get("jobdate"));
			jobinfo.setJobtype(map.get("jobtype"));
		}
		return jobinfo;
	}

	public void resetdata() {
		// Replaces the list instead of clearing it. The adapter already set keeps showing the old
		// rows until setAdapterData builds a new one.
		jobdata = new ArrayList<Map<String, String>>();
	}

	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below for the statistics session.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/*
	 * 创建菜单
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jobmenu, menu);
		return true;
	}

	/*
	 * 菜单项点击事件
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.homepage: {
			Intent intent = new Intent();
			intent.setClass(this, MainChooseActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.jobcollect: {
			Intent intent = new Intent();
			intent.setClass(this, XjhCollectActivity.class);
			startActivity(intent);
			break;
		}
		}
		// Reports every item as handled, including ids not matched above.
		return true;
	}

	/**
	 * Paging is driven by ACTION_UP on the footer button rather than a click listener.
	 */
	private View.OnTouchListener myTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (v == nextbtn) {
					// With maxpages 3, pressing at curpage 2 loads page 3; pressing again at
					// curpage 3 shows the "no more data" toast.
					if (curpage < maxpages) {
						curpage++;
						showMoreloading();
						loadMoreData(city, curpage);
					} else {
						Toast.makeText(JsJobActivity.this, "没有更多数据了",
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
			// Returns false so the button still receives the touch and shows its normal pressed
			// state.
			return false;
		}
	};

	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	};
}
