package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the Mine tab, orders, logistics and browsing history.
 * Orders are the goods area's store.array("orders") (see GoodsApi); these calls read them and move one from
 * to receive (2) to done (3). The logistics states of an order are store.array("logistics"):
 * {orderno, state (1..8, LogisticsAdapter's texts), empname, phone, createtime}; a paid order
 * without one starts with state 1 at its creation time, and confirming receipt adds state 8.
 * Browses (store.array("browses"), bean.BrowseHistory's fields and userId) are recorded by the goods detail calls.
 */
final class MineApi {

	private final StubServer server;
	private final Store store;

	MineApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
		server.handle("app/user/getHomeMessage.do", this::getHomeMessage);
		server.handle("Dorrorio/order/findOrder.do", this::findOrder);
		server.handle("Dorrorio/order/findOrderInfo.do", this::findOrderInfo);
		server.handle("DorrorioDelivery/sendOrder/getLogisticsinfo.do", this::getLogisticsinfo);
		server.handle("Dorrorio/order/updateOrder.do", this::updateOrder);
		server.handle("Dorrorio/browse/findBrowse.do", this::findBrowse);
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static int states(JsonObject order) {
		return order.get("states").getAsInt();
	}

	/** The user's orders, newest (greatest order number) first. */
	private List<JsonObject> orders(JsonObject user) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.array("orders")) {
			if (text(user, "id").equals(text(e.getAsJsonObject(), "userId"))) {
				list.add(e.getAsJsonObject());
			}
		}
		list.sort(Comparator.comparing((JsonObject o) -> text(o, "orderno")).reversed());
		return list;
	}

	private JsonObject order(JsonObject user, String orderNo) {
		for (JsonObject order : orders(user)) {
			if (text(order, "orderno").equals(orderNo)) {
				return order;
			}
		}
		return null;
	}

	// pageSize; the summary of the Mine tab (bean.MineData)
	private Reply getHomeMessage(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		int nopay = 0, wait = 0;
		for (JsonObject order : orders(user)) {
			nopay += states(order) == 1 ? 1 : 0;
			wait += states(order) == 2 ? 1 : 0;
		}
		JsonObject data = new JsonObject();
		data.addProperty("nopayOrder", nopay);
		data.addProperty("waitOrder", wait);
		data.add("money", user.has("money") ? user.get("money") : new JsonPrimitive(0));
		data.add("integralNum", user.has("integralNum") ? user.get("integralNum") : new JsonPrimitive(0));
		return Reply.ok(data);
	}

	/** One goods of an order as bean.ResultOrder: the order's fields with the goods' on them. */
	private static JsonObject resultOrder(JsonObject order, JsonObject goods) {
		JsonObject line = new JsonObject();
		for (String key : new String[] { "orderId", "orderno", "storeNo", "storeName", "states", "payment", "invoiceType",
				"deliveryType", "consumeno" }) {
			line.add(key, order.get(key));
		}
		for (String key : new String[] { "commodityNo", "amont", "totalPrice", "constantPos" }) {
			line.add(key, goods.get(key));
		}
		JsonObject info = new JsonObject();
		info.add("genusId", goods.get("genusId"));
		info.add("commodityNo", goods.get("commodityNo"));
		info.add("commodityName", goods.get("commodityName"));
		JsonArray pictures = new JsonArray();
		pictures.add(goods.get("pictureurl"));
		JsonObject vo = new JsonObject();
		vo.add("price", goods.get("commodityprice"));
		vo.add("pictures", pictures);
		vo.add("commodityConstant", goods.get("constantPos"));
		vo.add("commodityInfoPo", info);
		line.add("backCommodityVo", vo);
		return line;
	}

	// states (1 unpaid, 2 to receive, 3 done; none for all); with pageNo and pageSize: data = {orderno: [ResultOrder]}
	// and total = the number of orders; without them: data = [ResultOrder] of every goods
	private Reply findOrder(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		List<JsonObject> orders = new ArrayList<>();
		for (JsonObject order : orders(user)) {
			if (req.param("states") == null || req.param("states").equals(String.valueOf(states(order)))) {
				orders.add(order);
			}
		}
		if (req.param("pageSize") == null) {
			JsonArray lines = new JsonArray();
			for (JsonObject order : orders) {
				for (JsonElement goods : order.getAsJsonArray("goods")) {
					lines.add(resultOrder(order, goods.getAsJsonObject()));
				}
			}
			return Reply.ok(lines);
		}
		Map<String, JsonArray> map = new LinkedHashMap<>();
		for (JsonObject order : req.page(orders)) {
			JsonArray lines = new JsonArray();
			for (JsonElement goods : order.getAsJsonArray("goods")) {
				lines.add(resultOrder(order, goods.getAsJsonObject()));
			}
			map.put(text(order, "orderno"), lines);
		}
		return Reply.ok(map).total(orders.size());
	}

	/** The logistics states of the order, from its start. */
	private List<JsonObject> logistics(JsonObject order) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : store.array("logistics")) {
			if (text(e.getAsJsonObject(), "orderno").equals(text(order, "orderno"))) {
				list.add(e.getAsJsonObject());
			}
		}
		if (states(order) > 1 && list.stream().noneMatch(l -> l.get("state").getAsInt() == 1)) {
			JsonObject start = new JsonObject();
			start.addProperty("orderno", text(order, "orderno"));
			start.addProperty("state", 1);
			start.addProperty("createtime", text(order, "createtime"));
			list.add(0, start);
		}
		return list;
	}

	// orderNo; data = [OrderL], one per goods
	private Reply findOrderInfo(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject order = order(user, req.param("orderNo"));
		if (order == null) {
			return Reply.fail("订单不存在");
		}
		// OrderDetail's states: 0 unpaid, 1..6 on the way (the latest logistics state), 7 done
		int logisticState = order.get("logisticState").getAsInt();
		if (states(order) == 3) {
			logisticState = 7;
		} else if (states(order) == 2) {
			for (JsonObject l : logistics(order)) {
				logisticState = Math.max(logisticState, Math.min(6, l.get("state").getAsInt()));
			}
		}
		JsonArray data = new JsonArray();
		for (JsonElement goods : order.getAsJsonArray("goods")) {
			JsonObject l = goods.getAsJsonObject().deepCopy();
			l.add("commodityno", l.remove("commodityNo"));
			for (String key : new String[] { "orderno", "storeaddress", "createtime", "consumeno", "storeNo" }) {
				l.add(key, order.get(key));
			}
			l.add("storename", order.get("storeName"));
			l.add("state", order.get("states"));
			l.addProperty("logisticState", logisticState);
			data.add(l);
		}
		return Reply.ok(data);
	}

	// orderNo; data = [Logistics]
	private Reply getLogisticsinfo(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject order = order(user, req.param("orderNo"));
		if (order == null) {
			return Reply.fail("订单不存在");
		}
		if (states(order) == 1) {
			return Reply.fail("订单还未付款");
		}
		JsonArray data = new JsonArray();
		for (JsonObject l : logistics(order)) {
			JsonObject copy = l.deepCopy();
			copy.addProperty("storeName", text(order, "storeName"));
			data.add(copy);
		}
		return Reply.ok(data);
	}

	// orderNo, states=3: confirms receipt of an order to receive
	private Reply updateOrder(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject order = order(user, req.param("orderNo"));
		if (order == null) {
			return Reply.fail("订单不存在");
		}
		if (!"3".equals(req.param("states")) || states(order) != 2) {
			return Reply.fail("该订单不能确认收货");
		}
		order.addProperty("states", 3);
		JsonObject done = new JsonObject();
		done.addProperty("orderno", text(order, "orderno"));
		done.addProperty("state", 8);
		done.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.array("logistics").add(done);
		return Reply.ok("确认收货成功", null);
	}

	// pageNo, pageSize; data = [BrowseHistory], the latest first, total = all of the user's
	private Reply findBrowse(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		List<JsonObject> browses = new ArrayList<>();
		for (JsonElement e : store.array("browses")) {
			if (text(user, "id").equals(text(e.getAsJsonObject(), "userId"))) {
				browses.add(e.getAsJsonObject());
			}
		}
		browses.sort(Comparator.comparing((JsonObject o) -> text(o, "browsetime")).reversed());
		JsonArray data = new JsonArray();
		for (JsonObject b : req.page(browses)) {
			data.add(b);
		}
		return Reply.ok(data).total(browses.size());
	}
}
