package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the wallet, records, recharge, transfer, campus card, card replacement, bank cards, coins and coupons.
 * The balance is the user's "money", the coins its "integralNum". Data: "walletRecords" {id, userId, extractType (2 done,
 * 1 a recharge waiting for its payment), remark, money (signed), createtime}, "bankPrefixes" {prefix, bankName},
 * "bankCards" {id, userId, bankName, number}, "coinRecords" {userId, createtime, state (1 got, 2 spent), num},
 * "coupons" {id, userId, money, validitytime (yyyy-MM-dd), status (1 unused, 2 used, 3 expired; 1 when missing)},
 * "exchanges" (pay codes) {id, userId, payCode, money, exchangeTime, state 1}.
 * Recharges are paid through Ping++, which no one can reach: the charge is answered and stays unpaid.
 */
final class WalletApi {

	private final StubServer server;
	private final Store store;
	private final SecureRandom random = new SecureRandom();

	WalletApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
		server.handle("Dorrorio/wallet/findWallet.do", this::findWallet);
		server.handle("Dorrorio/wallet/findRecord.do", this::findRecord);
		server.handle("Dorrorio/wallet/rechargeWallet.do", this::rechargeWallet);
		server.handle("Dorrorio/wallet/transferToWallet.do", this::transferToWallet);
		server.handle("Dorrorio/cartoon/addCartoonRecordByWallet.do", this::addCartoonRecordByWallet);
		server.handle("Dorrorio/exchangeMoney/addExchangeOrder.do", this::addExchangeOrder);
		server.handle("Dorrorio/exchangeMoney/findExchangeRecord.do", this::findExchangeRecord);
		server.handle("Dorrorio/bankcard/findBankCard.do", this::findBankCard);
		server.handle("Dorrorio/bankcard/getBankName.do", this::getBankName);
		server.handle("Dorrorio/bankcard/addBankCard.do", this::addBankCard);
		server.handle("Dorrorio/bankcard/deleteBankCard.do", this::deleteBankCard);
		server.handle("Dorrorio/Integral/findIntegral.do", this::findIntegral);
		server.handle("Dorrorio/Integral/getIntegralRecord.do", this::getIntegralRecord);
		server.handle("Dorrorio/coupon/findCoupon.do", this::findCoupon);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static BigDecimal money(JsonObject user) {
		return user.has("money") ? user.get("money").getAsBigDecimal() : BigDecimal.ZERO;
	}

	/** The amount the call sends: a positive number of yuan with at most 2 decimals, or null. */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text.trim());
			return amount.signum() > 0 && amount.scale() <= 2 ? amount : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static boolean passwordOk(JsonObject user, String password) {
		return password != null && password.equals(user.get("password").getAsString());
	}

	/** Adds change (signed) to the balance and keeps the record of it. */
	private JsonObject book(JsonObject user, int extractType, String remark, BigDecimal change) {
		if (extractType == 2) {
			user.addProperty("money", money(user).add(change).setScale(2, RoundingMode.HALF_UP));
		}
		JsonObject record = new JsonObject();
		record.addProperty("id", store.nextId("walletRecords"));
		record.addProperty("userId", user.get("id").getAsString());
		record.addProperty("extractType", extractType);
		record.addProperty("remark", remark);
		record.addProperty("money", change);
		record.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
		store.array("walletRecords").add(record);
		return record;
	}

	/** The user's objects of the array, newest first. */
	private List<JsonObject> mine(String key, JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.array(key)) {
			JsonObject o = e.getAsJsonObject();
			if (user.get("id").getAsString().equals(o.get("userId").getAsString())) {
				list.add(o);
			}
		}
		Collections.reverse(list);
		return list;
	}

	private Reply findWallet(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject data = new JsonObject();
		data.addProperty("money", money(user));
		return Reply.ok(data);
	}

	// pageNo, pageSize; total counts all the user's records
	private Reply findRecord(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		List<JsonObject> all = mine("walletRecords", user);
		JsonArray page = new JsonArray();
		req.page(all).forEach(page::add);
		return Reply.ok(page).total(all.size());
	}

	// userId, money, Channel (alipay | wx | upacp), validateCode (type 4): answers a Ping++ charge
	private Reply rechargeWallet(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		BigDecimal amount = amount(req.param("money", ""));
		String channel = req.param("Channel", "");
		if (amount == null) {
			return Reply.fail("请输入正确的金额");
		}
		if (!channel.matches("alipay|wx|upacp")) {
			return Reply.fail("请选择支付方式");
		}
		if (!server.account().checkCode(user.get("phone").getAsString(), "4", req.param("validateCode"))) {
			return Reply.fail("验证码错误");
		}
		JsonObject record = book(user, 1, "钱包充值", amount);
		// A charge made through Ping++ carries a credential object that its client SDK needs to
		// open the payment channel; this stub's charge has none, and no call here ever marks it
		// paid, so the record booked just above keeps extractType 1 and book leaves the balance
		// unchanged.
		JsonObject charge = new JsonObject();
		charge.addProperty("id", "ch_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		charge.addProperty("object", "charge");
		charge.addProperty("livemode", false);
		charge.addProperty("paid", false);
		charge.addProperty("channel", channel);
		charge.addProperty("order_no", "R" + record.get("id").getAsString());
		charge.addProperty("amount", amount.movePointRight(2).intValue());
		charge.addProperty("currency", "cny");
		charge.addProperty("subject", "钱包充值");
		charge.addProperty("body", "钱包充值" + amount + "元");
		return Reply.ok(charge);
	}

	// fromUserId, phone, name, transferMoney, passwd, code (type 8)
	private Reply transferToWallet(Request req) {
		JsonObject from = server.currentUser(req);
		if (from == null) {
			from = store.find("users", "id", req.param("fromUserId"));
		}
		if (from == null) {
			return Reply.notLoggedIn();
		}
		if (!passwordOk(from, req.param("passwd"))) {
			return Reply.fail("密码错误");
		}
		JsonObject to = server.account().findUser(req.param("phone"));
		if (to == null) {
			return Reply.fail("收款用户不存在");
		}
		if (to == from) {
			return Reply.fail("不能转账给自己");
		}
		BigDecimal amount = amount(req.param("transferMoney", ""));
		if (amount == null) {
			return Reply.fail("请输入正确的金额");
		}
		if (money(from).compareTo(amount) < 0) {
			return Reply.fail("余额不足");
		}
		if (!server.account().checkCode(from.get("phone").getAsString(), "8", req.param("code"))) {
			return Reply.fail("验证码错误");
		}
		book(from, 2, "转账给" + req.param("name", "") + "（" + to.get("phone").getAsString() + "）", amount.negate());
		book(to, 2, "收到" + from.get("phone").getAsString() + "的转账", amount);
		return Reply.ok("转账成功", null);
	}

	// userId, cartoonNo, money, validateCode (type 7)
	private Reply addCartoonRecordByWallet(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		String cartoonNo = req.param("cartoonNo", "").trim();
		BigDecimal amount = amount(req.param("money", ""));
		if (cartoonNo.isEmpty()) {
			return Reply.fail("一卡通卡号不能为空");
		}
		if (amount == null) {
			return Reply.fail("请输入正确的金额");
		}
		if (money(user).compareTo(amount) < 0) {
			return Reply.fail("余额不足");
		}
		if (!server.account().checkCode(user.get("phone").getAsString(), "7", req.param("validateCode"))) {
			return Reply.fail("验证码错误");
		}
		book(user, 2, "一卡通充值（" + cartoonNo + "）", amount.negate());
		return Reply.ok("充值成功", null);
	}

	// userId, money, password, phone: the money leaves the balance for a pay code
	private Reply addExchangeOrder(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		if (!passwordOk(user, req.param("password"))) {
			return Reply.fail("密码错误");
		}
		BigDecimal amount = amount(req.param("money", ""));
		if (amount == null) {
			return Reply.fail("请选择金额");
		}
		if (money(user).compareTo(amount) < 0) {
			return Reply.fail("余额不足");
		}
		String payCode;
		do {
			payCode = String.format("%012d", random.nextLong() & 0xFFFFFFFFFFL);
		} while (store.find("exchanges", "payCode", payCode) != null);
		JsonObject exchange = new JsonObject();
		exchange.addProperty("id", store.nextId("exchanges"));
		exchange.addProperty("userId", user.get("id").getAsString());
		exchange.addProperty("payCode", payCode);
		exchange.addProperty("money", amount);
		exchange.addProperty("exchangeTime", now("yyyy-MM-dd HH:mm:ss"));
		exchange.addProperty("state", 1);
		store.array("exchanges").add(exchange);
		book(user, 2, "换补卡（付款码" + payCode + "）", amount.negate());
		return Reply.ok("置换成功", null);
	}

	// userId, state
	private Reply findExchangeRecord(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonArray list = new JsonArray();
		for (JsonObject o : mine("exchanges", user)) {
			if (o.get("state").getAsString().equals(req.param("state", "1"))) {
				list.add(o);
			}
		}
		return Reply.ok(list);
	}

	// userId
	private Reply findBankCard(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.fail("请先登录");
		}
		JsonArray list = new JsonArray();
		mine("bankCards", user).forEach(list::add);
		return Reply.ok(list);
	}

	// bankCard: the first six digits; no data when no bank of ours has them
	private Reply getBankName(Request req) {
		String number = req.param("bankCard", "");
		if (!number.matches("\\d{6,}")) {
			return Reply.fail("请输入正确的银行卡号");
		}
		JsonObject bank = store.find("bankPrefixes", "prefix", number.substring(0, 6));
		if (bank == null) {
			return Reply.ok(null);
		}
		JsonObject data = new JsonObject();
		data.add("bankName", bank.get("bankName"));
		return Reply.ok(data);
	}

	// bankName, number, userId
	private Reply addBankCard(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.fail("请先登录");
		}
		String number = req.param("number", "");
		String bankName = req.param("bankName", "").trim();
		if (!number.matches("\\d{15,19}")) {
			return Reply.fail("请输入正确的银行卡号");
		}
		if (bankName.isEmpty()) {
			return Reply.fail("请输入所属银行");
		}
		for (JsonObject card : mine("bankCards", user)) {
			if (number.equals(card.get("number").getAsString())) {
				return Reply.fail("该银行卡已绑定");
			}
		}
		JsonObject card = new JsonObject();
		card.addProperty("id", store.nextId("bankCards"));
		card.addProperty("userId", user.get("id").getAsString());
		card.addProperty("bankName", bankName);
		card.addProperty("number", number);
		store.array("bankCards").add(card);
		return Reply.ok("添加成功", null);
	}

	// bankCardId: a card of the session's user
	private Reply deleteBankCard(Request req) {
		JsonObject user = server.currentUser(req);
		JsonObject card = store.find("bankCards", "id", req.param("bankCardId"));
		if (user == null || card == null || !card.get("userId").getAsString().equals(user.get("id").getAsString())) {
			return Reply.fail("删除失败");
		}
		store.array("bankCards").remove(card);
		return Reply.ok("删除成功", null);
	}

	// userId
	private Reply findIntegral(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject data = new JsonObject();
		data.addProperty("swdcoin", user.has("integralNum") ? user.get("integralNum").getAsInt() : 0);
		return Reply.ok(data);
	}

	// userId
	private Reply getIntegralRecord(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonArray list = new JsonArray();
		mine("coinRecords", user).forEach(list::add);
		return Reply.ok(list);
	}

	// userId, status (1 unused, 2 used, 3 expired: also an unused one past its validitytime)
	private Reply findCoupon(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		String today = now("yyyy-MM-dd");
		JsonArray list = new JsonArray();
		for (JsonObject coupon : mine("coupons", user)) {
			String status = coupon.has("status") ? coupon.get("status").getAsString() : "1";
			if ("1".equals(status) && coupon.get("validitytime").getAsString().compareTo(today) < 0) {
				status = "3";
			}
			if (status.equals(req.param("status"))) {
				list.add(coupon);
			}
		}
		return Reply.ok(list);
	}
}
