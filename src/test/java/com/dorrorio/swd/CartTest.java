/*
 * Robolectric UI tests for the shopping cart, checkout, payment and evaluation screens, each
 * driven through an AppDriver against a server whose Store the test edits directly. Helpers add
 * cart lines to the store's "trolleys" array, find them again, and reach rows of the cart's nested
 * lists, so a test can set up a cart, act on the UI and check both screen text and server records.
 * Some tests swap a server handler for their own reply and put the old one back in a finally block
 * so that later tests see normal replies.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.activity.goods.ConfirmOrdersActivity;
import com.dorrorio.swd.activity.goods.ConfirmOrdersNewActivity;
import com.dorrorio.swd.activity.goods.EvaluationRating;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.activity.goods.GoodsEvaluateActivity;
import com.dorrorio.swd.activity.goods.Pay;
import com.dorrorio.swd.activity.goods.SecondCartActivity;
import com.dorrorio.swd.activity.goods.SelectStyle;
import com.dorrorio.swd.activity.userinfo.AddressListActivity;
import com.dorrorio.swd.bean.OrderInfo;
import com.dorrorio.swd.fragment.ShoppingCarFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Reply;
import stubserver.Store;
import stubserver.StubServer;

/**
 * The tall 1400dp screen lets every cart row be laid out at once; the two scrolling tests override
 * it with 400dp so the first store's rows leave the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CartTest {

	/**
	 * Records the tests put in or read back from the server's data.
	 */
	private final Store store = AppDriver.server().store();
	private AppDriver app;
	/**
	 * Set by userWithCart; tests later change its "money" and read it back to set and check the
	 * balance the server uses.
	 */
	private JsonObject user;

	@Before
	public void setUp() throws Exception {
		// commit writes synchronously, so the store number and name are in place before the driver
		// is made and the app reads its location.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
				.putString("storeNo", "S001").putString("storeName", "阳光小学店").commit();
		app = new AppDriver();
	}

	/** A new user, logged in, with a cart of C101 x2 and C601 x1 at S001 and C101 x1 at S002. */
	private void userWithCart() {
		String phone = AppDriver.newUser();
		// newUser returns the phone the login uses, and the same phone finds the user's record.
		app.login(phone, AppDriver.PASSWORD);
		user = store.find("users", "phone", phone);
		// Prices seen on screen imply C101 costs 2.50 at S001 and 2.80 at S002, and C601 costs
		// 4.00 at S001.
		String[][] lines = { { "C101", "S001", "2" }, { "C601", "S001", "1" }, { "C101", "S002", "1" } };
		for (String[] line : lines) {
			addLine(line[0], line[1], Integer.parseInt(line[2]));
		}
	}

	private void addLine(String commodityNo, String storeNo, int amount) {
		JsonObject t = new JsonObject();
		t.addProperty("trolleyId", 1000 + store.array("trolleys").size());
		t.add("userId", user.get("id"));
		t.addProperty("commodityNo", commodityNo);
		t.addProperty("storeNo", storeNo);
		t.addProperty("amont", amount);
		// Each line is added with states 1.
		t.addProperty("states", 1);
		store.array("trolleys").add(t);
	}

	/**
	 * Returns the first line matching user, commodity and store, or null when none is left; the
	 * userId compare is on JSON elements, so type and value must both match.
	 */
	private JsonObject line(String commodityNo, String storeNo) {
		for (JsonElement e : store.array("trolleys")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("userId").equals(user.get("id")) && t.get("commodityNo").getAsString().equals(commodityNo)
					&& t.get("storeNo").getAsString().equals(storeNo)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * The newest order is the array's last element; with no orders this throws.
	 */
	private JsonObject lastOrder() {
		return store.array("orders").get(store.array("orders").size() - 1).getAsJsonObject();
	}

	/** The shown row of a store's goods in the cart. */
	private View goods(String storeName, int position) {
		// The store's name view sits two levels below the store row that holds that store's goods
		// list.
		View storeRow = (View) app.find(storeName).getParent().getParent();
		// getChildAt counts only rows that are on screen, so position is relative to the first
		// visible row.
		return ((ListView) storeRow.findViewById(R.id.cart_store_listview)).getChildAt(position);
	}

	private void tap(View row, int id) {
		row.findViewById(id).performClick();
		// Running the app 200 ms lets the click's redraw and any server reply come through before
		// the test asserts.
		app.run(200);
	}

	private void storeCheck(String storeName) {
		// The store's tick box is a sibling of its name view, in the name's parent.
		tap((View) app.find(storeName).getParent(), R.id.store_check);
	}

	/** Scrolls the cart's list to the row at position (its header counted), as a finger does. */
	private void scrollTo(int position) {
		((ListView) app.find("list")).setSelection(position);
		// The wait lets the list lay out the rows now in view.
		app.run(200);
	}

	private void payWith(String channel, String password) {
		((View) app.find(channel).getParent()).performClick();
		app.click("pay");
		// Passing null means the channel takes no password, so no dialog is filled.
		if (password != null) {
			app.type("dialog_pwd", password);
			app.click("确定");
		}
	}

	@Test
	public void cartTabTicksTotalsChangesAmountsOneStoreAtATimeAndDeletes() {
		userWithCart();
		app.launch();
		app.waitFor(MainActivity.class);
		app.click("购物车");
		// Both store names must be shown before rows are read, since the rows come from the
		// server.
		app.waitFor(() -> app.shows("阳光小学店") && app.shows("实验中学店"));
		assertEquals("晨光中性笔", ((TextView) goods("阳光小学店", 0).findViewById(R.id.goods_name)).getText().toString());
		assertEquals("颜色:黑色 ", ((TextView) goods("阳光小学店", 0).findViewById(R.id.goods_style)).getText().toString());
		tap(goods("阳光小学店", 0), R.id.check_goods);
		// Ticking C101 x2 at S001 gives 2 × 2.50 = 5.00.
		assertEquals("合计：5.00 元", app.text("total"));
		storeCheck("阳光小学店");
		// Ticking the whole store adds C601 x1 at 4.00: 5.00 + 4.00 = 9.00.
		assertEquals("合计：9.00 元", app.text("total"));
		app.click("check_all");
		// Ticking all adds S002's C101 x1 at 2.80: 9.00 + 2.80 = 11.80, and checkout then refuses
		// goods from two stores.
		assertEquals("合计：11.80 元", app.text("total"));
		app.click("去结算");
		assertTrue(app.shows("不允许选择多个门店"));
		app.click("确定");
		// A second check_all unticks everything, so the total drops to 0.00 and checkout asks for
		// goods.
		app.click("check_all");
		assertEquals("合计：0.00 元", app.text("total"));
		app.click("去结算");
		assertTrue(app.shows("请选择商品"));
		app.click("确定");

		// amounts: + and -, within 1..50, typed through its dialog; the line total comes from the server
		tap(goods("阳光小学店", 0), R.id.btn_add);
		// The server record changes first; the row's number is waited for separately because the
		// UI refreshes after the reply.
		app.waitFor(() -> line("C101", "S001").get("amont").getAsInt() == 3);
		app.waitFor(() -> ((TextView) goods("阳光小学店", 0).findViewById(R.id.goods_number)).getText().toString().equals("3"));
		tap(goods("阳光小学店", 0), R.id.check_goods);
		// Only this row is ticked now: 3 × 2.50 = 7.50.
		assertEquals("合计：7.50 元", app.text("total"));
		tap(goods("阳光小学店", 1), R.id.btn_sub);
		// C601 is at 1 already, so minus leaves it at the lower bound of 1.
		assertEquals(1, line("C601", "S001").get("amont").getAsInt());
		tap(goods("阳光小学店", 0), R.id.goods_number);
		assertTrue(app.shows("修改数量"));
		app.type("edit_age", "80");
		app.click("确定");
		// The typed 80 is above the upper bound, so the saved amount is 50.
		app.waitFor(() -> line("C101", "S001").get("amont").getAsInt() == 50);

		// edit mode deletes the ticked goods; an empty cart shows its tip
		app.click("编辑");
		storeCheck("实验中学店");
		app.click("删除");
		assertTrue(app.shows("确定删除选中商品？"));
		app.click("确定");
		app.waitFor(() -> !app.shows("实验中学店"));
		// Deleting in edit mode removes the server line, not only the row.
		assertEquals(null, line("C101", "S002"));
		app.click("check_all");
		app.click("删除");
		app.click("确定");
		app.waitFor(() -> app.shows("购物车空空如也"));
		// With the cart empty the edit button is gone and the server holds no S001 line.
		assertTrue(!app.shows("编辑") && line("C101", "S001") == null);
	}

	@Test
	@Config(qualifiers = "w400dp-h400dp")
	public void cartTabKeepsSingleTicksOnScrollChecksOutAStoreBelowAndLeavesEditModeOnReturn() {
		userWithCart();
		// Two more S002 lines make the list taller than the 400dp screen, so it scrolls.
		addLine("C201", "S002", 1);
		addLine("C601", "S002", 1);
		app.launch();
		app.waitFor(MainActivity.class);
		app.click("购物车");
		app.waitFor(() -> app.shows("阳光小学店"));
		tap(goods("阳光小学店", 0), R.id.check_goods);
		scrollTo(2);
		assertTrue(app.shows("实验中学店") && !app.shows("阳光小学店"));
		scrollTo(0);
		// The tick must survive its row leaving the screen and coming back.
		assertTrue(((CheckBox) goods("阳光小学店", 0).findViewById(R.id.check_goods)).isChecked());
		assertEquals("合计：5.00 元", app.text("total"));

		// with the first store out of sight, untick all and check out the second one
		scrollTo(2);
		// The first check_all ticks every line and the second unticks them all, leaving one S002
		// row to tick while S001 is off screen.
		app.click("check_all");
		app.click("check_all");
		tap(goods("实验中学店", 0), R.id.check_goods);
		app.click("去结算");
		app.waitFor(ConfirmOrdersNewActivity.class);
		// The confirm screen must name the second store, not the one at the top of the list.
		app.waitFor(() -> app.text("pd_store").equals("实验中学店"));
		GoodsTest.leave(app);

		// edit mode ends when the tab comes back from another screen
		app.waitFor(MainActivity.class);
		app.waitFor(() -> app.shows("实验中学店"));
		app.click("编辑");
		app.click("晨光中性笔");
		app.waitFor(GoodsDetailActivity.class);
		GoodsTest.leave(app);
		app.waitFor(MainActivity.class);
		app.run(300);
		// After returning from the detail screen the title button reads edit again and the bottom
		// button reads checkout, so edit mode has ended.
		assertEquals("编辑", app.text("common_title_right"));
		assertEquals("去结算", app.text("go_confirm"));
	}

	@Test
	@Config(qualifiers = "w400dp-h400dp")
	public void cartScreenKeepsSingleTicksOnScrollAndLeavesEditModeOnReturn() {
		userWithCart();
		addLine("C201", "S002", 1);
		addLine("C601", "S002", 1);
		// The cart reached from a goods detail screen is SecondCartActivity, which must keep the
		// same tick and edit-mode rules.
		GoodsTest.detail(app, 1);
		app.click("购物车");
		app.waitFor(SecondCartActivity.class);
		app.waitFor(() -> app.shows("阳光小学店"));
		tap(goods("阳光小学店", 0), R.id.check_goods);
		scrollTo(2);
		scrollTo(0);
		assertTrue(((CheckBox) goods("阳光小学店", 0).findViewById(R.id.check_goods)).isChecked());
		// Only C101 x2 at S001 is ticked: 2 × 2.50 = 5.00.
		assertEquals("总额：5.00 元", app.text("amount"));

		app.click("编辑");
		app.click("晨光中性笔");
		app.waitFor(GoodsDetailActivity.class);
		GoodsTest.leave(app);
		app.waitFor(SecondCartActivity.class);
		app.run(300);
		assertEquals("编辑", app.text("common_title_right"));
		assertEquals("去结算", app.text("go_confirm"));
	}

	@Test
	public void cartChecksOutOneStoreConfirmsTheOrderAndPaysByBalance() {
		userWithCart();
		GoodsTest.detail(app, 1);
		app.click("购物车");
		app.waitFor(SecondCartActivity.class);
		app.waitFor(() -> app.shows("实验中学店"));
		app.click("去结算");
		assertTrue(app.shows("请选择商品"));
		app.click("确定");
		storeCheck("阳光小学店");
		assertEquals("总额：9.00 元", app.text("amount"));
		app.click("去结算");
		app.waitFor(ConfirmOrdersNewActivity.class);
		// Waiting for the store address means the store's details have loaded before the user's
		// name and phone are checked.
		app.waitFor(() -> app.text("store_address").equals("门店地址：滨江路1号"));
		assertEquals(user.get("phone").getAsString(), app.text("phone"));
		assertEquals(user.get("username").getAsString(), app.text("name"));
		assertEquals("阳光小学店", app.text("pd_store"));
		assertTrue(app.shows("晨光中性笔") && app.shows("得力笔记本"));
		assertEquals("实付款 9.00 元", app.text("total"));
		((View) app.find("name").getParent().getParent()).performClick();
		// The address list is opened with extra 1; the default 0 would show that the extra is
		// missing.
		assertEquals(1, app.waitFor(AddressListActivity.class).getIntent().getIntExtra("AddressListActivity", 0));
		GoodsTest.leave(app);
		app.waitFor(ConfirmOrdersNewActivity.class);

		// the address picked in the list shows its person and phone
		JsonObject address = new JsonObject();
		// Prefixing the user's id gives each test's user its own address id.
		address.addProperty("id", "a" + user.get("id").getAsString());
		address.add("userId", user.get("id"));
		address.addProperty("person", "李四");
		address.addProperty("phone", "13911112222");
		address.addProperty("consigneeAddress", "浙江省杭州市^文三路1号");
		address.addProperty("defaultAddress", 1);
		store.array("addresses").add(address);
		((View) app.find("name").getParent().getParent()).performClick();
		app.waitFor(AddressListActivity.class);
		app.waitFor(() -> app.shows("李四"));
		// The first row is the address added just above, and picking it returns to the confirm
		// screen.
		app.clickItem("address_listView", 0);
		app.waitFor(ConfirmOrdersNewActivity.class);
		assertEquals("李四", app.text("name"));
		assertEquals("13911112222", app.text("phone"));

		// a submit that the server refuses, then another: the loading dialog shows again
		String path = "Dorrorio/order/addOrder.do";
		// Keeps the normal handler so it can be put back in the finally block even if an assertion
		// fails.
		StubServer.Handler old = AppDriver.server().handler(path);
		CountDownLatch answer = new CountDownLatch(1);
		try {
			// A reply with code 2 and a message is shown as an error dialog and creates no order.
			AppDriver.server().handle(path, req -> Reply.of(2, "库存不足", null));
			app.click("提交订单");
			app.waitFor(() -> app.shows("库存不足"));
			app.click("确定");
			// This handler blocks for up to 10 seconds on the latch, so the loading dialog is
			// still up when the assertion runs.
			AppDriver.server().handle(path, req -> {
				answer.await(10, TimeUnit.SECONDS);
				return old.handle(req);
			});
			app.click("提交订单");
			assertTrue(app.shows(RuntimeEnvironment.getApplication().getString(R.string.loading)));
		} finally {
			// Releasing the latch lets the blocked request go on to the normal handler, which
			// creates the order and opens Pay.
			answer.countDown();
			AppDriver.server().handle(path, old);
		}
		app.waitFor(Pay.class);
		assertEquals("9.00元", app.text("money"));
		JsonObject order = lastOrder();
		assertEquals(user.get("id"), order.get("userId"));
		assertEquals(1, order.get("states").getAsInt());
		assertEquals(new BigDecimal("9.00"), order.get("amount").getAsBigDecimal());
		// Submitting removes only the ordered S001 lines; the S002 line stays in the cart.
		assertTrue(line("C101", "S001") == null && line("C601", "S001") == null && line("C101", "S002") != null);

		payWith("余额支付", "654321");
		app.waitFor(() -> "密码错误".equals(app.latestToast()));
		// A balance of 5 is below the 9.00 due, so payment fails and the order stays at state 1.
		user.addProperty("money", 5);
		payWith("余额支付", AppDriver.PASSWORD);
		app.waitFor(() -> "余额不足".equals(app.latestToast()));
		assertEquals(1, order.get("states").getAsInt());
		user.addProperty("money", 100);
		payWith("余额支付", AppDriver.PASSWORD);
		app.waitFor(() -> "支付成功".equals(app.latestToast()));
		app.waitFor(() -> !(app.current() instanceof Pay));
		assertEquals(2, order.get("states").getAsInt());
		// A successful payment sets the order to state 2 and takes the amount off the balance: 100
		// − 9.00 = 91.00.
		assertEquals(new BigDecimal("91.00"), user.get("money").getAsBigDecimal());
	}

	@Test
	public void buyNowPaysPriceTimesAmountAndAChannelPaymentStaysUnpaid() {
		String phone = AppDriver.newUser();
		app.login(phone, AppDriver.PASSWORD);
		GoodsTest.detail(app, 1);
		app.click("goods_style");
		app.waitFor(SelectStyle.class);
		app.click("红色");
		app.type("goods_number", "3");
		app.click("positive");
		app.waitFor(GoodsDetailActivity.class);
		// The red style has price 2.60, so three of them cost 3 × 2.60 = 7.80 on the confirm and
		// Pay screens.
		app.waitFor(() -> app.text("goods_money").equals("2.60 元"));
		app.click("立即购买");
		app.waitFor(ConfirmOrdersNewActivity.class);
		assertEquals("实付款 7.80 元", app.text("total"));
		app.click("提交订单");
		app.waitFor(Pay.class);
		assertEquals("7.80元", app.text("money"));
		JsonObject order = lastOrder();
		// The red style is ordered as commodity C102, not the C101 the detail page opened with.
		assertEquals("C102", order.getAsJsonArray("goods").get(0).getAsJsonObject().get("commodityNo").getAsString());
		payWith("支付宝", null);
		app.waitFor(() -> "支付失败".equals(app.latestToast()));
		assertTrue(app.current() instanceof Pay);
		// A failed channel payment leaves the Pay screen open and the order unpaid at state 1.
		assertEquals(1, order.get("states").getAsInt());
	}

	@Test
	public void olderConfirmOrderOpensWithItsGoodsAndSum() {
		ArrayList<OrderInfo> infos = new ArrayList<>();
		for (String[] g : new String[][] { { "晨光中性笔", "2.50", "2" }, { "得力笔记本", "4.00", "1" } }) {
			OrderInfo info = new OrderInfo();
			info.setMonicker(g[0]);
			info.setStoreNo("S001");
			info.setStoreName("阳光小学店");
			info.setPrice(new BigDecimal(g[1]));
			info.setAmont(Integer.parseInt(g[2]));
			info.setTotalPrice(new BigDecimal(g[1]).multiply(new BigDecimal(g[2])));
			info.setPicture("");
			info.setCommodityConstant(new ArrayList<>());
			infos.add(info);
		}
		// The list goes in as a serializable extra under "orderinfo"; the sum is 2 × 2.50 + 1 ×
		// 4.00 = 9.00.
		app.start(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrdersActivity.class).putExtra("orderinfo", infos));
		app.run(200);
		assertEquals("9.00 元", app.text("total_money"));
		assertTrue(app.shows("晨光中性笔") && app.shows("得力笔记本"));
	}

	@Test
	public void olderCartTabEmptiesItsListWhenTheServerSendsNoGoods() {
		JsonArray carts = new JsonArray();
		JsonObject cart = new JsonObject();
		cart.addProperty("trolleyId", 1);
		cart.addProperty("amont", 2);
		cart.addProperty("totalPrice", 5);
		carts.add(cart);
		String path = "Dorrorio/commodity/findAlltrolley.do";
		StubServer.Handler old = AppDriver.server().handler(path);
		// The reply holds only an id, an amount and a total, and its row shows the amount as x2.
		AppDriver.server().handle(path, req -> Reply.ok(carts));
		try {
			MainActivity main = app.start(MainActivity.class);
			// commitNow attaches the fragment at once, before the wait starts.
			main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new ShoppingCarFragment()).commitNow();
			app.waitFor(() -> app.shows("x2"));
			// The handler keeps a reference to this array, so emptying it makes the next reload
			// return no goods.
			carts.remove(0);
			GoodsTest.detail(app, 1);
			GoodsTest.leave(app);
			app.waitFor(() -> app.shows("car_null_hint"));
			// The extra run lets any late redraw happen before checking that the old row is gone.
			app.run(200);
			assertTrue(!app.shows("x2"));
		} finally {
			AppDriver.server().handle(path, old);
		}
	}

	@Test
	public void evaluationScreensHighlightTheTabAndTakeUpToThreePhotos() throws Exception {
		app.start(GoodsEvaluateActivity.class);
		ViewGroup tabs = (ViewGroup) app.find("gv_button_box");
		// The first tab starts selected; clicking the third moves the selection and turns its text
		// to rgb(69, 103, 154).
		assertTrue(tabs.getChildAt(0).isSelected());
		tabs.getChildAt(2).performClick();
		assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());
		assertEquals(Color.rgb(69, 103, 154), ((TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(0)).getCurrentTextColor());

		app.start(EvaluationRating.class);
		// Each click opens the picker and photo answers it, adding one picture, so three runs fill
		// the layout.
		for (int i = 0; i < 3; i++) {
			app.click("photo_btn");
			app.photo(new java.io.File("/sdcard/photo" + i + ".jpg"));
		}
		assertEquals(3, ((LinearLayout) app.find("pic_evaluation_l")).getChildCount());
		// A fourth click is refused with a toast, and no picker is answered.
		app.click("photo_btn");
		assertEquals("至多选择三张图片", app.latestToast());
	}
}
