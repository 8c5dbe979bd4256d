/*
 * Plain Serializable holder for one job fair: an int id plus string fields for title, start time,
 * address, content and date. Being Serializable lets it travel as an Intent or Bundle extra. Every
 * field stays null or 0 until it is set.
 */
package com.valvoro.htmlhandler;

import java.io.Serializable;

/**
 * 一场招聘会的信息
 */
public class ZphInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String starttime;
	private String address;
	private String content;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
