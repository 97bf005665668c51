/*
 * Robolectric tests of the wallet screens, each run against server data set up for a fresh
 * account. login makes that account with a given balance, signs in through the app and keeps the
 * AppDriver in the app field that every other helper uses. add puts seeded rows straight into the
 * server's store arrays, and smsCode reads the code the server just sent, so forms can be filled
 * in without a phone. clickAndWaitToast clears earlier toasts before clicking, so only a toast the
 * click itself causes can end the wait. Results are checked on screen, through records for the
 * record list, and in the server's user objects and store.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrorio.swd.activity.mywallet.AddBankCardActivity;
import com.dorrorio.swd.activity.mywallet.AllRecord;
import com.dorrorio.swd.activity.mywallet.CardRecharge;
import com.dorrorio.swd.activity.mywallet.CardReplacement;
import com.dorrorio.swd.activity.mywallet.CardReplacementRecord;
import com.dorrorio.swd.activity.mywallet.CouponsActivity;
import com.dorrorio.swd.activity.mywallet.MyBankCardActivity;
import com.dorrorio.swd.activity.mywallet.MyWalletActivity;
import com.dorrorio.swd.activity.mywallet.RechargeActivity;
import com.dorrorio.swd.activity.mywallet.TransferAccounts;
import com.dorrorio.swd.activity.mywallet.WoCoinsActivity;
import com.dorrorio.swd.bean.Record;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Set by login, which each test calls first.
	 */
	private AppDriver app;

	/** A new account with that balance, logged in through the app. */
	private JsonObject login(String money) throws Exception {
		JsonObject user = AppDriver.server().account().findUser(AppDriver.newUser());
		user.addProperty("money", new BigDecimal(money));
		app = new AppDriver();
		app.login(user.get("phone").getAsString(), AppDriver.PASSWORD);
		return user;
	}

	private static String money(JsonObject user) {
		// setScale(2) without a rounding mode only adds zeros, e.g. 70 gives "70.00"; a value with
		// more than two decimals would throw.
		return user.get("money").getAsBigDecimal().setScale(2).toString();
	}

	/** Asks for the SMS code of the type on the open screen; returns the code the server sent. */
	private String smsCode(JsonObject user, int type) {
		// Codes are kept per phone and type, and a right code is removed once used, so this is the
		// code for the next submit.
		app.click("get_validate_code");
		app.waitFor(() -> "验证码已发送".equals(app.latestToast()));
		return AppDriver.server().account().lastCode(user.get("phone").getAsString(), type);
	}

	private void clickAndWaitToast(String idOrText, String toast) {
		// Without the reset, an earlier toast with the same text would end the wait at once.
		ShadowToast.reset();
		app.click(idOrText);
		app.waitFor(() -> toast.equals(app.latestToast()));
	}

	private static JsonObject add(String key, JsonObject user, Object... fields) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", user.get("id").getAsString());
		// Fields come as name, value pairs; each value goes through String.valueOf and is parsed
		// as JSON, so text values must carry their own quotes, e.g. "\"开户\"", while 20 stays a
		// number.
		for (int i = 0; i < fields.length; i += 2) {
			o.add((String) fields[i], com.google.gson.JsonParser.parseString(String.valueOf(fields[i + 1])));
		}
		AppDriver.server().store().array(key).add(o);
		return o;
	}

	private List<Record> records() {
		ListAdapter adapter = ((PullToRefreshListView) app.find("record_lv")).getRefreshableView().getAdapter();
		// The pull-to-refresh list wraps its adapter when it has header or footer views;
		// unwrapping leaves only the Record items.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<Record> list = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add((Record) adapter.getItem(i));
		}
		return list;
	}

	@Test
	public void walletShowsTheBalanceAndItsMenuOpensEachJob() throws Exception {
		login("88.5");
		app.start(MyWalletActivity.class);
		// The balance of 88.5 is shown with two decimals and a unit.
		app.waitFor(() -> "88.50 元".equals(app.text("balance")));
		// Screens are indexed by grid position; odd positions hold null and are not opened.
		Class<?>[] screens = { RechargeActivity.class, null, TransferAccounts.class, null, CardReplacement.class, null,
				MyBankCardActivity.class, null, WoCoinsActivity.class };
		for (int i : new int[] { 0, 2, 4, 6, 8 }) {
			app.clickItem("wallet_gridview", i);
			Class<?> screen = screens[i];
			// Each even item must open its screen, and back must return to the wallet before the
			// next item is tried.
			app.waitFor(() -> screen.isInstance(app.current()));
			app.back();
			app.waitFor(MyWalletActivity.class);
		}
		for (int i : new int[] { 1, 7 }) {
			// Items 1 and 7 only toast, so each toast is cleared first to tell them apart.
			ShadowToast.reset();
			app.clickItem("wallet_gridview", i);
			assertEquals("敬请期待", app.latestToast());
		}
		app.click("记录");
		app.waitFor(AllRecord.class);
	}

	@Test
	public void rechargeChecksTheCodeAndAnUnpaidChargeLeavesTheBalance() throws Exception {
		JsonObject user = login("20");
		// One finished record is seeded so the list has something to show besides the pending
		// charge.
		add("walletRecords", user, "extractType", 2, "remark", "\"开户\"", "money", 20, "createtime", "\"2026-09-01 08:00:00\"");
		app.start(RechargeActivity.class);
		String code = smsCode(user, 4);
		app.type("money", "50");
		// Appending a digit makes a wrong code; a wrong code does not use up the right one, so
		// code still works afterwards.
		app.type("validate_code", code + "9");
		app.click("next_step");
		app.click("微信支付");
		clickAndWaitToast("确定", "验证码错误");
		app.type("validate_code", code);
		app.click("next_step");
		// With the right code the charge is made, but its payment fails, so the screen stays and
		// the balance is still 20.00.
		clickAndWaitToast("确定", "支付失败");
		assertTrue(app.current() instanceof RechargeActivity);
		assertEquals("20.00", money(user));
		// the charge waits for its payment: kept, but not among the records shown
		app.start(AllRecord.class);
		app.waitFor(() -> records().size() == 1);
		// Extra time shows the list does not grow after its first load.
		app.run(200);
		assertEquals("开户", records().get(0).getRemark());
		assertEquals(1, records().size());
	}

	@Test
	public void transferMovesTheMoneyWithARecordEachAfterTheChecks() throws Exception {
		// The receiving account is made before login so its phone can be typed in.
		JsonObject to = AppDriver.server().account().findUser(AppDriver.newUser());
		JsonObject user = login("100");
		app.start(TransferAccounts.class);
		String code = smsCode(user, 8);
		app.type("to_user", to.get("phone").getAsString());
		app.type("to_name", "李四");
		app.type("money", "30");
		app.type("validate_code", code);
		app.type("password", "654321");
		// Checks come in this order: password, receiver exists, enough money (100.01 against 100),
		// then code.
		clickAndWaitToast("transfer_account", "密码错误");
		app.type("password", AppDriver.PASSWORD);
		app.type("to_user", "13700000000");
		clickAndWaitToast("transfer_account", "收款用户不存在");
		app.type("to_user", to.get("phone").getAsString());
		app.type("money", "100.01");
		clickAndWaitToast("transfer_account", "余额不足");
		app.type("money", "30");
		app.type("validate_code", code + "9");
		clickAndWaitToast("transfer_account", "验证码错误");
		app.type("validate_code", code);
		clickAndWaitToast("transfer_account", "转账成功");
		// After success the transfer screen closes.
		app.waitFor(() -> !(app.current() instanceof TransferAccounts));
		// 100 − 30 = 70 for the sender, and the receiver goes from nothing to 30.
		assertEquals("70.00", money(user));
		assertEquals("30.00", money(to));
		app.start(AllRecord.class);
		app.waitFor(() -> records().size() == 1);
		// The sender's record names the receiver with their phone and carries the negative amount.
		assertEquals("转账给李四（" + to.get("phone").getAsString() + "）", records().get(0).getRemark());
		assertEquals("-30.00", records().get(0).getMoney().toString());
		boolean received = false;
		for (com.google.gson.JsonElement e : AppDriver.server().store().array("walletRecords")) {
			JsonObject r = e.getAsJsonObject();
			// The receiver's record is found in the store by id, and compareTo ignores the
			// amount's scale.
			received |= r.get("userId").equals(to.get("id")) && r.get("money").getAsBigDecimal().compareTo(new BigDecimal(30)) == 0;
		}
		assertTrue(received);
	}

	@Test
	public void campusCardTopUpTakesItFromTheBalance() throws Exception {
		JsonObject user = login("50");
		app.start(CardRecharge.class);
		String code = smsCode(user, 7);
		app.type("card_number", "20260001");
		app.type("money", "80");
		app.type("validate_code", code);
		// 80 is above the 50 balance; 20 goes through, leaving 50 − 20 = 30.
		clickAndWaitToast("确认充值", "余额不足");
		app.type("money", "20");
		clickAndWaitToast("确认充值", "充值成功");
		assertEquals("30.00", money(user));
	}

	@Test
	public void cardReplacementTakesTheAmountForAPayCodeListedWithItsQr() throws Exception {
		JsonObject user = login("250");
		app.start(CardReplacement.class);
		// Checks come in this order: amount chosen, password length, enough money, then password
		// value.
		clickAndWaitToast("确认置换", "请选择金额");
		app.clickItem("money_gridview", 2);
		app.type("edit_password", "12345");
		// A five-digit password fails on its format, reported with the app's string resource.
		clickAndWaitToast("确认置换", app.current().getString(R.string.password_type_err));
		app.type("edit_password", AppDriver.PASSWORD);
		clickAndWaitToast("确认置换", "余额不足");
		// Item 1 is the 200 amount, within the 250 balance, so 250 − 200 = 50 is left.
		app.clickItem("money_gridview", 1);
		app.type("edit_password", "1234567");
		clickAndWaitToast("确认置换", "密码错误");
		app.type("edit_password", AppDriver.PASSWORD);
		clickAndWaitToast("确认置换", "置换成功");
		app.waitFor(CardReplacementRecord.class);
		assertEquals("50.00", money(user));
		JsonObject exchange = AppDriver.server().store().find("exchanges", "userId", user.get("id").getAsString());
		String payCode = exchange.get("payCode").getAsString();
		app.waitFor(() -> app.shows(payCode));
		assertTrue(app.shows("200元"));
		String time = exchange.get("exchangeTime").getAsString();
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Validity is the exchange time plus five minutes in the same format, e.g. 10:00:00
		// becomes 10:05:00.
		assertEquals(df.format(new java.util.Date(df.parse(time).getTime() + 5 * 60 * 1000)), app.text("validity_period"));
		assertNotNull(((ImageView) app.find("qr_image")).getDrawable());
	}

	@Test
	public void bankCardsAreNamedByTheirPrefixAddedWhenLongEnoughAndDeletedAfterConfirming() throws Exception {
		login("0");
		app.start(MyBankCardActivity.class);
		app.click("add_bank_card");
		app.waitFor(AddBankCardActivity.class);
		ShadowToast.reset();
		// An unknown six-digit prefix toasts that the bank isn't supported, yet the card can still
		// be added once a bank name is typed in.
		app.type("card_number", "999999");
		app.waitFor(() -> "暂未与该银行合作".equals(app.latestToast()));
		app.type("bank_name", "城市信用社");
		app.type("card_number", "999999000011112222");
		app.click("add_bank");
		app.waitFor(MyBankCardActivity.class);
		app.waitFor(() -> app.shows("城市信用社"));
		app.click("add_bank_card");
		app.waitFor(AddBankCardActivity.class);
		// Prefix 622848 fills in the bank name on its own.
		app.type("card_number", "622848");
		app.waitFor(() -> "中国农业银行".equals(app.text("bank_name")));
		// Fourteen digits are refused as a card number; nineteen are accepted, and the row shows
		// the last four, 0123.
		app.type("card_number", "62284812345678");
		clickAndWaitToast("add_bank", "请输入正确的银行卡号");
		app.type("card_number", "6228481234567890123");
		app.click("add_bank");
		app.waitFor(MyBankCardActivity.class);
		app.waitFor(() -> app.shows("尾号0123"));
		// Unbinding needs the dialog's confirmation; afterwards only the card ending 2222 is left,
		// both on screen and in the store.
		app.click("解除绑定");
		app.click("确定");
		app.waitFor(() -> !app.shows("中国农业银行"));
		assertTrue(app.shows("尾号2222"));
		// the row that showed the deleted card's bank icon shows no bank's icon now
		assertEquals(R.mipmap.default_img, shadowOf(((ImageView) app.find("bank_icon")).getDrawable()).getCreatedFromResId());
		assertNotNull(AppDriver.server().store().find("bankCards", "number", "999999000011112222"));
		assertEquals(null, AppDriver.server().store().find("bankCards", "number", "6228481234567890123"));
	}

	@Test
	public void coinsShowTheServersCountAndRecords() throws Exception {
		JsonObject user = login("0");
		// The coin count shown comes from the server's integralNum, not from summing the records.
		user.addProperty("integralNum", 35);
		add("coinRecords", user, "createtime", "\"2026-09-01 08:00:00\"", "state", 1, "num", 40);
		add("coinRecords", user, "createtime", "\"2026-09-02 08:00:00\"", "state", 2, "num", 5);
		app.start(WoCoinsActivity.class);
		// State 1 shows as a gain with a plus sign and state 2 as a spending with a minus sign.
		app.waitFor(() -> "35".equals(app.text("coins")) && app.shows("+40"));
		assertTrue(app.shows("-5") && app.shows("支出") && app.shows("获得"));
	}

	@Test
	public void couponsAreListedByTab() throws Exception {
		JsonObject user = login("0");
		// The third coupon has status 1 like the first but a past validity date, and shows only
		// under the expired tab.
		add("coupons", user, "money", "\"8\"", "validitytime", "\"2099-01-01\"", "status", 1);
		add("coupons", user, "money", "\"6\"", "validitytime", "\"2099-01-01\"", "status", 2);
		add("coupons", user, "money", "\"4\"", "validitytime", "\"2020-01-01\"", "status", 1);
		app.start(CouponsActivity.class);
		app.waitFor(() -> app.shows("8"));
		assertFalse(app.shows("6") || app.shows("4"));
		app.click("已使用");
		app.waitFor(() -> app.shows("6") && !app.shows("8"));
		app.click("已过期");
		app.waitFor(() -> app.shows("4") && !app.shows("6"));
	}

	@Test
	public void allRecordPagesAndShowsTheDoneRecordsOnly() throws Exception {
		JsonObject user = login("0");
		// Twelve records, of which only the twelfth has extractType 1, so eleven are listed.
		for (int i = 1; i <= 12; i++) {
			add("walletRecords", user, "extractType", i == 12 ? 1 : 2, "remark", "\"记录" + i + "\"", "money", i,
					"createtime", "\"2026-09-01 08:00:00\"");
		}
		app.start(AllRecord.class);
		// The first page holds nine, starting with 记录11; pulling up loads the last two, ending
		// with 记录1.
		app.waitFor(() -> records().size() == 9);
		assertEquals("记录11", records().get(0).getRemark());
		app.pullUp("record_lv");
		app.waitFor(() -> records().size() == 11);
		assertEquals("记录1", records().get(10).getRemark());
	}
}
