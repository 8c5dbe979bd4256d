/*
 * Reads a job-fair page by id and returns the HTML of its content element, using JsJobHandler's
 * shared helpers.
 */
package com.valvoro.htmlhandler;

/**
 * 读取招聘会详情
 */
public class ZphHandler {

	/**
	 * 招聘会内容(HTML)，页面中没有时为""，读取网站失败时为null
	 */
	public String handlerDataDetail(int id) {
		String html = JsJobHandler.readHtml("/zph?id=" + id);
		return html == null ? null : JsJobHandler.field(html, "content");
	}
}
