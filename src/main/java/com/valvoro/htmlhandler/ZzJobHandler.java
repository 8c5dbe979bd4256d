/*
 * Reuses every JsJobHandler step and only changes the path prefix to "zz", so pages come from
 * /zz/list and /zz/job.
 */
package com.valvoro.htmlhandler;

import java.io.IOException;
import java.util.Map;

/**
 * 各高校就业网/BBS职位，页面格式与注册企业职位相同
 */
public class ZzJobHandler extends JsJobHandler {

	public void handlerZzData(Map<String, String> map) {
		handlerData("zz", map);
	}

	public void handlerDataDetail(int jid, JobInfo jobinfo) throws IOException {
		handlerDetail("zz", jid);
	}
}
