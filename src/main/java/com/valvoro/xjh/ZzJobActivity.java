/*
 * Lists full-time or internship job postings from ZzJobHandler page by page, for a city kept in
 * the "job" preferences. onCreate reads the saved city and the "jobtype" extra, wires the buttons,
 * then calls dataHandler for page 1. dataHandler and loadMoreData each fetch on a worker thread
 * through dataConnect, which hands the parsed rows to the UI thread to be appended to jobdata.
 * dataHandler then builds a fresh adapter over jobdata and sets it, while loadMoreData only
 * notifies the existing adapter. curpage, maxpages, jobdata and adapter are shared between these
 * paths and the next-page footer.
 */
package com.valvoro.xjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.valvoro.htmlhandler.ZzJobHandler;
import com.valvoro.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高校网队里兼职以及全职招聘列表
 */
public class ZzJobActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final static String TAG = "ZzJobActivity";
	private EditText search;
	private Button address_bt;
	private Button refreshbtn;
	private ImageButton partjobbtn;
	private ImageButton fulljobbtn;
	private ImageButton jsjobbtn;
	private ImageButton collectbtn;
	private ImageButton homebtn;
	private ImageButton outbtn;
	private ImageButton zzjobbtn;
	private TextView addr_text;
	private String[] jobcitys;
	private TextView toolbar;
	private ListView listview;
	private ProgressDialog Dialog;
	private SimpleAdapter adapter;
	private String city = null;// 当前地址区域
	private int cityid = 0;// 当前城市id
	/**
	 * One map per posting, with JobInfo fields as strings plus the combined "jobtitle"; resetdata
	 * replaces this list rather than clearing it.
	 */
	private List<Map<String, String>> jobdata = new ArrayList<Map<String, String>>();// 所有获取的数据
	private int curpage = 1;// 当前显示页面
	private int total = 0;// 数据数目
	private int perpage = 20;// 每页显示数目
	/**
	 * Set from dataConnect as ceil(total / perpage); the next-page button and footer depend on it.
	 */
	private int maxpages = 0;// 最大页数
	private ProgressBar loadmoreBar = null;// 提示加载数据滚动条
	private int loadPress = 0;// 用于标记是否可以加载数据
	private InputMethodManager imm;
	private View pagenav;
	private ImageButton nextbtn;
	private String myjobtype = "full";
	private static final String ZZ_FULL_TITLE = "各高校就业网/BBS全职";
	private static final String ZZ_PART_TITLE = "各高校就业网/BBS实习";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题样式显示
		this.setContentView(R.layout.zzjob);

		// Runs before the default check below, which turns a missing saved city into "全国".
		ReadSharedPreferences();

		myjobtype = (String) getIntent().getSerializableExtra("jobtype");
		toolbar = (TextView) this.findViewById(R.id.toolbar);
		jobcitys = this.getResources().getStringArray(R.array.jobcity);

		listview = (ListView) this.findViewById(R.id.zzfulljoblist);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(listener); // 可添加滚动事件

		Dialog = new ProgressDialog(this);
		Dialog.setTitle(getString(R.string.dialog_title));
		Dialog.setMessage(getString(R.string.dialog_loading));

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (city == null || city.equals("")) {
			city = "全国";// 地址显示初始化
		}

		addr_text = (TextView) this.findViewById(R.id.addr_text);
		addr_text.setText(city);
		addr_text.setOnClickListener(this);

		address_bt = (Button) this.findViewById(R.id.addr_button);
		address_bt.setOnClickListener(this);

		homebtn = (ImageButton) this.findViewById(R.id.homebtn);
		homebtn.setOnClickListener(this);

		fulljobbtn = (ImageButton) this.findViewById(R.id.fulljobbtn);
		fulljobbtn.setOnClickListener(this);

		partjobbtn = (ImageButton) this.findViewById(R.id.partjobbtn);
		partjobbtn.setOnClickListener(this);

		outbtn = (ImageButton) this.findViewById(R.id.outbtn);
		outbtn.setOnClickListener(this);

		zzjobbtn = (ImageButton) this.findViewById(R.id.zzjobbtn);
		zzjobbtn.setOnClickListener(this);

		jsjobbtn = (ImageButton) this.findViewById(R.id.jsjobbtn);
		jsjobbtn.setOnClickListener(this);

		// Only "part" selects the internship title and icons; any other value gets the full-time
		// set.
		if (myjobtype.equals("part")) {
			toolbar.setText(ZZ_PART_TITLE);
			zzjobbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.zz_pt));
			jsjobbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.bz_pt));
		} else {
			toolbar.setText(ZZ_FULL_TITLE);
			zzjobbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.zz_ft));
			jsjobbtn.setImageDrawable(getResources().getDrawable(
					R.drawable.bz_ft));
		}

		// 加载下一页
		pagenav = getLayoutInflater().inflate(R.layout.pagenav, null);
		// pagenav is inflated once and reused; it is added as the list footer only once more than
		// one page exists.
		nextbtn = (ImageButton) pagenav.findViewById(R.id.next_page_btn);// 下载更多按钮
		nextbtn.setOnTouchListener(myTouchListener);
		loadmoreBar = (ProgressBar) pagenav.findViewById(R.id.loadmore_bar);

		dataHandler(city, curpage);
	}

	private void ReadSharedPreferences() {
		// Private preferences file "job"; "city" defaults to the empty string when nothing was
		// saved yet.
		SharedPreferences xjhinfo = getSharedPreferences("job", MODE_PRIVATE);
		city = xjhinfo.getString("city", "");
	}

	private void WriteSharedPreferences(String city) {
		SharedPreferences xjhinfo = getSharedPreferences("job", MODE_PRIVATE);
		SharedPreferences.Editor edit = xjhinfo.edit();
		edit.putString("city", city);
		// commit writes synchronously before returning.
		edit.commit();
	}

	// 设置加载更多不可见
	private void hideMoreloading() {
		// Swaps the footer back to its button once a page has loaded; showMoreloading does the
		// reverse.
		nextbtn.setVisibility(View.VISIBLE);
		loadmoreBar.setVisibility(View.GONE);
		loadmoreBar.setProgress(100);
	}

	// 设置加载更多可见
	private void showMoreloading() {
		nextbtn.setVisibility(View.GONE);
		loadmoreBar.setVisibility(View.VISIBLE);
		loadmoreBar.setProgress(0);
	}

	@Override
	public void onClick(View v) {
		// Keeps the soft keyboard hidden whatever was clicked.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		if (v == homebtn) {
			Intent intent = new Intent();
			intent.setClass(this, MainChooseActivity.class);
			startActivity(intent);
		} else if (v == address_bt || v == addr_text) {
			// jobdata is cleared only when a city is chosen. If the dialog is dismissed without a
			// choice, jobdata and the list keep their rows.
			AlertDialog.Builder city_dialog = new AlertDialog.Builder(this);
			city_dialog.setTitle(this.getResources().getString(
					R.string.dialog_city_title));
			// -1 leaves no city checked when the dialog opens.
			city_dialog.setSingleChoiceItems(jobcitys, -1,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Replacing jobdata before dataHandler means the adapter built for the
							// new city holds only that city's rows, starting again at page 1.
							resetdata();
							city = jobcitys[which];

							dataHandler(city, 1);
							dialog.dismiss();
						}
					});

			city_dialog.show();

		} else if (v == fulljobbtn) {
			// The full, part and zzjob buttons start a new ZzJobActivity on top of this one rather
			// than reloading it; zzjob keeps the current type.
			Intent intent = new Intent();
			intent.putExtra("jobtype", "full");
			intent.setClass(this, ZzJobActivity.class);
			startActivity(intent);
		} else if (v == partjobbtn) {
			Intent intent = new Intent();
			intent.putExtra("jobtype", "part");
			intent.setClass(this, ZzJobActivity.class);
			startActivity(intent);
		} else if (v == zzjobbtn) {
			Intent intent = new Intent();
			intent.putExtra("jobtype", myjobtype);
			intent.setClass(this, ZzJobActivity.class);
			startActivity(intent);
		} else if (v == jsjobbtn) {
			Intent intent = new Intent();
			// Opens JsJobActivity with the same job type as this list.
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

	/**
	 * 重写返回事件，即按下返回按键时
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes this activity and returns true so the key is treated as handled.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent();
		// pos matches the jobdata index, because the footer sits after every row and cannot be
		// selected.
		intent.putExtra("job", getInfo(pos));
		intent.setClass(this, ZzJobViewActivity.class);
		startActivity(intent);
	}

	/**
	 * 数据处理新线程，主要为数据设置提示处理
	 * 
	 * @param city
	 * @param page
	 */
	private void dataHandler(final String city, final int page) {
		// curpage is set before the thread starts, so the next-page check sees the page being
		// loaded.
		this.curpage = page;
		Dialog.show();
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Dialog.cancel();
					addr_text.setText(city);

					// The footer appears only when more than one page exists: total 20 gives
					// maxpages 1 and no footer, total 21 gives 2.
					if (maxpages > 1) {
						if (listview.getFooterViewsCount() == 0) {
							hideMoreloading();

							// The footer is added before setAdapter below. The footer-count check
							// stops it being added a second time when another city or a refresh
							// reloads the list. It is not selectable, so a tap beside its button
							// opens no job.
							listview.addFooterView(pagenav, null, false);
						}
					}

					// Sets the adapter built by setAdapterData on the worker thread, replacing any
					// earlier one.
					listview.setAdapter(adapter);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					dataConnect(city, page);
					// Binds the new adapter to whatever list jobdata refers to at this moment, so
					// it sees the list that resetdata just created.
					setAdapterData();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				// Sent even when dataConnect throws, so the progress dialog is always cancelled.
				Message m = new Message();
				m.what = 1;
				mHandler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * 加载更多数据
	 * 
	 * @param city
	 * @param page
	 */
	private void loadMoreData(final String city, final int page) {
		this.curpage = page;
		// Built on the UI thread (the touch listener's thread), so mRunnable runs there.
		final Handler mHandler = new Handler();

		final Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				hideMoreloading();
				addr_text.setText(city);
				// Refreshes the same adapter, which reads the jobdata list the new page was
				// appended to.
				adapter.notifyDataSetChanged(); // 刷新列表数据

				if (listview.getFooterViewsCount() == 0) {
					listview.addFooterView(pagenav, null, false); // 设置列表底部视图
				}
			}
		};

		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					dataConnect(city, page);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

				mHandler.post(mRunnable);
			}
		};

		t.start();
	}

	/**
	 * 数据来源连接
	 * 
	 * @param city
	 *            - 城市
	 * @param page
	 *            - 页面
	 */
	private void dataConnect(final String city, final int page) {
		// Request parameters for ZzJobHandler: city, page number as text and job type.
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", city);
		map.put("page", String.valueOf(page));
		map.put("jobtype", myjobtype);

		ZzJobHandler zzHandler = new ZzJobHandler();
		zzHandler.handlerZzData(map);
		// -1 and -2 lead to the two error toasts below; any other value is taken as the posting
		// count.
		final int total = zzHandler.getTotal();
		final List<JobInfo> list = zzHandler.getListData();
		// Toast.makeText needs a Looper on the calling thread, and the list that the adapter shows
		// may change only on the UI thread. That is why the result is taken there, before what the
		// worker posts after dataConnect.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On either error jobdata, total and maxpages keep their previous values.
				if (total == -1) {
					Toast.makeText(ZzJobActivity.this, "读取远程服务器数据失败！", Toast.LENGTH_LONG)
							.show();
				} else if (total == -2) {
					Toast.makeText(ZzJobActivity.this,
							"远程数据错误，请稍后尝试\r\n或者通过应届生网站访问！", Toast.LENGTH_LONG).show();
				} else {
					setTotal(total);
					addNewData(list);
					// Example: total 45 with perpage 20 gives 45 / 20 = 2.25, rounded up to 3
					// pages; total 0 gives 0.
					setMaxpages((int) Math.ceil((double) total / perpage));
				}
			}
		});
	}

	/**
	 * 一开始为适配器载入数据
	 */
	private void setAdapterData() {// 链接ListView和数据
		// Each key fills the view with the same position in the id array; "jobname", "jobcom" and
		// "id" are not shown but getInfo reads them back.
		adapter = new SimpleAdapter(this, jobdata, R.layout.zzlistview_job,
				new String[] { "jobcity", "jobtitle", "jobdate", "jobtype" },
				new int[] { R.id.cityname, R.id.jobtitle, R.id.jobdate,
						R.id.jobtype });

	}

	private View.OnTouchListener myTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// 按住
			// 松开
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (v == nextbtn) {
					// Example: curpage 1 and maxpages 3 loads page 2; at curpage 3 only the toast
					// is shown.
					if (curpage < maxpages) {
						curpage++;
						showMoreloading();
						loadMoreData(city, curpage);
					} else {
						Toast.makeText(ZzJobActivity.this, "没有更多数据了", Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			}
			// Returns false so the touch still reaches the button's own handling.
			return false;
		}
	};

	// listview滚动监控事件
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	@Override
	protected void onStop() {
		// The city is saved here, in onDestroy and before exit, so the next launch reopens the
		// same area.
		WriteSharedPreferences(city);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		WriteSharedPreferences(city);
		super.onDestroy();
	}

	/**
	 * 重写关闭主页的方法，弹出对话框
	 */
	private void mainActivityFinish() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(this.getResources().getString(R.string.dialog_title));
		dialog.setMessage(this.getResources().getString(
				R.string.dialog_exit_message));
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WriteSharedPreferences(city);
				MyApplication.getInstance().exit();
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

	// setters
	public void setMaxpages(int maxpages) {
		this.maxpages = maxpages;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void addNewData(List<JobInfo> jlist) {		
		for (JobInfo jinfo : jlist) {
			Map<String, String> map = new HashMap<String, String>();
			// Concatenating with "" stores the value as a String; a null becomes the text "null".
			map.put("jobcity", "" + jinfo.getJobcity());
			map.put("jobname", jinfo.getJobname());
			map.put("jobdate", jinfo.getJobdate());
			map.put("jobcom", jinfo.getJobcom());
			map.put("jobtype", jinfo.getJobtype());
			map.put("id", String.valueOf(jinfo.getId()));
			// The list title is the company and job name joined with no separator.
			map.put("jobtitle", "" + jinfo.getJobcom() + jinfo.getJobname());

			jobdata.add(map);
		}
	}

	private JobInfo getInfo(int pos) {
		JobInfo jobinfo = new JobInfo();

		// A negative position yields an empty JobInfo instead of reading jobdata.
		if (pos >= 0) {
			Map<String, String> map = jobdata.get(pos);

			// "id" was stored as text by addNewData and is parsed back to an int here.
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
		// The adapter on screen keeps the old list until dataHandler builds a new adapter.
		jobdata = new ArrayList<Map<String, String>>();
	}

	public void onResume() {
		super.onResume();
		// 在此添加自定义统计代码...
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// 在此添加自定义统计代码...
		StatService.onPause(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载MENU菜单布局
		getMenuInflater().inflate(R.menu.jobmenu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem mi) {
		// 根据ID判断点中的什么按钮
		switch (mi.getItemId()) {
		case R.id.homepage:
			Intent intent = new Intent();
			intent.setClass(this, MainChooseActivity.class);
			startActivity(intent);
			
			break;
		case R.id.jobcollect:
			Intent intent1 = new Intent();
			intent1.setClass(this, XjhCollectActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
		// Returns true for every item, unknown ids included.
		return true;
	}
}
