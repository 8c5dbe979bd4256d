/*
 * Holds the detail fields that JsJobHandler.handlerDetail fills from a job page. Every field
 * starts as an empty string, and the handler writes "" for any element the page lacks, so the
 * getters return null only if a caller passes null to a setter. jobintro and comintro keep their
 * HTML markup; the other fields hold plain text.
 */
package com.valvoro.htmlhandler;

/**
 * 职位详情，读不到的项为""
 */
public class JobDesc {
	private String jobintro = "";
	private String comintro = "";
	private String remoteurl = "";
	private String bumen = "";
	private String hangye = "";
	private String xingzhi = "";
	private String email = "";
	private String renshu = "";

	public String getJobintro() {
		return jobintro;
	}

	public void setJobintro(String jobintro) {
		this.jobintro = jobintro;
	}

	public String getComintro() {
		return comintro;
	}

	public void setComintro(String comintro) {
		this.comintro = comintro;
	}

	public String getRemoteurl() {
		return remoteurl;
	}

	public void setRemoteurl(String remoteurl) {
		this.remoteurl = remoteurl;
	}

	public String getBumen() {
		return bumen;
	}

	public void setBumen(String bumen) {
		this.bumen = bumen;
	}

	public String getHangye() {
		return hangye;
	}

	public void setHangye(String hangye) {
		this.hangye = hangye;
	}

	public String getXingzhi() {
		return xingzhi;
	}

	public void setXingzhi(String xingzhi) {
		this.xingzhi = xingzhi;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRenshu() {
		return renshu;
	}

	public void setRenshu(String renshu) {
		this.renshu = renshu;
	}
}
