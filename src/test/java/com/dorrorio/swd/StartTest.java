/*
 * Robolectric tests of the two launch paths. With nothing saved, launching shows the guide pages
 * and then goes to LocationActivity. With a store number saved in the "location" preferences,
 * launching opens MainActivity, whose 我的 button switches to the personal centre tab.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.activity.guide.GuideMain;
import com.dorrorio.swd.activity.location.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunGoesThroughTheGuideToLocation() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		app.waitFor(GuideMain.class);
		// The experience button stays hidden while the test steps through items 1 to 5 of
		// guide_main, and shows only after that.
		for (int page = 0; page < 5; page++) {
			assertTrue(!app.shows("experience"));
			app.clickItem("guide_main", page + 1);
		}
		app.click("experience");
		app.waitFor(LocationActivity.class);
	}

	@Test
	public void storedStoreOpensMainWhoseMineButtonSwitchesTab() throws Exception {
		// commit() writes the preference before launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
				.putString("storeNo", "S001").commit();
		AppDriver app = new AppDriver();
		app.launch();
		app.waitFor(MainActivity.class);
		assertTrue(app.shows("首页") && app.shows("购物车") && app.shows("我的"));
		app.click("app_mine");
		assertEquals("个人中心", app.text("common_title_content"));
	}
}
