/*
 * Fetches list and detail pages from the job site over HTTP and pulls fields out of the HTML by
 * element class name. handlerData and handlerDetail build a path under a list prefix ("js" here,
 * "zz" in ZzJobHandler), read the page with readHtml, then extract values with field, or with text
 * for a plain-text version. Results stay in the instance: getTotal and getListData after a list
 * read, getJobDesc after a detail read. Each handlerData call appends to listData, which is
 * cleared only on a parse error.
 */
package com.valvoro.htmlhandler;

import android.net.Uri;
import android.util.Log;

import com.valvoro.util.Html2Text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册企业职位：读取招聘网站的列表页和详情页，从HTML中取出职位信息
 */
public class JsJobHandler {
	private static final String TAG = "JsJobHandler";
	/** 招聘网站地址的系统属性，运行和测试时指向本机 */
	public static final String SITE = "xjh.site";
	/**
	 * Non-greedy with DOTALL, so each <li>...</li> pair becomes one item even when it spans
	 * several lines.
	 */
	private static final Pattern ITEM = Pattern.compile("<li>(.*?)</li>", Pattern.DOTALL);
	private int total = 0;
	private List<JobInfo> listData = new ArrayList<JobInfo>();
	private JobDesc jobDesc = new JobDesc();

	public void handlerJsData(Map<String, String> map) {
		handlerData("js", map);
	}

	public void handlerJsDataDetail(int jid, JobInfo jobinfo) throws IOException {
		handlerDetail("js", jid);
	}

	/**
	 * 读取一页职位列表。total为-1表示读取网站失败，-2表示页面无法解析，否则为符合条件的职位数
	 */
	protected void handlerData(String list, Map<String, String> map) {
		// Each query value is percent-encoded. For list "js", jobtype "full" and page "2", the
		// path ends with &jobtype=full&page=2 after the encoded city.
		String html = readHtml("/" + list + "/list?city=" + Uri.encode(map.get("city"))
				+ "&jobtype=" + Uri.encode(map.get("jobtype")) + "&page=" + Uri.encode(map.get("page")));
		if (html == null) {
			total = -1;
			return;
		}
		try {
			// A missing total element gives "", which parseInt rejects, so the whole page counts
			// as unparseable (-2); an item whose id is not a number has the same effect. The clear
			// then drops every item gathered so far, including items from earlier pages.
			total = Integer.parseInt(field(html, "total"));
			Matcher m = ITEM.matcher(html);
			while (m.find()) {
				String item = m.group(1);
				JobInfo jobinfo = new JobInfo();
				jobinfo.setId(Integer.parseInt(field(item, "id")));
				jobinfo.setJobname(text(item, "jobname"));
				jobinfo.setJobcom(text(item, "jobcom"));
				jobinfo.setJobcity(text(item, "jobcity"));
				jobinfo.setJobdate(text(item, "jobdate"));
				jobinfo.setJobtype(text(item, "jobtype"));
				listData.add(jobinfo);
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
			total = -2;
			listData.clear();
		}
	}

	/**
	 * 读取职位详情，读不到的项为""；读取网站失败时抛出IOException
	 */
	protected void handlerDetail(String list, int jid) throws IOException {
		// The detail page is read by id alone. A page that lacks some elements still succeeds and
		// leaves those fields as "".
		String html = readHtml("/" + list + "/job?id=" + jid);
		if (html == null) {
			throw new IOException("读取职位详情失败");
		}
		jobDesc.setJobintro(field(html, "jobintro"));
		jobDesc.setComintro(field(html, "comintro"));
		jobDesc.setRemoteurl(text(html, "remoteurl"));
		jobDesc.setBumen(text(html, "bumen"));
		jobDesc.setHangye(text(html, "hangye"));
		jobDesc.setXingzhi(text(html, "xingzhi"));
		jobDesc.setEmail(text(html, "email"));
		jobDesc.setRenshu(text(html, "renshu"));
	}

	/**
	 * 读取网站的一个页面，读取失败时为null
	 */
	static String readHtml(String path) {
		try {
			// Falls back to the built-in default address when the property is unset; path is
			// appended as given.
			URL url = new URL(System.getProperty(SITE, "http://jobs.example") + path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// A connect or read that stalls longer than 10000 ms throws, and the catch below turns
			// that into null.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// 无法回答的请求也有页面，交给解析判断
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder html = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line is re-terminated with \n; a page with
				// \r\n endings comes back with \n only.
				html.append(line).append('\n');
			}
			reader.close();
			return html.toString();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	/**
	 * class为name的元素的内容(HTML)，没有时为""
	 */
	static String field(String html, String name) {
		// The pattern is compiled on every call with name inserted unescaped, so name must be a
		// plain class word. The class attribute must come first and read exactly class="name", and
		// the backreference \1 makes the closing tag match the opening one. The first match wins:
		// <div class="total">23</div> gives "23".
		Matcher m = Pattern.compile("<(\\w+) class=\"" + name + "\"[^>]*>(.*?)</\\1>", Pattern.DOTALL).matcher(html);
		return m.find() ? m.group(2) : "";
	}

	private static String text(String html, String name) {
		// Converts the element's HTML to plain text, so tags are dropped and entities are decoded;
		// an absent element becomes "".
		return new Html2Text().html2Text(field(html, name));
	}

	public int getTotal() {
		return total;
	}

	public List<JobInfo> getListData() {
		return listData;
	}

	public JobDesc getJobDesc() {
		return jobDesc;
	}
}
