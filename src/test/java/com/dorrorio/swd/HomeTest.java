/*
 * Robolectric tests of the home tab and the services it opens: the school and its ad pagers, the
 * grid and tiles with their login check, the light and class web pages, paged goods after failed
 * loads, the service grid, notices, logistics and shake. Each test writes the "location"
 * preferences it needs and then builds its own AppDriver. Tests that change the server swap the
 * handler of one path or an array of its store, and restore it in a finally block. withPrizes does
 * this for the shake prizes.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.activity.home.AttentionActivity;
import com.dorrorio.swd.activity.home.ClassifyActivity;
import com.dorrorio.swd.activity.home.GoodsList;
import com.dorrorio.swd.activity.home.LightActivity;
import com.dorrorio.swd.activity.home.LogisticsActivity;
import com.dorrorio.swd.activity.home.Message;
import com.dorrorio.swd.activity.home.QueryLogisticsResult;
import com.dorrorio.swd.activity.home.ShakeActivity;
import com.dorrorio.swd.activity.home.WitClassRoom;
import com.dorrorio.swd.activity.home.WoService;
import com.dorrorio.swd.activity.home.gp.GenerationPayment;
import com.dorrorio.swd.activity.location.LocationActivity;
import com.dorrorio.swd.activity.mywallet.CardReplacement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Reply;
import stubserver.Store;
import stubserver.StubServer;

/** Issue 5: the home tab and the home services (location has LocationTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Opens the app's shared preferences of that name in private mode.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void homeShowsTheSchoolAndItsAdsAndTurnsBothPagers() throws Exception {
		// Stale school and ad values are saved first, so the test sees them replaced by what the
		// server sends.
		prefs("location").edit().putString("storeNo", "S001").putInt("schoolId", 101).putString("school", "旧学校")
				.putString("schoolAdImg", "http://old/ad.png").commit();
		AppDriver app = new AppDriver();
		app.start(MainActivity.class);
		app.waitFor(() -> app.text("home_school").equals("阳光小学"));
		String files = AppDriver.server().baseUrl() + "files/";
		// The saved ad value is the two image urls under the server's files/ path, joined by '^'.
		app.waitFor(() -> prefs("location").getString("schoolAdImg", "").equals(files + "ad_1.png^" + files + "ad_2.png"));
		assertEquals("阳光小学", prefs("location").getString("school", ""));
		ViewPager ads = (ViewPager) app.find("image_vp");
		ViewPager appAds = (ViewPager) app.find("app_image_vp");
		int ad = ads.getCurrentItem();
		int appAd = appAds.getCurrentItem();
		// Runs the main-thread tasks due within 2600 ms; both pagers must move forward from where
		// they stood.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertTrue(ads.getCurrentItem() > ad && appAds.getCurrentItem() > appAd);
	}

	@Test
	public void gridAndTilesOpenTheirScreensWithTheLoginGate() throws Exception {
		prefs("location").edit().putString("storeNo", "S001").putInt("schoolId", 101).commit();
		AppDriver app = new AppDriver();
		app.start(MainActivity.class);
		// logged out: the login items open LoginActivity, the others open
		for (int position : new int[] { 2, 5, 6, 7 }) {
			app.clickItem("home_function_gridview", position);
			app.current(LoginActivity.class);
			app.back();
		}
		app.click("wit_classroom");
		app.current(LoginActivity.class);
		app.back();
		app.clickItem("home_function_gridview", 4);
		app.current(ClassifyActivity.class);
		app.back();
		app.clickItem("home_function_gridview", 0);
		assertEquals("敬请期待", app.latestToast());
		app.click("home_school");
		app.current(LocationActivity.class);
		app.back();

		app.login(AppDriver.PHONE, AppDriver.PASSWORD);
		// After login the same four positions open these screens, in this order.
		Class<? extends android.app.Activity>[] screens = new Class[] { AttentionActivity.class, ShakeActivity.class, GenerationPayment.class, WoService.class };
		int[] positions = { 2, 5, 6, 7 };
		for (int i = 0; i < positions.length; i++) {
			app.clickItem("home_function_gridview", positions[i]);
			app.current(screens[i]);
			app.back();
		}
		app.click("card_replacement");
		app.current(CardReplacement.class);
	}

	@Test
	public void lightAndClassPagesShowTheirPageAndGoodsLinksOpenTheDetail() throws Exception {
		prefs("location").edit().putString("storeNo", "S001").commit();
		AppDriver app = new AppDriver();
		app.login(AppDriver.PHONE, AppDriver.PASSWORD);
		app.start(MainActivity.class);
		app.click("指引灯");
		LightActivity light = app.current(LightActivity.class);
		assertEquals("指引灯", app.text("common_title_content"));
		WebView web = (WebView) app.find("web_view");
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/homeapp/light.html"));
		// A link to homeapp/about is taken over by the client (the method returns true), and the
		// light screen stays on top.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppDriver.server().baseUrl() + "homeapp/about"));
		app.run(100);
		assertTrue(app.current() == light);
		// A homeapp/goods/3 link opens the detail with goods_id 3.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppDriver.server().baseUrl() + "homeapp/goods/3");
		app.waitFor(GoodsDetailActivity.class);
		assertEquals(3, app.current().getIntent().getIntExtra("goods_id", -1));
		// The first back leaves the detail and the second leaves the light screen.
		app.back();
		app.back();
		app.click("home_recommendation");
		app.current(WitClassRoom.class);
		assertEquals("精彩推荐", app.text("common_title_content"));
		assertTrue(shadowOf((WebView) app.find("web_view")).getLastLoadedUrl().endsWith("/appHome/hotRecommended.html"));
	}

	@Test
	public void aFailedOrUnreadablePageOfGoodsLetsTheNextPullLoadIt() throws Exception {
		prefs("location").edit().putString("storeNo", "S001").commit();
		AppDriver app = new AppDriver();
		app.start(new Intent(RuntimeEnvironment.getApplication(), GoodsList.class).putExtra(GoodsList.TYPE_INTENT, 11));
		AdapterView<?> grid = (AdapterView<?>) ((PullToRefreshBase<?>) app.find("goods_gv")).getRefreshableView();
		app.waitFor(() -> grid.getAdapter().getCount() == 4);
		String path = "Dorrorio/commoditySecond/getCommodityGenusByCategoryId.do";
		// The earlier handler is kept and put back in finally. Between those, one pull gets a
		// failure reply and one gets an unparseable "<html>" reply, and neither adds goods.
		StubServer.Handler old = AppDriver.server().handler(path);
		try {
			AppDriver.server().handle(path, req -> Reply.fail("系统繁忙"));
			app.pullUp("goods_gv");
			AppDriver.server().handle(path, req -> Reply.raw("<html>"));
			app.pullUp("goods_gv");
		} finally {
			AppDriver.server().handle(path, old);
		}
		// With the real handler back, the next pull still loads the second page: 4 goods become 5.
		app.pullUp("goods_gv");
		app.waitFor(() -> grid.getAdapter().getCount() == 5);
		assertEquals("亲！加载成功！", app.latestToast());
	}

	@Test
	public void woServiceGridOpensItsServices() throws Exception {
		AppDriver app = new AppDriver();
		app.start(WoService.class);
		for (String name : new String[] { "我的教务", "七彩课外", "我的关注", "机票火车票", "一卡通", "卡置换", "手机充值", "代收代缴", "生活缴费" }) {
			assertTrue(name, app.shows(name));
		}
		tapCell(app, "机票火车票");
		assertEquals("敬请期待", app.latestToast());
		tapCell(app, "卡置换");
		app.current(CardReplacement.class);
		app.back();
		tapCell(app, "代收代缴");
		app.current(GenerationPayment.class);
	}

	/** Taps the RecyclerView cell that shows the text (its item view has the click listener). */
	private static void tapCell(AppDriver app, String text) {
		View view = app.find(text);
		// Climbs from the text view to the first ancestor with a click listener, which is the
		// cell's item view.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.run(100);
	}

	@Test
	public void noticesListAndTheServerMessage() throws Exception {
		AppDriver app = new AppDriver();
		app.start(Message.class);
		app.waitFor(() -> app.shows("国庆配送安排") && app.shows("开学季优惠"));
		// The notices array is emptied in place so the server reads the same, now empty, object; a
		// fresh Message screen then shows the no-notices toast.
		JsonArray notices = AppDriver.server().store().array("notices");
		JsonArray kept = notices.deepCopy();
		try {
			while (notices.size() > 0) {
				notices.remove(0);
			}
			app.start(Message.class);
			app.waitFor(() -> "暂无公告".equals(app.latestToast()));
		} finally {
			// The deep copy taken before puts every notice back, even if the wait fails.
			notices.addAll(kept);
		}
	}

	@Test
	public void logisticsOpensTheTrackingPageOnlyWithCourierAndNumber() throws Exception {
		AppDriver app = new AppDriver();
		LogisticsActivity screen = app.start(LogisticsActivity.class);
		// A number without a courier stays on the screen, and so does a courier with an empty
		// number.
		app.type("number", "SF1234567");
		app.click("queryLogistics");
		assertTrue(app.current() == screen);
		((Spinner) app.find("express")).setSelection(1);
		app.run(100);
		app.type("number", "");
		app.click("queryLogistics");
		assertTrue(app.current() == screen);
		app.type("number", "SF1234567");
		app.click("queryLogistics");
		app.current(QueryLogisticsResult.class);
		// With courier 1 and a number, the tracking page is loaded with the courier name
		// percent-encoded as type and the number as postid.
		assertEquals("http://m.kuaidi100.com/index_all.html?type=%E9%A1%BA%E4%B8%B0%E5%BF%AB%E9%80%92&postid=SF1234567",
				shadowOf((WebView) app.find("web_view")).getLastLoadedUrl());
	}

	/** Runs the test with the server's prizes replaced by the given ones, and the goods 3 in the catalogue. */
	private static void withPrizes(String prizes, ThrowingRunnable test) throws Exception {
		// The deep copy keeps the prize array for the restore, since data().add replaces the key's
		// value.
		Store store = AppDriver.server().store();
		JsonArray kept = store.array("shakePrizes").deepCopy();
		JsonObject goods = null;
		// Goods 3 is added only if missing, and only an added copy is removed afterwards.
		if (store.find("goods", "id", "3") == null) {
			goods = JsonParser.parseString("{id:3, genusName:'钢笔', commodityName:'英雄钢笔', pictures:['goods_3.png']}").getAsJsonObject();
			store.array("goods").add(goods);
		}
		store.data().add("shakePrizes", JsonParser.parseString(prizes));
		try {
			test.run();
		} finally {
			store.data().add("shakePrizes", kept);
			if (goods != null) {
				store.array("goods").remove(goods);
			}
		}
	}

	/**
	 * Lets the test lambdas throw checked exceptions.
	 */
	private interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void shakeShowsTheDrawnGoodsOrCouponOrAMiss() throws Exception {
		// Two prizes, each with chance 100 and stock 1: a goods 3 prize and a 5-yuan coupon.
		withPrizes("[{type:1, genusId:3, chance:100, stock:1}, {type:1, money:5, chance:100, stock:1}]", () -> {
			AppDriver app = new AppDriver();
			app.login(AppDriver.PHONE, AppDriver.PASSWORD);
			app.start(ShakeActivity.class);
			app.shake(20, 0, 9.8f);
			// The first shake shows goods 3, and tapping the result opens its detail.
			app.waitFor(() -> app.shows("英雄钢笔"));
			app.click("shake_result");
			app.waitFor(GoodsDetailActivity.class);
			assertEquals(3, app.current().getIntent().getIntExtra("goods_id", -1));
			app.back();

			int coupons = AppDriver.server().store().array("coupons").size();
			// 3000 ms must pass before the next shake counts.
			app.run(3000);
			app.shake(0, 20, 9.8f);
			app.waitFor(() -> app.shows("恭喜您获得5元购物券一张"));
			// The coupon is the row appended after the earlier count, for user "1" with money 5.
			JsonObject coupon = AppDriver.server().store().array("coupons").get(coupons).getAsJsonObject();
			assertEquals("1", coupon.get("userId").getAsString());
			assertEquals("5", coupon.get("money").getAsString());
			app.click("shake_result");
			app.current(ShakeActivity.class);

			app.run(3000);
			// The third shake shows only the dialog's confirm button, with no result to tap.
			app.shake(0, 0, -20);
			app.waitFor(() -> app.shows("确定"));
			assertFalse(app.shows("shake_result"));
		});
	}

	@Test
	public void shakeNeedsOver14OnAnAxisAndThreeSecondsBetweenShakes() throws Exception {
		withPrizes("[]", () -> {
			AppDriver app = new AppDriver();
			app.login(AppDriver.PHONE, AppDriver.PASSWORD);
			app.start(ShakeActivity.class);
			JsonArray records = AppDriver.server().store().array("shakeRecords");
			int before = records.size();
			// 14 on every axis is not over 14, so no record is made and no dialog shows.
			app.shake(14, -14, 14);
			app.run(300);
			assertEquals(before, records.size());
			assertFalse(app.shows("确定"));
			// |-14.5| is over 14 on the y axis, so one record is added and the dialog shows.
			app.shake(0, -14.5f, 9.8f);
			app.waitFor(() -> app.shows("确定"));
			assertEquals(before + 1, records.size());
			app.click("确定");
			// A shake right after the last one is refused with the too-fast message and no record.
			app.shake(15, 0, 9.8f);
			app.waitFor(() -> app.shows("您摇的太快了，请稍后再试"));
			app.click("确定");
			// After 3000 ms the same shake is accepted and adds the second record.
			app.run(3000);
			app.shake(15, 0, 9.8f);
			app.waitFor(() -> records.size() == before + 2);
		});
	}
}
