/*
 * Turns a job from a list page into the JobSearch row that SQLiteDBHelper stores, so popup saves
 * land in the same jobcollect table; getCount just reports that table's row count.
 */
package com.valvoro.DB;

import android.content.Context;

import com.valvoro.htmlhandler.JobInfo;
import com.valvoro.htmlhandler.JobSearch;

/**
 * 从弹出菜单收藏注册企业职位，与SQLiteDBHelper共用同一张收藏表
 */
public class JsJobDBHelper extends SQLiteDBHelper {

	public JsJobDBHelper(Context context) {
		super(context);
	}

	public int getCount() {
		return getJobCount();
	}

	public void saveJob(JobInfo jobinfo) {
		JobSearch jinfo = new JobSearch();
		jinfo.setJsid(jobinfo.getId());
		// zzid is always 0 here, so these rows are found with isExist(jsid, 0).
		jinfo.setZzid(0);
		jinfo.setJobplace(jobinfo.getJobcity());
		jinfo.setTitle(jobinfo.getJobcom() + jobinfo.getJobname());
		jinfo.setJobtype(jobinfo.getJobtype());
		jinfo.setDate(jobinfo.getJobdate());
		jinfo.setJoburl(jobinfo.getJoburl());
		saveJob(jinfo);
	}
}
