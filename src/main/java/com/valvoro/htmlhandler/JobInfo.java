/*
 * Carries one row of a job list from JsJobHandler.handlerData to the screens. It is Serializable
 * so it can travel as an Intent extra, and the tests read it back with
 * getSerializableExtra("job"). JsJobDBHelper.saveJob copies it into a JobSearch for storage.
 * XjhCollectActivity builds one from a saved row and puts that row's id in id.
 */
package com.valvoro.htmlhandler;

import java.io.Serializable;

/**
 * 职位列表中的一条职位信息
 */
public class JobInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String jobname;
	private String jobcom;
	private String jobcity;
	private String jobdate;
	private String jobtype;
	private String joburl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getJobcom() {
		return jobcom;
	}

	public void setJobcom(String jobcom) {
		this.jobcom = jobcom;
	}

	public String getJobcity() {
		return jobcity;
	}

	public void setJobcity(String jobcity) {
		this.jobcity = jobcity;
	}

	public String getJobdate() {
		return jobdate;
	}

	public void setJobdate(String jobdate) {
		this.jobdate = jobdate;
	}

	public String getJobtype() {
		return jobtype;
	}

	public void setJobtype(String jobtype) {
		this.jobtype = jobtype;
	}

	public String getJoburl() {
		return joburl;
	}

	public void setJoburl(String joburl) {
		this.joburl = joburl;
	}
}
