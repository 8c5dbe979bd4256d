/*
 * Runs JsJobActivity and ZzJobActivity through the same steps against the local test site: first
 * page for the saved city, choosing a city and keeping it in the "job" preferences, paging through
 * the footer button, the buttons that switch list and type, the exit flow, and the error toasts.
 * Each list opens with a jobtype extra and is read back through its ListView, whose last adapter
 * entry is a footer. Background loads are awaited with TestSite's waitLoaded, waitWorkers or
 * waitFor before asserting.
 */
package com.valvoro.xjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valvoro.xjh.TestSite.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoro.htmlhandler.JobInfo;
import com.valvoro.htmlhandler.JsJobHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

/** The two job lists (registered companies and campus/BBS), run alike. */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {
	/**
	 * Index 0 is the registered-company list and index 1 the campus list; several tests pair this
	 * array by index with expected values.
	 */
	private static final Class<?>[] LISTS = { JsJobActivity.class, ZzJobActivity.class };

	@Before
	public void startSite() throws Exception {
		TestSite.start();
	}

	private static ActivityController<? extends Activity> open(Class<?> list, String jobtype) throws Exception {
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				(Class<? extends Activity>) list, new Intent().putExtra("jobtype", jobtype)).setup();
		TestSite.waitLoaded();
		return controller;
	}

	private static ListView listOf(Activity activity) {
		// The two screens use different list ids, chosen by the activity's class.
		return (ListView) activity.findViewById(activity instanceof JsJobActivity ? R.id.fulljoblist : R.id.zzfulljoblist);
	}

	private static int rows(Activity activity) {
		ListView listview = listOf(activity);
		// Leaves out the footer so only job rows are counted; an adapter count of 21 with one
		// footer gives 20.
		return listview.getAdapter().getCount() - listview.getFooterViewsCount();
	}

	/** The text of one view of a shown row. */
	private static String cell(Activity activity, int row, int id) {
		ListView listview = listOf(activity);
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// off screen can be checked too.
		View view = listview.getAdapter().getView(row, null, listview);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void saveCity(String city) {
		// commit writes synchronously, so the next list opened reads this city.
		RuntimeEnvironment.getApplication().getSharedPreferences("job", Context.MODE_PRIVATE).edit()
				.putString("city", city).commit();
	}

	@Test
	public void loadsFirstPageForSavedCity() throws Exception {
		saveCity("北京");
		Activity js = open(JsJobActivity.class, "full").get();
		assertEquals("北京", text(js, R.id.addr_text));
		assertEquals(13, rows(js));
		assertEquals("测试工程师", cell(js, 0, R.id.jobname));
		assertEquals("蓝海电子", cell(js, 0, R.id.jobcom));
		assertEquals("北京", cell(js, 12, R.id.cityname));
		assertEquals("2012-05-02", cell(js, 0, R.id.jobdate));
		assertEquals("全职", cell(js, 0, R.id.jobtype));

		Activity zz = open(ZzJobActivity.class, "part").get();
		// For the campus part-time list, the saved city yields no rows. With no saved city the
		// screen shows 全国 and loads the unfiltered list.
		assertEquals(0, rows(zz));
		saveCity("");
		zz = open(ZzJobActivity.class, "part").get();
		assertEquals("全国", text(zz, R.id.addr_text));
		assertEquals(3, rows(zz));
		assertEquals("启航科技数据分析师", cell(zz, 0, R.id.jobtitle));
		assertEquals("实习", cell(zz, 0, R.id.jobtype));
	}

	@Test
	public void chosenCityReloadsAndIsRestoredAtNextStart() throws Exception {
		for (Class<?> list : LISTS) {
			saveCity("");
			ActivityController<? extends Activity> controller = open(list, "full");
			Activity activity = controller.get();
			// With an empty saved city, the first page holds 20 rows.
			assertEquals(20, rows(activity));
			// left without a choice, the dialog changes nothing: a row still opens its own job
			activity.findViewById(R.id.addr_button).performClick();
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			// performItemClick with a null view still sends the click. The started Intent carries
			// the row's JobInfo as the "job" extra.
			listOf(activity).performItemClick(null, 0, 0);
			JobInfo job = (JobInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("job");
			assertEquals(cell(activity, 0, R.id.cityname), job.getJobcity());
			activity.findViewById(R.id.addr_button).performClick();
			// Item 1 of the city dialog is 北京. Picking it reloads the list, and every row shown
			// afterwards must carry that city.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			TestSite.waitLoaded();
			assertEquals("北京", text(activity, R.id.addr_text));
			int shown = rows(activity);
			assertTrue(shown > 0);
			for (int i = 0; i < shown; i++) {
				assertEquals("北京", cell(activity, i, R.id.cityname));
			}
			// Closing the screen and opening it again shows that the chosen city is restored from
			// storage.
			controller.pause().stop().destroy();
			assertEquals("北京", text(open(list, "full").get(), R.id.addr_text));
		}
	}

	@Test
	public void nextPageAppendsUntilTheLastPage() throws Exception {
		// Row counts expected after page two: 20 plus 3 for the registered-company list and 20
		// plus 2 for the campus list.
		int[] totals = { 23, 22 };
		for (int l = 0; l < 2; l++) {
			saveCity("全国");
			Activity activity = open(LISTS[l], "full").get();
			assertEquals(20, rows(activity));
			ListView listview = listOf(activity);
			View footer = listview.getAdapter().getView(listview.getAdapter().getCount() - 1, null, listview);
			final ImageButton next = (ImageButton) footer.findViewById(R.id.next_page_btn);
			// A bare ACTION_UP at 0,0 is enough to trigger the button; it then hides while the
			// page loads.
			next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertEquals(View.GONE, next.getVisibility());
			// the page is fetched, but the list that the adapter shows changes only on the main thread
			TestSite.waitWorkers();
			assertEquals(20, rows(activity));
			// The button shows again once the new rows are merged on the main thread.
			TestSite.waitFor(() -> next.getVisibility() == View.VISIBLE);
			assertEquals(totals[l], rows(activity));
			next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertEquals(View.VISIBLE, next.getVisibility());
			assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aTapOnTheFooterRowWhileAPageLoadsOpensNoJob() throws Exception {
		for (Class<?> list : LISTS) {
			saveCity("全国");
			Activity activity = open(list, "full").get();
			ListView listview = listOf(activity);
			int footer = listview.getAdapter().getCount() - 1;
			// Scrolls so the footer row is laid out, then idles the looper so the ListView has a
			// child view for it.
			listview.setSelection(footer - 1);
			shadowOf(Looper.getMainLooper()).idle();
			// The child index is the adapter position minus the first visible position.
			View row = listview.getChildAt(footer - listview.getFirstVisiblePosition());
			// a site that takes the request and does not answer keeps the page loading
			try (ServerSocket silent = new ServerSocket(0)) {
				// Points readHtml at a listening socket that never replies, so the next-page read
				// stays in progress.
				System.setProperty(JsJobHandler.SITE, "http://127.0.0.1:" + silent.getLocalPort());
				row.findViewById(R.id.next_page_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
					// A down then an up one pixel above the footer row's bottom make a tap inside
					// that row while it is loading.
					listview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, row.getBottom() - 1, 0));
				}
				// One second of looper time passes and the tap must not have started any activity.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				assertNull(shadowOf(activity).getNextStartedActivity());
			}
			// Restores the normal site and waits for loading to finish before the next list.
			TestSite.start();
			TestSite.waitLoaded();
		}
	}

	@Test
	public void buttonsSwitchListAndTypeAndTheTitleFollowsTheType() throws Exception {
		// Expected toolbar titles, indexed by list and then by type (0 full, 1 part).
		String[][] titles = { { "注册企业全职招聘", "注册企业兼职实习" }, { "各高校就业网/BBS全职", "各高校就业网/BBS实习" } };
		for (int l = 0; l < 2; l++) {
			for (String type : new String[] { "full", "part" }) {
				Activity activity = open(LISTS[l], type).get();
				boolean part = type.equals("part");
				assertEquals(titles[l][part ? 1 : 0], text(activity, R.id.toolbar));
				assertEquals(part ? R.drawable.zz_pt : R.drawable.zz_ft, iconOf(activity, R.id.zzjobbtn));
				assertEquals(part ? R.drawable.bz_pt : R.drawable.bz_ft, iconOf(activity, R.id.jsjobbtn));
				// Each entry is a button id, the screen it must start and the jobtype it must
				// pass. Full and part keep the list, the switch buttons keep the type, and home
				// passes no jobtype.
				Object[][] buttons = { { R.id.fulljobbtn, LISTS[l], "full" }, { R.id.partjobbtn, LISTS[l], "part" },
						{ R.id.zzjobbtn, ZzJobActivity.class, type }, { R.id.jsjobbtn, JsJobActivity.class, type },
						{ R.id.homebtn, MainChooseActivity.class, null } };
				for (Object[] button : buttons) {
					activity.findViewById((Integer) button[0]).performClick();
					Intent started = shadowOf(activity).getNextStartedActivity();
					assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
					assertEquals(button[2], started.getStringExtra("jobtype"));
				}
			}
		}
	}

	private static int iconOf(Activity activity, int id) {
		// Reads which drawable resource the icon was created from, so resource ids are compared
		// instead of images.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void exitAsksThenSavesTheCityAndFinishesEveryScreen() throws Exception {
		for (Class<?> list : LISTS) {
			saveCity("");
			Activity home = Robolectric.setupActivity(MainChooseActivity.class);
			Activity activity = open(list, "full").get();
			activity.findViewById(R.id.addr_button).performClick();
			// Chooses 北京 first, so exit has a non-empty city to save.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			TestSite.waitLoaded();
			activity.findViewById(R.id.outbtn).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			// The exit button only opens a dialog; nothing finishes until its positive button is
			// pressed.
			assertFalse(activity.isFinishing());
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestSite.waitFor(activity::isFinishing);
			// home finishing as well shows that exit finishes the screens registered with
			// MyApplication, not only the current one.
			assertTrue(home.isFinishing());
			assertEquals("北京", RuntimeEnvironment.getApplication().getSharedPreferences("job", Context.MODE_PRIVATE)
					.getString("city", ""));

			Activity other = open(list, "full").get();
			// The back key is consumed and finishes the list at once, without the confirm dialog
			// that the exit button shows.
			assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(other.isFinishing());
		}
	}

	@Test
	public void toastsWhenTheSiteIsDownOrItsPageIsNotUnderstood() throws Exception {
		for (Class<?> list : LISTS) {
			TestSite.down();
			// With the site down the page read fails, so the list stays empty and a read-failure
			// toast appears.
			assertEquals(0, rows(open(list, "full").get()));
			TestSite.waitFor(() -> "读取远程服务器数据失败！".equals(ShadowToast.getTextOfLatestToast()));

			TestSite.start();
			// The intern jobtype gets a page the list cannot parse. Only the toast's prefix is
			// checked, since more text may follow it.
			assertEquals(0, rows(open(list, "intern").get()));
			TestSite.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("远程数据错误"));
		}
	}
}
