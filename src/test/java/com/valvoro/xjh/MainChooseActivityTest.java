/*
 * Clicks each of the four launcher buttons in layout order and checks that it starts the expected
 * list screen with the "full" or "part" job type. The test then builds that screen from the intent
 * and waits until its list has rows from the local site. The three arrays are indexed by button
 * position, so reordering the buttons means reordering all three arrays.
 */
package com.valvoro.xjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher screen against the stand-in job site. */
@RunWith(RobolectricTestRunner.class)
public class MainChooseActivityTest {

	@Test
	public void eachButtonOpensItsListWithItsJobType() throws Exception {
		TestSite.start();
		MainChooseActivity activity = Robolectric.setupActivity(MainChooseActivity.class);
		// The buttons are taken as the children of the content view's first child, in layout
		// order.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Class<?>[] screens = { JsJobActivity.class, JsJobActivity.class, ZzJobActivity.class, ZzJobActivity.class };
		int[] lists = { R.id.fulljoblist, R.id.fulljoblist, R.id.zzfulljoblist, R.id.zzfulljoblist };
		String[] types = { "full", "part", "full", "part" };
		// This count check keeps the four-entry arrays matched to the real buttons.
		assertEquals(4, buttons.getChildCount());
		for (int i = 0; i < 4; i++) {
			buttons.getChildAt(i).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getStringExtra("jobtype"));
			Activity list = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
			TestSite.waitLoaded();
			assertTrue(((ListView) list.findViewById(lists[i])).getAdapter().getCount() > 0);
		}
	}
}
