/*
 * Drives the real screens under Robolectric against the local site that TestSite.start brings up
 * before each test. Results are checked through the latest toast, the next started Intent and the
 * jobcollect row count. Every saved job comes from one fixed JobInfo per id, so the row a save or
 * delete touches is identified by its jsid and zzid.
 */
package com.valvoro.xjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvoro.DB.SQLiteDBHelper;
import com.valvoro.htmlhandler.JobInfo;
import com.valvoro.htmlhandler.JobSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Saving jobs, the options menu, the collection screen and the popup menu. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@Before
	public void startSite() throws Exception {
		TestSite.start();
	}

	private static JobInfo job(int id) {
		JobInfo jobinfo = new JobInfo();
		// Only id varies; joburl is left null.
		jobinfo.setId(id);
		jobinfo.setJobname("测试工程师");
		jobinfo.setJobcom("蓝海电子");
		jobinfo.setJobcity("北京");
		jobinfo.setJobdate("2012-05-03");
		jobinfo.setJobtype("全职");
		return jobinfo;
	}

	private static Activity open(Class<? extends Activity> screen, String extra, java.io.Serializable value) throws Exception {
		Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra(extra, value)).setup().get();
		// Called before the activity is returned, so assertions see the loaded page.
		TestSite.waitLoaded();
		return activity;
	}

	private static Activity detail(Class<? extends Activity> screen, int id) throws Exception {
		return open(screen, "job", job(id));
	}

	private static int saved() {
		// Counts through a fresh helper, which opens and closes the database itself, so it sees
		// every save the screens made.
		return new SQLiteDBHelper(RuntimeEnvironment.getApplication()).getJobCount();
	}

	/** Opens JobMenu's popup the way the app does and taps one of its items. */
	private static PopupWindow tapPopup(JobMenu menu, Activity activity, ListView anchorList, JobInfo jobinfo, int item) {
		// A null menu means tap the first row of anchorList, so the screen opens its own popup.
		// Otherwise the given menu is shown over the activity's content view with a 480 by 800
		// display size.
		if (menu == null) {
			anchorList.performItemClick(anchorList.getChildAt(0), 0, 0);
		} else {
			menu.showPopupMenu(activity.findViewById(android.R.id.content), jobinfo, 480, 800);
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Finds the GridView inside the popup's layout: the content view, then its first child,
		// then that child's first child.
		GridView grid = (GridView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
		grid.performItemClick(null, item, 0);
		return popup;
	}

	@Test
	public void collectOnEachDetailScreenSavesTheJobOnce() throws Exception {
		Class<?>[] screens = { JsJobViewActivity.class, ZzJobViewActivity.class };
		for (int i = 0; i < 2; i++) {
			Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
			Button collect = (Button) detail(screen, 1001).findViewById(R.id.collectjobbtn);
			assertEquals("收藏", collect.getText().toString());
			collect.performClick();
			assertEquals("信息已收藏", ShadowToast.getTextOfLatestToast());
			// Both screens write to the same table, so after the i-th screen saves, the count is i
			// + 1. Reopening the same id then shows the button disabled and marked as saved.
			assertEquals(i + 1, saved());
			collect = (Button) detail(screen, 1001).findViewById(R.id.collectjobbtn);
			assertEquals("已收藏", collect.getText().toString());
			assertFalse(collect.isClickable());
		}
	}

	@Test
	public void optionsMenuOpensHomeAndCollection() throws Exception {
		// Two list screens and two detail screens, each checked for the homepage and jobcollect
		// menu items.
		Activity[] screens = { open(JsJobActivity.class, "jobtype", "full"), open(ZzJobActivity.class, "jobtype", "full"),
				detail(JsJobViewActivity.class, 1001), detail(ZzJobViewActivity.class, 5001) };
		for (Activity screen : screens) {
			RoboMenu menu = new RoboMenu(screen);
			assertTrue(screen.onCreateOptionsMenu(menu));
			screen.onOptionsItemSelected(menu.findItem(R.id.homepage));
			assertEquals(MainChooseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// getNextStartedActivity consumes the Intent, so the next check sees only the
			// jobcollect launch.
			screen.onOptionsItemSelected(menu.findItem(R.id.jobcollect));
			assertEquals(XjhCollectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void collectionListsTheSavedJobsAndItsPopupSharesAndDeletes() throws Exception {
		detail(JsJobViewActivity.class, 1001).findViewById(R.id.collectjobbtn).performClick();
		detail(ZzJobViewActivity.class, 5001).findViewById(R.id.collectjobbtn).performClick();
		XjhCollectActivity collection = Robolectric.setupActivity(XjhCollectActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.listview_collect);
		// Runs the main-looper tasks queued during setup before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		// Both saves come from job(), so either row's title is jobcom followed by jobname with no
		// separator.
		assertEquals("蓝海电子测试工程师", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("title"));

		// Item 1 shares: the chooser wraps an ACTION_SEND whose text is the date rewritten as
		// year, month and day, then the title and a suffix.
		tapPopup(null, collection, list, null, 1);
		Intent chooser = shadowOf(collection).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("2012年05月03日 蓝海电子测试工程师招聘", send.getStringExtra(Intent.EXTRA_TEXT));

		// Item 2 closes the popup and keeps both rows.
		assertFalse(tapPopup(null, collection, list, null, 2).isShowing());
		assertEquals(2, saved());

		// In the collection, item 0 deletes the tapped first row, which is the newest one, the zz
		// save. The js row with jsid 1001 and zzid 0 remains.
		PopupWindow popup = tapPopup(null, collection, list, null, 0);
		assertFalse(popup.isShowing());
		assertEquals("收藏信息已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved());
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(new SQLiteDBHelper(collection).isExist(1001, 0));
		assertFalse(new SQLiteDBHelper(collection).isExist(0, 5001));
	}

	@Test
	public void popupOutsideTheCollectionSavesTheJob() throws Exception {
		Activity activity = Robolectric.setupActivity(MainChooseActivity.class);
		// Outside the collection, with false and no activity, item 0 saves instead of deleting,
		// and the row is found with zzid 0.
		tapPopup(new JobMenu(activity, false, null), activity, null, job(1002), 0);
		assertEquals("信息已收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(new SQLiteDBHelper(activity).isExist(1002, 0));
	}

	@Test
	public void bothPathsRefuseASaveAtOneHundredEntries() throws Exception {
		SQLiteDBHelper dbHelper = new SQLiteDBHelper(RuntimeEnvironment.getApplication());
		// Fills the table to 100 rows with empty jobs; both the detail button and the popup must
		// then refuse to save, leaving 100 rows.
		for (int i = 0; i < 100; i++) {
			dbHelper.saveJob(new JobSearch());
		}
		Activity view = detail(JsJobViewActivity.class, 1001);
		view.findViewById(R.id.collectjobbtn).performClick();
		assertEquals("最多只能收藏100条信息", ShadowToast.getTextOfLatestToast());
		// Clears the recorded toast so the next assertion can pass only on a toast from the popup
		// path.
		ShadowToast.reset();
		tapPopup(new JobMenu(view, false, null), view, null, job(1002), 0);
		assertEquals("最多只能收藏100条信息", ShadowToast.getTextOfLatestToast());
		assertEquals(100, saved());
	}
}
