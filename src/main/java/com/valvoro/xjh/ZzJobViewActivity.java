/*
 * Shows one job posting passed in the launching Intent under "job": the header fields are filled
 * at once, and the long job and company descriptions load on a background thread. onCreate reads
 * the JobInfo, marks the collect button if the local database already holds this job id, then
 * calls htmlHandler. htmlHandler shows a progress dialog and starts a worker that fetches into the
 * shared fields jobDesc, jobDetail and comDetail. The worker then posts message 1 to a main-thread
 * Handler, which cleans and renders that HTML. onClick saves the posting locally, up to 100
 * entries, and the options menu opens the home or collection screens.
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
import com.valvoro.htmlhandler.ZzJobHandler;
import com.valvoro.util.Html2Text;
import com.valvoro.util.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 招聘信息详情展示
 */
public class ZzJobViewActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ZzJobViewActivity";
	protected String response_str;
	private Button return_back;
	private Button toolbar_back;
	private TextView jobdescTV;
	private JobInfo jobinfo;// 招聘详情
	private ProgressDialog Dialog;
	private List<Map<String, String>> jobdata = new ArrayList<Map<String, String>>();
	private TextView comdescTV;
	private Button collectjobbtn;
	private int jid;
	private JobDesc jobDesc;

	private TextView xingzhiTV, emailTV, guimoTV, renshuTV, hangyeTV, bumenTV;

	private InputMethodManager imm;
	protected String jobDetail;
	protected String comDetail;
	protected String company;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 将标题隐藏
		setContentView(R.layout.zzjobshow);

		Intent intent = getIntent();
		jobinfo = (JobInfo) intent.getSerializableExtra("job");
		// The Intent must carry a JobInfo under "job". jid is reused for the saved-state check
		// below and for the detail fetch in htmlHandler.
		jid = jobinfo.getId();

		TextView jobnameTV = (TextView) findViewById(R.id.jobnameTV);
		jobnameTV.setText(jobinfo.getJobname());

		TextView jobtypeTV = (TextView) findViewById(R.id.jobtypeTV);
		jobtypeTV.setText(jobinfo.getJobtype());

		TextView jobcityTV = (TextView) findViewById(R.id.jobcityTV);
		jobcityTV.setText(jobinfo.getJobcity());

		TextView company = (TextView) findViewById(R.id.company);
		company.setText(jobinfo.getJobcom());

		collectjobbtn = (Button) findViewById(R.id.collectjobbtn);
		collectjobbtn.setOnClickListener(this);

		toolbar_back = (Button) findViewById(R.id.toolbar_back);
		toolbar_back.setOnClickListener(this);

		jobdescTV = (TextView) findViewById(R.id.jobdescTV);
		comdescTV = (TextView) findViewById(R.id.comdescTV);

		// 检查此招聘信息是否存在 存在将收藏按钮设置为已收藏
		SQLiteDBHelper dbHelper = new SQLiteDBHelper(ZzJobViewActivity.this);
		// The first argument 0 is the same value onClick passes to setJsid when saving, so both
		// sides look up the same kind of record.
		if (dbHelper.isExist(0, jid)) {
			collectjobbtn.setText("已收藏");
			// Disabling the button keeps a second tap from saving the same posting again.
			collectjobbtn.setClickable(false);
		}

		// The dialog must exist before htmlHandler runs, because htmlHandler shows it first.
		Dialog = new ProgressDialog(ZzJobViewActivity.this);
		Dialog.setTitle("示例招聘");
		Dialog.setMessage("信息正在载入,请稍候...");
		htmlHandler(jobinfo.getJoburl());
	}

	
	/**
	 * 使用异步处理  将爬取html和展示分离
	 */
	private void htmlHandler(final String url) {
		Dialog.show();

		// The Handler is built on the main thread, so handleMessage runs there and may touch the
		// TextViews that the worker thread must not.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The dialog is cancelled before the null check, so it closes on failure as
					// well as on success.
					Dialog.cancel();

					// jobDesc, jobDetail and comDetail come from the worker thread. jobDesc stays
					// null when its fetch failed.
					if (jobDesc == null) {
						Toast.makeText(ZzJobViewActivity.this, "读取远程服务器数据失败！", Toast.LENGTH_LONG).show();
						return;
					}
					Html2Text html2text = new Html2Text();
					jobDetail = html2text.html2Text(jobDetail);
					comDetail = html2text.html2Text(comDetail);

					// This strips promotional links embedded in the fetched text. replaceAll
					// treats these strings as regular expressions, so each "." in the URL matches
					// any character.
					jobDetail = jobDetail.replaceAll(
							"<a href=\"http://forum.example/thread-1100509-1-1.html\" target=\"_blank\" style=\"color:#ff0000;\" >"
									+ "本站提醒:如何识别虚假招聘信息？求职必看，切勿受骗上当！</a>", "");
					jobDetail = jobDetail
							.replaceAll(
									"<a href=\"http://forum.example/thread-690300-1-1.html\" target=\"_blank\">"
									+ "如何写一份简单、直接、高效的求职信？", "");
					// The pattern above stops before this tail of the same link text, so the
					// closing part is removed separately.
					jobDetail = jobDetail.replaceAll(
							"10倍提供求职命中率！</a>","");
				


					// 合并连续的换行
					jobDetail = jobDetail.replaceAll("(<br />\\s*)+", "<br />");
					comDetail = comDetail.replaceAll("(<br />\\s*)+", "<br />");

					jobdescTV.setText(Html.fromHtml(jobDetail));
					comdescTV.setText(Html.fromHtml(comDetail));

				}
			}
		};

		new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					ZzJobHandler zzJobHandler = new ZzJobHandler();
					zzJobHandler.handlerDataDetail(jid, jobinfo);
					
					// If handlerDataDetail throws, or getJobDesc returns null so that getJobintro
					// throws, jobDesc ends up null and the Handler shows the failure toast.
					jobDesc = zzJobHandler.getJobDesc();
					jobDetail = jobDesc.getJobintro();
					comDetail = jobDesc.getComintro();

				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}

				// The message is sent whether or not the fetch succeeded, so the progress dialog
				// is dismissed in both cases.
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
		} else if (v == collectjobbtn) {
			SQLiteDBHelper dbHelper = new SQLiteDBHelper(ZzJobViewActivity.this);
			// The count is checked before anything is built. At 100 saved jobs the tap only shows
			// a toast.
			if (dbHelper.getJobCount() >= 100) {
				Toast.makeText(ZzJobViewActivity.this, "最多只能收藏100条信息", Toast.LENGTH_LONG).show();
				return;
			} else {
				JobSearch jinfo = new JobSearch();
				// jsid 0 is the marker that the isExist check in onCreate looks for.
				jinfo.setJsid(0);
				jinfo.setZzid(jobinfo.getId());
				jinfo.setJobplace(jobinfo.getJobcity());
				// The stored title joins the company name and the job name with no separator, e.g.
				// "ACME" + "Engineer" gives "ACMEEngineer".
				jinfo.setTitle(jobinfo.getJobcom() + jobinfo.getJobname());
				jinfo.setJobtype(jobinfo.getJobtype());
				jinfo.setDate(jobinfo.getJobdate());
				jinfo.setJoburl(jobinfo.getJoburl());
				try {
					dbHelper.saveJob(jinfo);
					Toast.makeText(ZzJobViewActivity.this, "信息已收藏", Toast.LENGTH_LONG).show();
					// The button is only marked saved after saveJob returns. A failed save leaves
					// it clickable so the user can retry.
					collectjobbtn.setText("已收藏");
					collectjobbtn.setClickable(false);
				} catch (Exception e) {
					Toast.makeText(ZzJobViewActivity.this, "信息收藏失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}

	private void activityFinish() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ZzJobViewActivity.this);
		dialog.setTitle(getResources().getString(R.string.dialog_title));
		dialog.setMessage(getResources().getString(R.string.dialog_exit_message));
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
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

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and StatService.onPause are paired, so the statistics library can
		// time each visit to this screen.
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
		// Returning true makes the inflated jobmenu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.homepage:
			Intent intent = new Intent();
			intent.setClass(ZzJobViewActivity.this, MainChooseActivity.class);
			startActivity(intent);
			break;

		case R.id.jobcollect:
			Intent nintent = new Intent();
			nintent.setClass(ZzJobViewActivity.this, XjhCollectActivity.class);
			startActivity(nintent);
			break;
		default:
			break;
		}
		// True is returned for every item, including ids that match no case, so the selection is
		// treated as handled.
		return true;
	}

}
