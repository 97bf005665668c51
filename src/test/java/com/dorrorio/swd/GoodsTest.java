/*
 * Robolectric tests that drive the goods screens through AppDriver against the server's JSON
 * store: category and paged goods lists, the special category, the goods detail, style and amount
 * selection, the cart, follows, the app's dialogs and the rating photo. setUp saves store S001 in
 * the "location" preferences before each AppDriver is built, so every screen asks for that store's
 * prices and stock. Tests that need a user log in a fresh one with loginNewUser, then count that
 * user's rows in store arrays to check what the app sent. Edits to shared store entries are undone
 * later in the same test.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.goods.EvaluationRating;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.activity.goods.SelectStyle;
import com.dorrorio.swd.activity.home.AttentionActivity;
import com.dorrorio.swd.activity.home.ClassifyActivity;
import com.dorrorio.swd.activity.home.GoodsList;
import com.dorrorio.swd.activity.home.SpecialClassify;
import com.dorrorio.swd.activity.location.ManualLocationActivity;
import com.dorrorio.swd.dialog.MyDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	/**
	 * The data the server answers from and writes to; tests edit it to shape replies and read it
	 * to check what the app stored.
	 */
	private final Store store = AppDriver.server().store();
	/**
	 * Built anew for each test in setUp, after the preferences are written.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// commit writes synchronously, so the store number is already saved when AppDriver and the
		// first screen start.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
				.putString("storeNo", "S001").putString("storeName", "阳光小学店").commit();
		app = new AppDriver();
	}

	/** Starts the detail of a goods (path 1534) and waits until it shows. */
	static GoodsDetailActivity detail(AppDriver app, int genusId) {
		// Goods detail needs both extras: goods_id picks the goods and path is given as 1534.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		intent.putExtra("goods_id", genusId).putExtra("path", 1534);
		GoodsDetailActivity detail = app.start(intent);
		// goods_money stays empty until the detail reply is shown, so a non-empty price means the
		// screen has loaded.
		app.waitFor(() -> app.text("goods_money").length() > 0);
		return detail;
	}


	/** Leaves the screen on top by its back key (a dialog left showing by an earlier screen does not take it). */
	static void leave(AppDriver app) {
		// Calls onBackPressed on the top activity itself, then runs 100 ms so the finish and the
		// return to the screen below take effect.
		app.current().onBackPressed();
		app.run(100);
	}

	private static int count(AppDriver app, String id) {
		// Each list id names a PullToRefreshBase; its refreshable view is the AdapterView, so the
		// adapter count is the number of items loaded so far.
		return ((AdapterView<?>) ((PullToRefreshBase<?>) app.find(id)).getRefreshableView()).getAdapter().getCount();
	}

	private int userCount(String key, String userId) {
		// Adds one for each row of the array whose userId matches; for example, two browse rows
		// for the user give 2.
		int n = 0;
		for (JsonElement e : store.array(key)) {
			n += e.getAsJsonObject().get("userId").getAsString().equals(userId) ? 1 : 0;
		}
		return n;
	}

	private String loginNewUser() {
		// Registers a new phone, logs in with the shared password and looks up the server's id for
		// that phone, so later counts match only this test's rows.
		String phone = AppDriver.newUser();
		app.login(phone, AppDriver.PASSWORD);
		return store.find("users", "phone", phone).get("id").getAsString();
	}

	@Test
	public void categoriesOpenAGoodsListThatPagesToItsEnd() throws Exception {
		app.start(ClassifyActivity.class);
		app.waitFor(() -> app.shows("笔类") && app.shows("本册"));
		// Switching the first-level category replaces the second-level list: after choosing
		// clothing, the stationery entries are gone.
		app.click("服装");
		app.waitFor(() -> app.shows("校服") && !app.shows("笔类"));
		app.click("文具");
		app.waitFor(() -> app.shows("笔类"));
		((View) app.find("笔类").getParent()).performClick();
		app.waitFor(GoodsList.class);
		// The first page holds 4 goods; one pull adds the fifth with the success toast.
		app.waitFor(() -> count(app, "goods_gv") == 4);
		app.pullUp("goods_gv");
		app.waitFor(() -> count(app, "goods_gv") == 5);
		assertEquals("亲！加载成功！", app.latestToast());
		app.pullUp("goods_gv");
		// A second pull finds nothing more: the no-more-data toast shows and the count stays 5.
		app.waitFor(() -> "亲！已没有更多数据可以加载！".equals(app.latestToast()));
		assertEquals(5, count(app, "goods_gv"));
		// The inner grid is addressed as "gridview"; position 4 is the fifth goods, whose detail
		// must show its name.
		app.clickItem("gridview", 4);
		app.waitFor(GoodsDetailActivity.class);
		app.waitFor(() -> app.shows("斑马马克笔 双头"));
	}

	@Test
	public void specialCategoryShowsItsContentsAndOpensTheirGoods() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialClassify.class);
		// TYPE_INTENT carries the section title and its id "3".
		intent.putExtra(SpecialClassify.TYPE_INTENT, new String[] { "特色专区", "3" });
		app.start(intent);
		app.waitFor(() -> app.shows("新品推荐") && app.shows("夏季校服"));
		app.click("夏季校服");
		app.waitFor(GoodsDetailActivity.class);
		app.waitFor(() -> app.shows("夏季校服套装 纯棉") && app.text("goods_money").equals("80.00 元"));
	}

	@Test
	public void detailShowsTheGoodsRetriesAFailedLoadAndReloadsForAnotherStore() {
		String userId = loginNewUser();
		JsonObject pen = store.find("goods", "id", "1");
		// Goods 1 without its commodities makes the first detail load fail and show net_err_tip;
		// the list is put back before tapping the tip, so the retry succeeds.
		JsonElement commodities = pen.remove("commodities");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		GoodsDetailActivity detail = app.start(intent.putExtra("goods_id", 1).putExtra("path", 1534));
		app.waitFor(() -> app.shows("net_err_tip"));
		pen.add("commodities", commodities);
		app.click("net_err_tip");
		app.waitFor(() -> app.text("goods_money").equals("2.50 元"));
		assertEquals("晨光中性笔 0.5mm", app.text("tv_goods_name"));
		assertEquals("3.00元", app.text("goods_money_old"));
		assertEquals("有货", app.text("goods_stock"));
		assertEquals("黑色 ", app.text("goods_style"));
		// The image counter starts at 1 of 3; picking item 2 (the third) moves it to 3/3.
		assertEquals("1/3", app.text("img_num_tip"));
		app.clickItem("iv_uniform_images", 2);
		assertEquals("3/3", app.text("img_num_tip"));
		// Each successful load records one browse row for the user, so reloading for store S002
		// below makes it 2.
		assertEquals(1, userCount("browses", userId));

		app.click("goods_store_name");
		// The store picker is opened with type 11.
		assertEquals(11, app.waitFor(ManualLocationActivity.class).getIntent().getIntExtra("type", 0));
		leave(app);
		app.waitFor(GoodsDetailActivity.class);
		// The picker's answer is delivered straight to the detail as an array of store number and
		// name; the detail reloads with S002's price.
		shadowOf(detail).receiveResult(new Intent(detail, ManualLocationActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("resultStoreInfo", new String[] { "S002", "实验中学店" }));
		app.waitFor(() -> app.text("goods_money").equals("2.80 元"));
		assertEquals("实验中学店", app.text("goods_store_name"));
		assertEquals(2, userCount("browses", userId));

		// a goods the store does not sell: its message, and confirming closes the screen
		intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		// Goods 7 is asked for store S002 through the storeNo extra; its message shows, and
		// confirming it returns to the earlier detail.
		app.start(intent.putExtra("goods_id", 7).putExtra("path", 1534).putExtra("storeNo", "S002"));
		app.waitFor(() -> app.shows("该门店暂无此商品"));
		app.click("确认");
		app.waitFor(() -> app.current() == detail);
	}

	@Test
	public void detailPageIsHandedOverWholeWithItsPercentAndHashSigns() {
		// a WebView reads loadData's text as a URL, where '#' ends the page and '%' starts an escape
		detail(app, 2);
		WebView web = (WebView) app.find("goods_detail_webview");
		// loadData must not be used; the whole page has to arrive through loadDataWithBaseURL,
		// with its "100%" and colour hash intact.
		assertNull(shadowOf(web).getLastLoadData());
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("css(\"width\",\"100%\")"));
		assertTrue(page.endsWith("<p style=\"color:#f0983d;\">小编还没有添加商品详情哦</p></body></html>"));
	}

	@Test
	public void chosenStyleAndAmountAreWhatIsAddedToTheCart() throws Exception {
		String userId = loginNewUser();
		detail(app, 1);
		app.click("goods_style");
		app.waitFor(SelectStyle.class);
		assertEquals("请选择颜色", app.text("select_tip"));
		// The amount field is clamped to 1..50: typing 73 gives 50, typing 0 gives 1.
		app.type("goods_number", "73");
		assertEquals("50", app.text("goods_number"));
		app.type("goods_number", "0");
		assertEquals("1", app.text("goods_number"));
		// Minus at 1 stays at 1, and 55 presses of plus at 50 stay at 50.
		app.find("btn_sub").performClick();
		assertEquals("1", app.text("goods_number"));
		app.type("goods_number", "50");
		View add = app.find("btn_add");
		for (int i = 0; i < 55; i++) {
			add.performClick();
		}
		assertEquals("50", app.text("goods_number"));
		app.type("goods_number", "3");
		app.click("红色");
		app.click("positive");
		app.waitFor(GoodsDetailActivity.class);
		// Choosing red with amount 3 changes the shown price to 2.60.
		app.waitFor(() -> app.text("goods_money").equals("2.60 元"));
		assertEquals("红色 ", app.text("goods_style"));
		app.click("加入购物车");
		app.waitFor(() -> "加入购物车成功".equals(app.latestToast()));
		// The newest cart row is the last in the array; it must hold the red commodity C102 and
		// the amount, stored under the key "amont".
		JsonObject line = store.array("trolleys").get(store.array("trolleys").size() - 1).getAsJsonObject();
		assertEquals(userId, line.get("userId").getAsString());
		assertEquals("C102", line.get("commodityNo").getAsString());
		assertEquals(3, line.get("amont").getAsInt());

		// a style out of stock at this store is refused with its dialog
		app.click("goods_style");
		app.waitFor(SelectStyle.class);
		app.click("蓝色");
		app.click("positive");
		app.waitFor(GoodsDetailActivity.class);
		app.waitFor(() -> app.text("goods_stock").equals("无货"));
		app.click("加入购物车");
		// The out-of-stock dialog is shown at once, without a server call, so no wait is needed.
		assertTrue(app.shows("无货不能进行该操作"));
		app.click("确定");
		// more than the stock: the server's message
		JsonObject stock = store.find("goods", "id", "1").getAsJsonArray("commodities").get(1).getAsJsonObject()
				.getAsJsonObject("stores").getAsJsonObject("S001");
		stock.addProperty("stock", 3);
		app.click("goods_style");
		app.waitFor(SelectStyle.class);
		app.click("红色");
		app.click("positive");
		app.waitFor(() -> app.text("goods_stock").equals("有货"));
		app.click("加入购物车");
		app.waitFor(() -> "库存不足".equals(app.latestToast()));
		assertEquals(1, userCount("trolleys", userId));
		// Puts the stock back to 30 for later tests.
		stock.addProperty("stock", 30);
	}

	@Test
	public void theAmountChosenIsTheOneShown() {
		detail(app, 1);
		app.click("goods_style");
		SelectStyle style = app.waitFor(SelectStyle.class);
		app.type("goods_number", "50");
		app.click("btn_add");
		assertEquals("50", app.text("goods_number"));
		app.click("positive");
		// The result intent carries the clamped 50, the same amount the field shows.
		assertEquals(50, shadowOf(style).getResultIntent().getIntExtra("amount", 0));
	}

	@Test
	public void dialogsTellTheirNegativeButtonAndShowTheirSingleChoice() {
		GoodsDetailActivity screen = detail(app, 6);
		// -9 marks "not called", so a listener that never runs fails the check.
		int[] heard = { 0, -9 };
		new MyDialog.Builder(screen).setMessage("确定？").setNegativeButton("取消", (d, which) -> heard[0] = which).show();
		app.click("取消");
		assertEquals(DialogInterface.BUTTON_NEGATIVE, heard[0]);
		// Item 1 starts checked; tapping item 0 must both call the listener with 0 and move the
		// list's check to 0.
		new MyDialog.Builder(screen).setSingleChoiceItem(new String[] { "支付宝支付", "微信支付" }, 1, (d, which) -> heard[1] = which).show();
		app.run(100);
		ListView list = (ListView) app.find("微信支付").getParent();
		assertEquals(1, list.getCheckedItemPosition());
		app.click("支付宝支付");
		assertEquals(0, heard[1]);
		assertEquals(0, list.getCheckedItemPosition());
	}

	@Test
	public void followAndCartNeedLoginThenFollowToggles() {
		// While logged out, both following and adding to the cart open LoginActivity.
		detail(app, 6);
		app.click("gd_attention");
		app.waitFor(LoginActivity.class);
		leave(app);
		app.waitFor(GoodsDetailActivity.class);
		app.click("加入购物车");
		app.waitFor(LoginActivity.class);
		leave(app);
		String userId = loginNewUser();
		detail(app, 6);
		app.click("gd_attention");
		// After login the same button toggles: the first tap adds one collection row for the user
		// and the second removes it.
		app.waitFor(() -> "收藏成功".equals(app.latestToast()));
		assertEquals(1, userCount("collections", userId));
		app.click("gd_attention");
		app.waitFor(() -> "取消收藏成功".equals(app.latestToast()));
		assertEquals(0, userCount("collections", userId));
	}

	@Test
	public void aPhotoTakenWhileTheRatingScreenIsRecreatedIsShown() {
		// the screen is recreated while the camera is open; the camera's answer reaches the new one
		ActivityController<EvaluationRating> rating = Robolectric.buildActivity(EvaluationRating.class).setup();
		rating.get().findViewById(R.id.photo_btn).performClick();
		Intent camera = shadowOf(rating.get()).getNextStartedActivityForResult().intent;
		// The cursor answers a query on the camera's output uri with one DATA path, so the
		// recreated screen can find the photo.
		RoboCursor entry = new RoboCursor();
		entry.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		entry.setResults(new Object[][] { { "/sdcard/photo0.jpg" } });
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.setCursor((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), entry);
		rating.recreate();
		shadowOf(rating.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The photo appears as one thumbnail in the evaluation row.
		assertEquals(1, ((LinearLayout) rating.get().findViewById(R.id.pic_evaluation_l)).getChildCount());
	}

	@Test
	public void myFollowsPageRemoveAfterConfirmingAndOpenTheirGoods() throws Exception {
		String userId = loginNewUser();
		// Twelve follows of this user; i % 8 + 1 cycles the goods ids 1 to 8 and then 1 to 4.
		for (int i = 0; i < 12; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("id", Integer.parseInt(store.nextId("collections")));
			c.addProperty("userId", userId);
			c.addProperty("genusId", String.valueOf(i % 8 + 1));
			c.addProperty("storeNo", "S001");
			c.addProperty("collectTime", "2026-01-01 10:00:00");
			store.array("collections").add(c);
		}
		app.start(AttentionActivity.class);
		// The first page shows 10 follows; one pull loads the remaining 2.
		app.waitFor(() -> count(app, "attention_gv") == 10);
		app.pullUp("attention_gv");
		app.waitFor(() -> count(app, "attention_gv") == 12);
		app.click("取消关注");
		assertTrue(app.shows("确定取消收藏该商品？"));
		// Cancelling the confirmation must leave all 12 rows; confirming removes exactly one, both
		// on screen and in the store.
		app.click("取消");
		assertEquals(12, userCount("collections", userId));
		app.click("取消关注");
		app.click("确定");
		app.waitFor(() -> "删除成功".equals(app.latestToast()));
		assertEquals(11, count(app, "attention_gv"));
		assertEquals(11, userCount("collections", userId));
		// Item 10 is the last of the 11 left and opens its goods detail.
		app.clickItem("gridview", 10);
		app.waitFor(GoodsDetailActivity.class);
		app.waitFor(() -> app.shows("晨光中性笔 0.5mm"));
	}
}
