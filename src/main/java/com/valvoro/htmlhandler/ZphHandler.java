package com.valvoro.htmlhandler;

/**
 * 读取招聘会详情
 */
public class ZphHandler {

	/**
	 * 招聘会内容(HTML)，读不到时为""
	 */
	public String handlerDataDetail(int id) {
		String html = JsJobHandler.readHtml("/zph?id=" + id);
		return html == null ? "" : JsJobHandler.field(html, "content");
	}
}
