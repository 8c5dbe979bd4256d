/*
 * Drives the job detail screens through their list screens and checks what each detail screen
 * shows, using the local HTTP job site. openRow is the shared path: it opens a full-time list,
 * waits for it to load, taps a row, and builds the detail screen from the intent that the tap
 * produced. The tests then check the fetched fields, the apply link, the text conversion on the
 * campus screen, and the job-fair screen's summary and fetched content. They also cover the toast
 * that appears when the site is unreachable.
 */
package com.valvoro.xjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valvoro.xjh.TestSite.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valvoro.htmlhandler.ZphInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The job detail screens, opened by a row tap on their list, and the job-fair screen. */
@RunWith(RobolectricTestRunner.class)
public class JobViewTest {

	/**
	 * TestSite.start creates the server only once per JVM, so each call here just points
	 * JsJobHandler.SITE back at it and undoes any down() left behind by an earlier test.
	 */
	@Before
	public void startSite() throws Exception {
		TestSite.start();
	}

	/**
	 * Taps a row of a full-time list for 全国 and opens the screen that the tap starts, with the site
	 * down from the tap on when siteDown holds. The site goes down anyway once the screen's worker has
	 * fetched, before the main thread shows the result, which must not fetch again.
	 */
	static Activity openRow(Class<? extends Activity> list, int row, boolean siteDown) throws Exception {
		Activity activity = Robolectric.buildActivity(list, new Intent().putExtra("jobtype", "full")).setup().get();
		TestSite.waitLoaded();
		// The two list screens use different ListView ids, so the id is picked from the list
		// class; any class other than JsJobActivity is treated as the zz list.
		ListView listview = (ListView) activity.findViewById(list == JsJobActivity.class ? R.id.fulljoblist : R.id.zzfulljoblist);
		// The click passes no view and an id of 0, so only the row position picks the job.
		listview.performItemClick(null, row, 0);
		// The shadow records the started intent without launching anything, so the helper builds
		// the detail screen itself from that intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (siteDown) {
			TestSite.down();
		}
		Activity view = Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		// waitWorkers does not run the main looper, so the worker's posted result stays queued
		// while the site goes down, and waitLoaded then runs it; a second fetch at that point
		// would hit the closed port.
		TestSite.waitWorkers();
		TestSite.down();
		TestSite.waitLoaded();
		// This restores the site for further openRow calls in the same test, such as the second
		// row below and the next loop pass in the down test.
		TestSite.start();
		return view;
	}

	@Test
	public void registeredCompanyJobShowsItsFetchedDetail() throws Exception {
		Activity view = openRow(JsJobActivity.class, 0, false);
		assertTrue(view instanceof JsJobViewActivity);
		assertEquals("测试工程师", text(view, R.id.jobnameTV));
		assertEquals("蓝海电子", text(view, R.id.company));
		assertEquals("北京", text(view, R.id.jobcityTV));
		assertEquals("全职", text(view, R.id.jobtypeTV));
		assertEquals("研发部", text(view, R.id.bumenTV));
		assertEquals("电子技术", text(view, R.id.hangyeTV));
		assertEquals("民营企业", text(view, R.id.xingzhiTV));
		assertEquals("hr1@jobs.example", text(view, R.id.emailTV));
		assertEquals("2", text(view, R.id.renshuTV));
		// Here the two description paragraphs stay on separate lines; the campus screen joins them
		// with a space instead.
		assertEquals("岗位职责：负责测试工程师相关工作。\n任职要求：本科及以上学历，应届毕业生。", text(view, R.id.jobdescTV));
		assertTrue(text(view, R.id.comdescTV).startsWith("蓝海电子成立于2005年"));
		assertEquals("申请地址：http://jobs.example/apply/1001", text(view, R.id.remoteurlTV));
		// The tap opens a VIEW intent for the address alone, without the 申请地址： label.
		view.findViewById(R.id.remoteurlTV).performClick();
		Intent browser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://jobs.example/apply/1001", browser.getDataString());

		// the twelfth job has a head count of 0 and no apply address
		view = openRow(JsJobActivity.class, 11, false);
		// A head count of 0 is shown as empty text, not as "0".
		assertEquals("", text(view, R.id.renshuTV));
		assertEquals("", text(view, R.id.remoteurlTV));
		view.findViewById(R.id.remoteurlTV).performClick();
		// With no address, tapping the empty line starts nothing.
		assertNull(shadowOf(view).getNextStartedActivity());
	}

	@Test
	public void campusJobShowsItsDetailAsText() throws Exception {
		Activity view = openRow(ZzJobActivity.class, 0, false);
		assertTrue(view instanceof ZzJobViewActivity);
		assertEquals("销售代表", text(view, R.id.jobnameTV));
		assertEquals("华远物流", text(view, R.id.company));
		// Html2Text turns the fetched HTML into text before the screen shows it
		assertEquals("岗位职责：负责销售代表相关工作。 任职要求：本科及以上学历，应届毕业生。", text(view, R.id.jobdescTV));
		assertTrue(text(view, R.id.comdescTV).startsWith("华远物流成立于2005年"));
	}

	@Test
	public void jobFairShowsItsSummaryThenItsFetchedContent() throws Exception {
		ZphInfo zph = new ZphInfo();
		zph.setId(1);
		zph.setTitle("春季校园招聘会");
		zph.setStarttime("09:00");
		zph.setAddress("体育馆");
		zph.setContent("参会企业众多");
		zph.setDate("2012-05-03");
		// Until the load ends, the content view shows the content carried in the intent.
		Activity view = Robolectric.buildActivity(ZphViewActivity.class, new Intent().putExtra("zph", zph)).setup().get();
		assertEquals("春季校园招聘会", text(view, R.id.titleTV));
		assertEquals("体育馆", text(view, R.id.addressTV));
		assertEquals("参会企业众多", text(view, R.id.contentTV));
		TestSite.waitLoaded();
		assertTrue(text(view, R.id.contentTV).contains("参会企业120家，提供岗位3000余个。"));
		assertTrue(text(view, R.id.contentTV).startsWith("2012年春季校园招聘会"));

		// This leaves the site down; the @Before method restores it for the next test.
		TestSite.down();
		view = Robolectric.buildActivity(ZphViewActivity.class, new Intent().putExtra("zph", zph)).setup().get();
		TestSite.waitLoaded();
		// When the fetch fails, the intent's summary stays in place.
		assertEquals("参会企业众多", text(view, R.id.contentTV));
	}

	@Test
	public void jobDetailToastsAndKeepsTheJobWhenTheSiteIsDown() throws Exception {
		for (Class<? extends Activity> list : Arrays.asList(JsJobActivity.class, ZzJobActivity.class)) {
			// The reset ensures the latest toast comes from this pass and not from the previous
			// list.
			ShadowToast.reset();
			Activity view = openRow(list, 0, true);
			assertEquals("读取远程服务器数据失败！", ShadowToast.getTextOfLatestToast());
			// The job name is still shown even though the detail fetch failed.
			assertFalse(text(view, R.id.jobnameTV).isEmpty());
		}
	}
}
