/*
 * Robolectric tests for finding the school, by the device's position in LocationActivity or by
 * hand in ManualLocationActivity, checked through the "location" preferences. AppDriver.position
 * sets the position the app will read. The manual screen fills its province, city, area and store
 * spinners in turn from the server's getLocation.do replies; waitForStore and choose step through
 * them. Tests that change that path's handler or the locations array restore it in a finally
 * block.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.activity.location.LocationActivity;
import com.dorrorio.swd.activity.location.ManualLocationActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Issue 5: locating the school, by the device's position or by hand. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	private static SharedPreferences location() {
		// The preferences where both screens save city, school, store number and store name.
		return RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE);
	}

	@Test
	public void locatesTheNearestSchoolAndOnAFirstRunOpensMain() throws Exception {
		// At this position the nearest school is the one with id 101, and on a first run tapping
		// it opens MainActivity.
		AppDriver.position(120.131, 30.272);
		AppDriver app = new AppDriver();
		app.start(LocationActivity.class);
		app.waitFor(() -> app.text("location_result").equals("杭州市阳光小学"));
		app.click("location_result");
		app.waitFor(MainActivity.class);
		SharedPreferences sp = location();
		assertEquals("杭州市", sp.getString("city", ""));
		assertEquals("阳光小学", sp.getString("school", ""));
		assertEquals(101, sp.getInt("schoolId", -1));
		assertEquals("阳光小学店", sp.getString("storeName", ""));
		assertEquals("S001", sp.getString("storeNo", ""));
	}

	@Test
	public void aLaterRunOnlyChangesTheSchool() throws Exception {
		// A saved storeNo makes this a later run, so tapping the result only saves the new school
		// and store and closes, leaving no activity on top.
		location().edit().putString("storeNo", "S001").commit();
		AppDriver.position(120.171, 30.249);
		AppDriver app = new AppDriver();
		app.start(LocationActivity.class);
		app.waitFor(() -> app.text("location_result").equals("杭州市实验中学"));
		app.click("location_result");
		assertNull(app.current());
		assertEquals("S002", location().getString("storeNo", ""));
	}

	@Test
	public void noPositionOrNoSchoolNearbyFails() throws Exception {
		// No position is set here, so the search fails; a position with no school nearby fails in
		// the same way.
		AppDriver app = new AppDriver();
		app.start(LocationActivity.class);
		app.waitFor(() -> app.text("location_result").equals("查找学校失败"));
		app.back();
		AppDriver.position(87.6, 43.8);
		app.start(LocationActivity.class);
		app.waitFor(() -> app.text("location_result").equals("查找学校失败"));
	}

	/** Waits until the store spinner lists the store, then lets the selection settle. */
	private static void waitForStore(AppDriver app, String name) {
		Spinner stores = (Spinner) app.find("store_spi");
		// Waits until the store spinner has entries and the selected one is the named store, then
		// runs 300 ms so the selection's listeners finish.
		app.waitFor(() -> stores.getCount() > 0 && name.equals(stores.getItemAtPosition(stores.getSelectedItemPosition())));
		app.run(300);
	}

	/** Selects the named entry of the spinner. */
	private static void choose(AppDriver app, String spinnerId, String name) {
		Spinner spinner = (Spinner) app.find(spinnerId);
		// Clicks every index whose entry equals the name; if none matches, nothing is selected.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (name.equals(spinner.getItemAtPosition(i))) {
				app.clickItem(spinnerId, i);
			}
		}
	}

	@Test
	public void choosesTheStoreByHandAndOnAFirstRunOpensMain() throws Exception {
		// No school is near this position, so the user picks by hand; changing the area moves the
		// store to S002, and on a first run confirming opens MainActivity.
		AppDriver.position(87.6, 43.8);
		AppDriver app = new AppDriver();
		app.start(LocationActivity.class);
		app.click("re_location");
		app.current(ManualLocationActivity.class);
		waitForStore(app, "阳光小学店");
		choose(app, "area_spi", "上城区");
		waitForStore(app, "实验中学店");
		app.click("确定");
		app.waitFor(MainActivity.class);
		SharedPreferences sp = location();
		assertEquals("杭州市", sp.getString("city", ""));
		assertEquals(102, sp.getInt("schoolId", -1));
		assertEquals("实验中学店", sp.getString("storeName", ""));
		assertEquals("S002", sp.getString("storeNo", ""));
		app.waitFor(() -> app.text("home_school").equals("实验中学"));
	}

	@Test
	public void fromTheGoodsDetailItReturnsTheChosenStore() throws Exception {
		// Opened from the detail, the picker returns the chosen store to it; the saved storeNo
		// stays S001.
		location().edit().putString("city", "杭州市").putString("storeNo", "S001").putString("storeName", "阳光小学店").commit();
		AppDriver app = new AppDriver();
		app.start(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
				.putExtra("goods_id", 1).putExtra("path", 1534));
		app.click("goods_store_name");
		app.current(ManualLocationActivity.class);
		waitForStore(app, "阳光小学店");
		choose(app, "province_spi", "江苏省");
		waitForStore(app, "育才小学店");
		app.click("确定");
		app.waitFor(GoodsDetailActivity.class);
		assertEquals("育才小学店", app.text("goods_store_name"));
		assertEquals("S001", location().getString("storeNo", ""));
	}

	@Test
	public void aLateReplyForAnEarlierPickStaysInItsLevel() throws Exception {
		String path = "Dorrorio/store/getLocation.do";
		StubServer.Handler old = AppDriver.server().handler(path);
		AtomicBoolean areasAsked = new AtomicBoolean();
		// 杭州市's areas come late, 江苏省's cities later still
		AppDriver.server().handle(path, req -> {
			if ("3".equals(req.param("type", "")) && "3301".equals(req.param("id", ""))) {
				areasAsked.set(true);
				Thread.sleep(1000);
			} else if ("2".equals(req.param("type", "")) && "32".equals(req.param("id", ""))) {
				Thread.sleep(2000);
			}
			return old.handle(req);
		});
		AppDriver app = new AppDriver();
		try {
			app.start(ManualLocationActivity.class);
			// The province is picked only after the areas request has gone out, so that reply
			// arrives late, while the new province's requests are pending.
			app.waitFor(() -> areasAsked.get());
			choose(app, "province_spi", "江苏省");
			waitForStore(app, "育才小学店");
		} finally {
			AppDriver.server().handle(path, old);
		}
		// The late reply must not land in the area spinner: city and area are the new province's.
		assertEquals("南京市", ((Spinner) app.find("city_spi")).getSelectedItem());
		assertEquals("鼓楼区", ((Spinner) app.find("area_spi")).getSelectedItem());
	}

	@Test
	public void anAreaWithoutStoresClearsTheStoreChosenBefore() throws Exception {
		location().edit().putString("city", "杭州市").putString("storeNo", "S001").commit();
		// An area under parent 3301 with no stores.
		JsonElement area = JsonParser.parseString("{id:330108, city:'滨江区', parentId:3301}");
		AppDriver.server().store().array("locations").add(area);
		try {
			AppDriver app = new AppDriver();
			app.start(ManualLocationActivity.class);
			waitForStore(app, "阳光小学店");
			choose(app, "area_spi", "滨江区");
			Spinner stores = (Spinner) app.find("store_spi");
			// Choosing it empties the store spinner, and confirming saves an empty storeNo instead
			// of keeping S001.
			app.waitFor(() -> stores.getCount() == 0);
			app.click("确定");
			assertEquals("", location().getString("storeNo", ""));
		} finally {
			// The added area is removed, even if the test fails.
			AppDriver.server().store().array("locations").remove(area);
		}
	}
}
