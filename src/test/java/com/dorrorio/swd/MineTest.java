/*
 * Robolectric tests drive the Mine tab, the two order lists, order detail, logistics and browsing
 * history against the stub server. Each test seeds the server's store with static helpers: order
 * for orders, logistics for logistics lines, and add for raw records. It then logs in through
 * AppDriver, starts a screen and waits on visible text, row counts, toasts or started activities.
 * The helpers rows, list and loading read list adapters and the latest dialog, so waits can tell a
 * finished page load from a stale one.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.swd.activity.AboutUsActivity;
import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.activity.PuresActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.activity.goods.Pay;
import com.dorrorio.swd.activity.home.AttentionActivity;
import com.dorrorio.swd.activity.mine.BrowsingHistory;
import com.dorrorio.swd.activity.mine.LogisticsDetail;
import com.dorrorio.swd.activity.mine.MyOrders;
import com.dorrorio.swd.activity.mine.MyOrdersNew;
import com.dorrorio.swd.activity.mine.OrderDetail;
import com.dorrorio.swd.activity.mine.SchoolActivity;
import com.dorrorio.swd.activity.mywallet.CardRecharge;
import com.dorrorio.swd.activity.mywallet.MyWalletActivity;
import com.dorrorio.swd.activity.mywallet.WoCoinsActivity;
import com.dorrorio.swd.activity.userinfo.UserInfoMainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Incremented before use by order, so each order seeded here gets its own id and a distinct
	 * six-digit number suffix.
	 */
	private static int orders;

	@Test
	public void mineTabShowsTheUserAndOpensEachItem() throws Exception {
		String phone = AppDriver.newUser();
		JsonObject user = AppDriver.server().account().findUser(phone);
		// 12.5 is expected back as "12.50", so the tab formats money to two decimals.
		user.addProperty("money", 12.5);
		user.addProperty("integralNum", 30);
		// The portrait points at a file the stub server serves, so the tab can download it and
		// replace the default icon.
		AppDriver.server().store().putFile("mine_head.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/app_icon.png")));
		user.addProperty("portrait", AppDriver.server().baseUrl() + "files/mine_head.png");
		// Four orders: one unpaid (1), two to receive (2) and one done (3), which the badge checks
		// below expect as 1 and 2.
		order(phone, 1);
		order(phone, 2);
		order(phone, 2);
		order(phone, 3);
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		mine(app);
		// The account loads asynchronously, so the money text is the signal that the other fields
		// below are filled.
		app.waitFor(() -> app.text("account_money").equals("12.50"));
		assertEquals(phone, app.text("username"));
		assertEquals("30", app.text("wo_coin"));
		assertEquals("1", app.text("obligation_number"));
		assertEquals("2", app.text("not_receive_number"));
		// portrait turns -1 once a downloaded picture replaces the default resource.
		app.waitFor(() -> portrait(app) != R.mipmap.default_user_icon);
		// Each item is paired with the screen it must open. None of these sets order_position, so
		// getIntExtra returns its -1 default.
		Object[][] items = { { "userinfo", UserInfoMainActivity.class }, { "concerned_goods", AttentionActivity.class },
				{ "goods_browsing_history", BrowsingHistory.class }, { "my_orders", MyOrdersNew.class },
				{ "my_wallet", MyWalletActivity.class }, { "money_ll", MyWalletActivity.class }, { "coin_ll", WoCoinsActivity.class },
				{ "one_card", CardRecharge.class }, { "share", PuresActivity.class }, { "about_us", AboutUsActivity.class } };
		for (Object[] item : items) {
			assertEquals(-1, open(app, (String) item[0], (Class<? extends Activity>) item[1]).getIntExtra("order_position", -1));
		}
		// The three badge rows open MyOrdersNew on the tab matching order states 1, 2 and 3.
		assertEquals(1, open(app, "obligation", MyOrdersNew.class).getIntExtra("order_position", -1));
		assertEquals(2, open(app, "not_receive", MyOrdersNew.class).getIntExtra("order_position", -1));
		assertEquals(3, open(app, "not_evaluate", MyOrdersNew.class).getIntExtra("order_position", -1));
	}

	@Test
	public void loggedOutMineTabShowsZerosAndItsItemsAskToLogIn() throws Exception {
		// An empty key makes the tab start logged out, as the assertions below expect.
		MyApplication.swdKey = "";
		String phone = AppDriver.newUser();
		order(phone, 1);
		AppDriver app = new AppDriver();
		mine(app);
		// Nothing visible changes when logged out, so the run just lets pending loads settle for
		// 500 ms.
		app.run(500);
		assertEquals("请登录", app.text("username"));
		assertEquals("0.0", app.text("account_money"));
		assertEquals("0", app.text("wo_coin"));
		// The badge stays hidden while logged out, even though an unpaid order exists.
		assertFalse(app.shows("obligation_number"));
		assertEquals(R.mipmap.default_user_icon, portrait(app));
		for (String item : new String[] { "userinfo", "obligation", "my_wallet", "goods_browsing_history", "share" }) {
			open(app, item, LoginActivity.class);
		}
		// Logging in from an item's login screen returns to MainActivity, which must then reload
		// the name and the badges.
		app.click("obligation");
		app.waitFor(LoginActivity.class);
		app.type("phone_number", phone);
		app.type("password", AppDriver.PASSWORD);
		app.click("login");
		app.waitFor(MainActivity.class);
		app.waitFor(() -> app.shows("obligation_number") && app.text("username").equals(phone));
		assertEquals("1", app.text("obligation_number"));
	}

	@Test
	public void ordersTabsPickTheirStateAndRowsOpenPayLogisticsAndDetail() throws Exception {
		String phone = AppDriver.newUser();
		String unpaid = order(phone, 1).get("orderno").getAsString();
		String toReceive = order(phone, 2).get("orderno").getAsString();
		order(phone, 3);
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		// Position 2 opens the to-receive tab, so only the state-2 order is listed.
		app.start(new Intent(RuntimeEnvironment.getApplication(), MyOrdersNew.class).putExtra("order_position", 2));
		app.waitFor(() -> rows(app, "lv_orders") == 1 && app.shows("待收货") && app.shows("确认收货"));
		// Status text expected per tab index. Tab 0 lists every state, so it has no single status
		// to check.
		String[] status = { null, "等待买家付款", "待收货", "交易成功" };
		// The loop ends on the unpaid tab, so the 付款 button is on screen for the next step.
		for (int tab : new int[] { 0, 3, 1 }) {
			((ViewGroup) app.find("ly_button")).getChildAt(tab).performClick();
			int n = tab == 0 ? 3 : 1;
			// Going from tab 3 to tab 1 leaves the count at 1 both times, so the closed loading
			// dialog is what proves the new tab's page arrived.
			app.waitFor(() -> !loading() && rows(app, "lv_orders") == n);
			if (status[tab] != null) {
				assertEquals(status[tab], app.text("order_status"));
			}
		}
		app.click("付款");
		Pay pay = app.waitFor(Pay.class);
		// Pay receives a string array whose index 1 holds the order number.
		assertEquals(unpaid, pay.getIntent().getStringArrayExtra("order")[1]);
		// The seeded amount of 5 is shown with two decimals and 元.
		assertEquals("5.00元", app.text("money"));
		app.back();
		app.waitFor(MyOrdersNew.class);
		((ViewGroup) app.find("ly_button")).getChildAt(2).performClick();
		app.waitFor(() -> !loading() && app.shows("查看物流"));
		app.click("查看物流");
		app.waitFor(LogisticsDetail.class);
		assertEquals(toReceive, app.text("order_number"));
		app.back();
		app.waitFor(MyOrdersNew.class);
		// Row 0 of this tab is the only to-receive order.
		app.clickItem("lv_orders", 0);
		assertEquals(toReceive, app.waitFor(OrderDetail.class).getIntent().getStringExtra("order_id"));
	}

	@Test
	public void orderDetailShowsStoreCodeAndGoodsAndOpensTheGoods() throws Exception {
		String phone = AppDriver.newUser();
		JsonObject order = order(phone, 2);
		logistics(order, 2, "李四");
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		// An unknown order number must end in a toast rather than a filled screen.
		app.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("order_id", "nosuchorder"));
		app.waitFor(() -> "订单不存在".equals(app.latestToast()));
		app.back();
		String no = order.get("orderno").getAsString();
		app.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("order_id", no));
		app.waitFor(() -> app.text("order_number").equals(no));
		assertEquals("您的订单已拣货，等待打包", app.text("logistics_status"));
		// The line joins the order's store address and store name in that order.
		assertEquals("门店地址：滨江路1号阳光小学店", app.text("store_address"));
		assertEquals("2026-12-18 10:00:00", app.text("create_time"));
		// The validate code is the consumeno set by order: "X" followed by the order number.
		assertEquals("X" + no, app.text("validate_code"));
		assertNotNull(((ImageView) app.find("qr_validate_data")).getDrawable());
		assertTrue(app.shows("彩色铅笔") && app.shows("x2"));
		app.clickItem("order_detail", 0);
		Intent detail = app.waitFor(GoodsDetailActivity.class).getIntent();
		// goods_id comes from the goods' genusId of "7".
		assertEquals(7, detail.getIntExtra("goods_id", -1));
		assertEquals(1534, detail.getIntExtra("path", -1));
	}

	@Test
	public void logisticsShowTheOrdersStatesLatestFirst() throws Exception {
		String phone = AppDriver.newUser();
		JsonObject unpaid = order(phone, 1);
		JsonObject order = order(phone, 2);
		// With two seeded lines, three rows are expected: the latest state first and a system line
		// last.
		logistics(order, 2, "李四");
		logistics(order, 3, "王五");
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		app.start(new Intent(RuntimeEnvironment.getApplication(), LogisticsDetail.class)
				.putExtra("orderno", unpaid.get("orderno").getAsString()).putExtra("storeName", "阳光小学店"));
		app.waitFor(() -> "订单还未付款".equals(app.latestToast()));
		app.back();
		app.start(new Intent(RuntimeEnvironment.getApplication(), LogisticsDetail.class)
				.putExtra("orderno", order.get("orderno").getAsString()).putExtra("storeName", "阳光小学店"));
		app.waitFor(() -> rows(app, "logistics_listview") == 3);
		ListView list = (ListView) app.find("logistics_listview");
		String[] texts = { "您的订单已经完成打包！【操作员：王五】", "您的订单已经完成拣货！【操作员：李四】", "您的订单开始处理【系统】" };
		for (int i = 0; i < 3; i++) {
			// getView with a null convertView builds a fresh row for each position, so rows that
			// are not laid out can be read too.
			assertEquals(texts[i], ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.logistics_status)).getText().toString());
		}
	}

	@Test
	public void browsingHistoryPagesAndOpensTheGoods() throws Exception {
		String phone = AppDriver.newUser();
		String id = AppDriver.server().account().findUser(phone).get("id").getAsString();
		// Twelve records with rising browse minutes, so 商品12 is newest. The first page holds 10
		// and a pull-up loads the other 2.
		for (int i = 1; i <= 12; i++) {
			add("browses", "{userId:'" + id + "',genusId:'" + i + "',genusname:'商品" + i + "',genusurl:'',storeNo:'S002',storename:'实验中学店',origin:'本地',browsetime:'2026-12-18 10:" + (10 + i) + ":00'}");
		}
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		app.start(BrowsingHistory.class);
		app.waitFor(() -> rows(app, "browse_history") == 10);
		assertEquals("商品12", app.text("goods_name"));
		app.pullUp("browse_history");
		app.waitFor(() -> rows(app, "browse_history") == 12);
		// Row 11 is the oldest record, 商品1, whose genusId 1 and store S002 must reach the detail
		// screen.
		app.clickItem("browse_history", 11);
		Intent detail = app.waitFor(GoodsDetailActivity.class).getIntent();
		assertEquals(1, detail.getIntExtra("goods_id", -1));
		assertEquals("S002", detail.getStringExtra("storeNo"));
	}

	@Test
	public void ordersComeInPagesOfTen() throws Exception {
		String phone = AppDriver.newUser();
		// With 12 done orders, the pages come in as 10 and then 12. A third pull-up must add
		// nothing, so there is nothing to wait for and the test runs 1500 ms instead.
		for (int i = 0; i < 12; i++) {
			order(phone, 3);
		}
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		app.start(MyOrdersNew.class);
		app.waitFor(() -> rows(app, "lv_orders") == 10);
		app.pullUp("lv_orders");
		app.waitFor(() -> rows(app, "lv_orders") == 12);
		app.pullUp("lv_orders");
		app.run(1500);
		assertEquals(12, rows(app, "lv_orders"));
	}

	@Test
	public void olderOrderListConfirmsReceiptOnlyOfOrdersToReceive() throws Exception {
		String phone = AppDriver.newUser();
		JsonObject first = order(phone, 2);
		JsonObject second = order(phone, 2);
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		app.start(MyOrders.class);
		app.waitFor(() -> rows(app, "lv_orders") == 2 && app.shows("确认收货"));
		app.click("查看物流");
		app.waitFor(OrderDetail.class);
		// order_number begins with the fixed prefix that order puts on every number.
		app.waitFor(() -> app.text("order_number").startsWith("2026"));
		app.back();
		app.waitFor(MyOrders.class);
		// The list is newest first, so row 0 holds second. Marking it done on the server makes its
		// confirmation fail while the list still shows it.
		second.addProperty("states", 3);
		app.click("确认收货");
		app.click("确定");
		app.waitFor(() -> "该订单不能确认收货".equals(app.latestToast()));
		assertEquals(2, rows(app, "lv_orders"));
		ListView list = (ListView) app.find("lv_orders");
		// Row 1's button confirms first, which is still to receive on the server.
		list.getChildAt(1).findViewById(R.id.order_id2).performClick();
		app.run(100);
		app.click("确定");
		app.waitFor(() -> "确认成功".equals(app.latestToast()));
		assertEquals(1, rows(app, "lv_orders"));
		assertEquals(3, first.get("states").getAsInt());
		((ViewGroup) app.find("ly_button")).getChildAt(3).performClick();
		app.waitFor(() -> rows(app, "lv_orders") == 2 && app.shows("已完成"));
		// A received order's logistics end in a pick-up line.
		app.start(new Intent(RuntimeEnvironment.getApplication(), LogisticsDetail.class).putExtra("orderno", first.get("orderno").getAsString()));
		app.waitFor(() -> app.shows("您的订单已经领取！"));
	}

	@Test
	public void recycledOrderRowsActOnTheirOwnOrder() throws Exception {
		String phone = AppDriver.newUser();
		String[] newestFirst = new String[6];
		// Orders are created with i going from 5 down to 0, so newestFirst[0] is the newest,
		// unpaid order at the top, and the five below it are to receive.
		for (int i = 5; i >= 0; i--) {
			newestFirst[i] = order(phone, i == 0 ? 1 : 2).get("orderno").getAsString();
		}
		AppDriver app = new AppDriver();
		app.login(phone, AppDriver.PASSWORD);
		app.start(MyOrdersNew.class);
		app.waitFor(() -> !loading() && rows(app, "lv_orders") == 6 && app.shows("付款"));
		// scrolled on, the list binds orders to receive into the row that showed the unpaid order;
		// a finger on 确认收货 reaches the button's listener, or else the row's, which opens that order
		ListView list = list(app, "lv_orders");
		// Scrolling makes the list reuse row views for other positions.
		list.scrollListBy(600);
		app.run(500);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView button = (TextView) row.findViewById(R.id.order_id2);
			if (button != null && button.getText().toString().equals("确认收货")) {
				// The first visible position counts the pull-to-refresh header, hence position - 1
				// when indexing newestFirst.
				int position = list.getFirstVisiblePosition() + i;
				// performClick returns false when the button has no listener; the fallback then
				// clicks the row as the list would.
				if (!button.performClick()) {
					list.performItemClick(row, position, position);
				}
				// Each matching row must have started OrderDetail for its own order, not the one
				// its recycled view first showed.
				Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(OrderDetail.class.getName(), started.getComponent().getClassName());
				assertEquals(newestFirst[position - 1], started.getStringExtra("order_id"));
			}
		}
	}

	@Test
	public void olderOrderListFillsARecycledRowForAnOrderWithoutPictures() throws Exception {
		String phone = AppDriver.newUser();
		JsonObject unpaid = order(phone, 1);
		JsonObject toReceive = order(phone, 2);
		String path = "Dorrorio/order/findOrder.do";
		StubServer.Handler old = AppDriver.server().handler(path);
		// the goods of the order to receive come without pictures
		AppDriver.server().handle(path, req -> Reply.ok(JsonParser.parseString("[" + ("2".equals(req.param("states"))
				? line(toReceive, "[]") : line(unpaid, "['']")) + "]")));
		try {
			AppDriver app = new AppDriver();
			app.login(phone, AppDriver.PASSWORD);
			// The list starts on the unpaid tab so a row is first bound with a picture, and the
			// to-receive tab then rebinds it without one.
			app.start(new Intent(RuntimeEnvironment.getApplication(), MyOrders.class).putExtra("order_position", 1));
			app.waitFor(() -> rows(app, "lv_orders") == 1 && app.shows("付款"));
			((ViewGroup) app.find("ly_button")).getChildAt(2).performClick();
			app.waitFor(() -> app.shows("确认收货"));
			assertEquals("待收货", app.text("order_status"));
			app.click("确认收货");
			app.click("确定");
			app.waitFor(() -> "确认成功".equals(app.latestToast()));
			// Only the order to receive changes state; the unpaid one stays at 1.
			assertEquals(3, toReceive.get("states").getAsInt());
			assertEquals(1, unpaid.get("states").getAsInt());
		} finally {
			// Restores the original handler even if the test fails, so later tests get normal
			// replies.
			AppDriver.server().handle(path, old);
		}
	}

	@Test
	public void shareAndSchoolScreensOpen() throws Exception {
		AppDriver app = new AppDriver();
		app.start(PuresActivity.class);
		assertEquals("分享", app.text("common_title_content"));
		assertTrue(app.shows("邀请好友一起来使用吧！"));
		app.start(SchoolActivity.class);
		assertEquals("我的校园", app.text("common_title_content"));
		// Back from SchoolActivity must land on PuresActivity, which is still under it.
		app.click("common_title_left_back");
		app.waitFor(PuresActivity.class);
	}

	/** An order of the user in the goods area's shape (GoodsApi), put into the server; one goods 彩色铅笔 x2 at 2.5. */
	private static JsonObject order(String phone, int states) {
		// The counter is bumped first, so the first number ends in 000001 and orderId matches the
		// same count.
		String no = String.format("20261218%06d", ++orders);
		String user = AppDriver.server().account().findUser(phone).get("id").getAsString();
		return add("orders", "{orderId:" + orders + ",orderno:'" + no + "',userId:'" + user + "',storeNo:'S001',storeName:'阳光小学店',"
				+ "storeaddress:'滨江路1号',states:" + states + ",payment:0,invoiceType:0,deliveryType:0,consumeno:'X" + no + "',"
				+ "createtime:'2026-12-18 10:00:00',amount:5,logisticState:0,goods:[{commodityNo:'C7',genusId:'7',genusname:'彩色铅笔',"
				+ "commodityName:'彩色铅笔',pictureurl:'',commodityprice:2.5,amont:2,totalPrice:5,"
				+ "constantPos:[{id:1,constantName:'颜色',constantValue:'红色'}],commoditystyle:'颜色:红色 '}]}");
	}

	/** The older order list's line (bean.ResultOrder) of an order, its goods with the given pictures. */
	private static String line(JsonObject order, String pictures) {
		// states is read from the live record, so a state changed on the server shows up in the
		// line.
		return "{orderno:'" + order.get("orderno").getAsString() + "',states:" + order.get("states") + ",amont:2,totalPrice:5,"
				+ "backCommodityVo:{price:2.5,pictures:" + pictures + ",commodityInfoPo:{genusId:'7',commodityName:'彩色铅笔'}}}";
	}

	/**
	 * The hour is "1" followed by the state, so a higher single-digit state gets a later time.
	 */
	private static void logistics(JsonObject order, int state, String employee) {
		add("logistics", "{orderno:'" + order.get("orderno").getAsString() + "',state:" + state + ",empname:'" + employee
				+ "',phone:'13900000000',createtime:'2026-12-18 1" + state + ":00:00'}");
	}

	/**
	 * The returned object is the one held in the store, and tests edit it to change the seeded
	 * record.
	 */
	private static JsonObject add(String key, String json) {
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		Store store = AppDriver.server().store();
		// Holds the store's monitor while appending, excluding any other code that also
		// synchronizes on the store.
		synchronized (store) {
			store.array(key).add(o);
		}
		return o;
	}

	/** Starts the app's main screen on the Mine tab. */
	private static void mine(AppDriver app) {
		// commit writes synchronously, so the chosen store is saved before MainActivity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
				.putString("storeNo", "S001").putString("storeName", "阳光小学店").commit();
		app.start(MainActivity.class);
		app.click("tab_mine");
	}

	/** Taps an item of the Mine tab, waits for the screen it opens and goes back; returns the intent. */
	private static Intent open(AppDriver app, String item, Class<? extends Activity> screen) {
		app.click(item);
		Intent intent = app.waitFor(screen).getIntent();
		// Waits for the screen's loading dialog to close before going back, so its load does not
		// carry over to the next item.
		app.waitFor(() -> !loading());
		app.back();
		app.waitFor(MainActivity.class);
		return intent;
	}

	/** The resource the portrait shows, or -1 for a downloaded picture. */
	private static int portrait(AppDriver app) {
		return shadowOf(((ImageView) app.find("user_head_icon")).getDrawable()).getCreatedFromResId();
	}

	private static boolean loading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no dialog yet shown, nothing counts as loading.
		return dialog != null && dialog.isShowing();
	}

	private static ListView list(AppDriver app, String id) {
		View view = app.find(id);
		// A PullToRefreshListView wraps its ListView; plain lists are cast directly.
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** The rows of a list, without the pull-to-refresh header. */
	private static int rows(AppDriver app, String id) {
		ListView list = list(app, id);
		// With a header the adapter is wrapped, and the wrapped adapter's count leaves the header
		// out.
		if (list.getAdapter() instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
		}
		// A list without an adapter yet counts as empty.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}
}
