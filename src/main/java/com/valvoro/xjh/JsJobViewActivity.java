/*
 * Shows the detail page for one job passed in as a serialized JobInfo under the "job" extra. The
 * header fields are filled at once, the local database decides whether the collect button is still
 * active, and htmlHandler fetches the full description on a worker thread. The worker writes
 * jobDesc, jobDetail and comDetail, then posts message 1 to a main-thread Handler that fills the
 * rest of the views. Collecting saves a JobSearch row, with a limit of 100 saved entries. The menu
 * opens the home or collection screens, and StatService is told about each resume and pause.
 */
package com.valvoro.xjh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valvoro.DB.SQLiteDBHelper;
import com.valvoro.htmlhandler.JobDesc;
import com.valvoro.htmlhandler.JobInfo;
import com.valvoro.htmlhandler.JobSearch;
import com.valvoro.htmlhandler.JsJobHandler;
import com.valvoro.util.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsJobViewActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "JsJobViewActivity";
	private Button return_back;
	private Button toolbar_back;
	private Button mycollect;
	private Button showcompany;
	private Button collectjobbtn;
	private List<Map<String,String>> jobdata = new ArrayList<Map<String,String>>();
	/**
	 * Job id, used both for the saved-state lookup and for the detail fetch.
	 */
	private int jid;
	private JobInfo jobinfo;
	private TextView jobdescTV;
	private TextView comdescTV;
	private TextView bumenTV;
	private TextView hangyeTV;
	private TextView guimoTV;
	private TextView xingzhiTV;
	private TextView renshuTV;
	private TextView emailTV;
	private TextView remoteurlTV;
	private InputMethodManager imm; 
	/**
	 * Built in onCreate, shown by htmlHandler, and cancelled by the handler when message 1
	 * arrives.
	 */
	private ProgressDialog Dialog;
	private JobDesc jobDesc;
	/**
	 * Null until a fetch succeeds, so onClick must check it before opening a browser.
	 */
	private String remoteurl;
	/**
	 * Written on the worker thread and read in the handler; the assignments happen before
	 * sendMessage, so the handler reads the fetched text.
	 */
	protected String jobDetail;
	protected String comDetail;
	protected String company;
	protected String response_str;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jsjobshow);
        // 获取传入的职位信息
		Intent intent = getIntent();
		// The caller must supply a JobInfo under "job"; the next line dereferences it without a
		// check.
		jobinfo = (JobInfo) intent.getSerializableExtra("job");
		jid = jobinfo.getId();
		
		TextView jobnameTV = (TextView) findViewById(R.id.jobnameTV);
		jobnameTV.setText(jobinfo.getJobname());
		TextView jobtypeTV = (TextView) findViewById(R.id.jobtypeTV);
		jobtypeTV.setText(jobinfo.getJobtype());
		TextView jobcityTV = (TextView) findViewById(R.id.jobcityTV);
		jobcityTV.setText(jobinfo.getJobcity());
		TextView company = (TextView) findViewById(R.id.company);
		company.setText(jobinfo.getJobcom());
		
		bumenTV = (TextView) findViewById(R.id.bumenTV);
		hangyeTV = (TextView) findViewById(R.id.hangyeTV);
		xingzhiTV = (TextView) findViewById(R.id.xingzhiTV);
		renshuTV = (TextView) findViewById(R.id.renshuTV);
		emailTV = (TextView) findViewById(R.id.emailTV);
		remoteurlTV = (TextView) findViewById(R.id.remoteurlTV);
		remoteurlTV.setOnClickListener(this);
		toolbar_back = (Button) findViewById(R.id.toolbar_back);
		toolbar_back.setOnClickListener(this);
		collectjobbtn = (Button) findViewById(R.id.collectjobbtn);
		collectjobbtn.setOnClickListener(this);
		
		jobdescTV = (TextView) findViewById(R.id.jobdescTV);
		comdescTV = (TextView) findViewById(R.id.comdescTV);
		// 判断是否已经收藏该信息
		SQLiteDBHelper dbHelper = new SQLiteDBHelper(this);
		// A job already in the database gets the same label and disabled state as after a
		// successful save, so it cannot be stored twice.
		if (dbHelper.isExist(jid, 0)) {
			collectjobbtn.setText("已收藏");
			collectjobbtn.setClickable(false);
		}
	
		// 等待信息窗口
		Dialog = new ProgressDialog(JsJobViewActivity.this);  
		Dialog.setTitle("应届生求职网");  
		Dialog.setMessage("信息正在载入,请稍候...");
		htmlHandler(jobinfo.getJoburl());
	}
	
	/**
	 * The Handler is created here, on the main thread because onCreate calls this, so
	 * handleMessage can touch views.
	 */
	private void htmlHandler(String url) {
		Dialog.show();
		final Handler mHandler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) {  
				if(msg.what == 1){
					Dialog.cancel();
					// The worker thread has fetched jobDesc; it stays null when the fetch failed.
					if (jobDesc == null) {
						Toast.makeText(JsJobViewActivity.this, "读取远程服务器数据失败！", Toast.LENGTH_LONG).show();
						return;
					}
					remoteurl = jobDesc.getRemoteurl();
					// An empty address clears the label instead of showing the prefix alone.
					if (remoteurl.length() > 0) {
						remoteurlTV.setText("申请地址："+remoteurl);
					} else {
						remoteurlTV.setText("");
					}
					// Newlines become breaks, then any run of breaks and whitespace collapses to
					// one, e.g. "a\n\n  b" becomes "a<br /><br />  b" and then "a<br />b".
					jobDetail = jobDetail.replaceAll("\n", "<br />");
				    jobDetail = jobDetail.replaceAll("(<br />\\s*)+", "<br />");
				    comDetail = comDetail.replaceAll("\n", "<br />");
				    comDetail = comDetail.replaceAll("(<br />\\s*)+", "<br />");
					jobdescTV.setText(Html.fromHtml(jobDetail));
					comdescTV.setText(Html.fromHtml(comDetail));
					bumenTV.setText(jobDesc.getBumen());
					hangyeTV.setText(jobDesc.getHangye());
					xingzhiTV.setText(jobDesc.getXingzhi());
					emailTV.setText(jobDesc.getEmail());
					
					String zprs = jobDesc.getRenshu();
					// A count of "0" is shown as blank.
					if (zprs.equals("0")) {
						zprs = "";
					}
					renshuTV.setText(zprs);
				}
			}
		};  

		new Thread() {  
			@Override  
			public void run() {  
				//需要耗时处理的地方调用  
				try {  
					// Waits half a second before fetching; an interrupt is only printed and the
					// fetch still runs.
					Thread.sleep(500);  
				} catch (InterruptedException e) {  
					e.printStackTrace();  
				}  
				// If the fetch throws, jobDesc keeps its starting null; if getJobDesc returns
				// null, the next call throws; both cases end in the failure toast.
				try{
					JsJobHandler jsJobHandler = new JsJobHandler();
					jsJobHandler.handlerJsDataDetail(jid, jobinfo);
					jobDesc = jsJobHandler.getJobDesc();
					jobDetail = jobDesc.getJobintro();
					comDetail = jobDesc.getComintro();
				}catch(Exception e){
					Log.e(TAG, e.toString());
				} 
				//通知主线程  
				Message m = new Message();  
				m.what = 1;//自己指定一个dialog消失的状态码  
				mHandler.sendMessage(m);  
			}  
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v == toolbar_back || v == return_back) {
			this.finish();
		} else if (v == remoteurlTV) {
			// Ignores taps before the detail loads, after a failed load, or when no address was
			// given.
			if (remoteurl == null || remoteurl.length() <= 0) {
				return;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(remoteurl));
			startActivity(browserIntent);
		} else if (v == collectjobbtn) {
			// 收藏职位
			SQLiteDBHelper dbHelper = new SQLiteDBHelper(this);
			// Saving stops once 100 jobs are stored; at 99 one more is allowed.
			if (dbHelper.getJobCount() >= 100) {
				Toast.makeText(this, "最多只能收藏100条信息", Toast.LENGTH_LONG).show();
			} else {
				// Maps the job into a saved record with zzid 0; the title joins company and job
				// name with no separator, e.g. "X" and "Y" give "XY".
				JobSearch jinfo = new JobSearch();
				jinfo.setJsid(jobinfo.getId());
				jinfo.setZzid(0);
				jinfo.setJobplace(jobinfo.getJobcity());
				jinfo.setTitle(jobinfo.getJobcom()+jobinfo.getJobname());
				jinfo.setJobtype(jobinfo.getJobtype());
				jinfo.setDate(jobinfo.getJobdate());
				jinfo.setJoburl(jobinfo.getJoburl());
				// The button is disabled only after saveJob returns, so a failed save leaves it
				// usable for another try.
				try {
					dbHelper.saveJob(jinfo);
					Toast.makeText(this, "信息已收藏", Toast.LENGTH_LONG).show();
					collectjobbtn.setText("已收藏");
					collectjobbtn.setClickable(false);
				}
				catch (Exception e) {
					Toast.makeText(this, "信息收藏失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Asks for confirmation, then sends the user to the home screen without finishing this
	 * activity; cancelling only closes the dialog.
	 */
	private void activityFinish() { 
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_title));
		dialog.setMessage(getResources().getString(R.string.dialog_exit_message));

		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				// 回到桌面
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
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the time spent on this page is recorded.
		StatService.onResume(this);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.jobmenu, menu); 
		return true;
	}
	
	/**
	 * Each item starts a new screen on top of this one, and true is returned for every item,
	 * unknown ids included.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 处理菜单项的点击事件      
		switch (item.getItemId()) {      
			case R.id.homepage: {      	 
				Intent intent = new Intent();
				intent.setClass(this, MainChooseActivity.class);
				this.startActivity(intent);
				break;
			}     
			case R.id.jobcollect: {      	    
				Intent intent = new Intent();  
				intent.setClass(this, XjhCollectActivity.class);
				this.startActivity(intent);
				break;
			} 
			default:   
				break;
		}
		return true;  
	}
}
