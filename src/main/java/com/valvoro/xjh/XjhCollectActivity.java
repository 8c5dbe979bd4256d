/*
 * Shows the saved jobs from jobcollect and opens JobMenu's popup for the tapped one. freshList
 * rereads the table into jobs and rebuilds the adapter from that same list, so list positions
 * match jobs indexes and onItemClick can look up a row by position.
 */
package com.valvoro.xjh;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.valvoro.DB.SQLiteDBHelper;
import com.valvoro.htmlhandler.JobInfo;
import com.valvoro.htmlhandler.JobSearch;
import com.valvoro.util.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class XjhCollectActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listview;
	private List<JobSearch> jobs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jobcollect);
		listview = (ListView) findViewById(R.id.listview_collect);
		listview.setOnItemClickListener(this);
		freshList();
	}

	/**
	 * 重新读取收藏列表
	 */
	public void freshList() {
		// Read from the database on every call, newest first, so a refresh picks up deletes and
		// new saves.
		jobs = new SQLiteDBHelper(this).getJobList();
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (JobSearch job : jobs) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", job.getTitle());
			map.put("jobplace", job.getJobplace());
			map.put("date", job.getDate());
			data.add(map);
		}
		// Maps each row's title, jobplace and date keys, in that order, onto the three TextViews
		// of listview_jobcollect.
		listview.setAdapter(new SimpleAdapter(this, data, R.layout.listview_jobcollect,
				new String[] { "title", "jobplace", "date" }, new int[] { R.id.title,
						R.id.jobplace, R.id.date }));
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		JobSearch job = jobs.get(pos);
		// id为收藏记录的id，取消收藏时按它删除；标题已含公司名
		JobInfo jobinfo = new JobInfo();
		jobinfo.setId(job.getId());
		jobinfo.setJobcom(job.getTitle());
		// With jobname empty, any text that joins jobcom and jobname is just the saved title. For
		// a title X, X plus "" gives X, not X twice.
		jobinfo.setJobname("");
		jobinfo.setJobcity(job.getJobplace());
		jobinfo.setJobtype(job.getJobtype());
		jobinfo.setJobdate(job.getDate());
		jobinfo.setJoburl(job.getJoburl());
		Display display = getWindowManager().getDefaultDisplay();
		// Passes true and this activity to JobMenu. CollectTest checks that a delete from this
		// popup removes the row and leaves the list one entry shorter.
		new JobMenu(this, true, this).showPopupMenu(view, jobinfo, display.getWidth(), display.getHeight());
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
