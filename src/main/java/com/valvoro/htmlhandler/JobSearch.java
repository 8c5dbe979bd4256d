/*
 * Mirrors one row of the jobcollect table. SQLiteDBHelper.saveJob writes every field except id,
 * which the table assigns, and getJobList reads all of them back. jsid and zzid identify the
 * source job; JsJobDBHelper always writes 0 for zzid. title is the text shown in the collection
 * list.
 */
package com.valvoro.htmlhandler;

/**
 * 收藏的一条职位
 */
public class JobSearch {
	private int id;
	private int jsid;
	private int zzid;
	private String jobplace;
	private String title;
	private String jobtype;
	private String date;
	private String joburl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getJsid() {
		return jsid;
	}

	public void setJsid(int jsid) {
		this.jsid = jsid;
	}

	public int getZzid() {
		return zzid;
	}

	public void setZzid(int zzid) {
		this.zzid = zzid;
	}

	public String getJobplace() {
		return jobplace;
	}

	public void setJobplace(String jobplace) {
		this.jobplace = jobplace;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJobtype() {
		return jobtype;
	}

	public void setJobtype(String jobtype) {
		this.jobtype = jobtype;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getJoburl() {
		return joburl;
	}

	public void setJoburl(String joburl) {
		this.joburl = joburl;
	}
}
