package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the categories, goods, follows, cart, order confirmation and payment.
 *
 * Data (seed.json after "_goods", and what the calls add):
 * - categories {id, parentId (0 = first level), categoryName, categoryUrl (a file name)}
 * - constants {id, constantName (the attribute, e.g. 颜色), constantValue (e.g. 红色)}
 * - goods: one genus each {id (= genusId), categoryIds, genusName, commodityName, introduce, commodityIntroduce,
 *   commodityDetailed (HTML), pictures (file names), commodities [{commodityNo, style (constant ids),
 *   realPrice, stores {storeNo: {price, stock}}}]}; a store without an entry does not sell that commodity
 * - collections {id, userId, genusId, storeNo, collectTime}
 * - trolleys (cart lines) {trolleyId, userId, storeNo, commodityNo, amont, updatetime, states (1)}
 * - browses (goods detail views, read by the Mine area; bean.BrowseHistory's fields and userId)
 *   {userId, genusId, genusname, genusurl, storeNo, storename, origin, browsetime}
 * - orders: one per order number, as addOrder.do keeps it:
 *   {orderId (int), orderno, userId, storeNo, storeName, storeaddress, states (1 unpaid, 2 to receive, 3 done),
 *    payment, invoiceType, deliveryType, consumeno, createtime ("yyyy-MM-dd HH:mm:ss"), amount (the sum to pay),
 *    logisticState (0), payType (the type orderPay.do was paid with, once paid),
 *    goods [{commodityNo, genusId, genusname, commodityName, pictureurl (absolute URL), commodityprice (unit price),
 *            amont, totalPrice, constantPos [Constant], commoditystyle ("颜色:红色 ")}]}
 *   The order screens (bean.ResultOrder, bean.OrderL) read one row per goods line with the order's fields on it.
 */
final class GoodsApi {

	private static final int GOODS_PAGE = 4;

	private final StubServer server;
	private final Store store;
	private final SecureRandom random = new SecureRandom();

	GoodsApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
		server.handle("Dorrorio/category/getCategory.do", this::getCategory);
		server.handle("Dorrorio/category/getSecondCategory.do", this::getSecondCategory);
		server.handle("Dorrorio/commoditySecond/getCommodityGenusByCategoryId.do", this::goodsByCategory);
		server.handle("Dorrorio/commoditySecond/firstGetCommodity.do", this::firstGetCommodity);
		server.handle("Dorrorio/commoditySecond/getCommodityInfoByCategoryId.do", this::commodityByCategory);
		server.handle("Dorrorio/commoditySecond/secondGetcommodity.do", this::secondGetcommodity);
		server.handle("Dorrorio/collection/addOrDeleteCollection.do", this::addOrDeleteCollection);
		server.handle("Dorrorio/collection/findCollection.do", this::findCollection);
		server.handle("Dorrorio/commodity/saveCommomdityToTrolley.do", this::saveToTrolley);
		server.handle("Dorrorio/commodity/findAlltrolley.do", this::findAllTrolley);
		server.handle("Dorrorio/commodity/updateCount.do", this::updateCount);
		server.handle("shop/commodity/updateCount.do", this::updateCount);
		server.handle("Dorrorio/commodity/batchDeleteGoods.do", this::batchDeleteGoods);
		server.handle("Dorrorio/store/getStoreInfo.do", this::getStoreInfo);
		server.handle("Dorrorio/order/addOrder.do", this::addOrder);
		server.handle("Dorrorio/order/orderPay.do", this::orderPay);
	}

	// ---- catalogue ----

	private JsonObject category(Request req, JsonObject c) {
		JsonObject o = new JsonObject();
		o.add("id", c.get("id"));
		o.add("categoryName", c.get("categoryName"));
		o.addProperty("categoryUrl", req.absoluteUrl("files/" + c.get("categoryUrl").getAsString()));
		return o;
	}

	private JsonArray children(Request req, String parentId, boolean withContents) {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("parentId").getAsString().equals(parentId)) {
				JsonObject o = category(req, c);
				if (withContents) {
					o.add("categoryList", children(req, c.get("id").getAsString(), false));
				}
				list.add(o);
			}
		}
		return list;
	}

	// type=1: the first level
	private Reply getCategory(Request req) {
		return Reply.ok(children(req, "0", false));
	}

	// parentId: its children, each with its own children as categoryList (SpecialClassify reads those)
	private Reply getSecondCategory(Request req) {
		return Reply.ok(children(req, req.param("parentId", ""), true));
	}

	/** True when the goods is in the category or one under it. */
	private boolean inCategory(JsonObject goods, String categoryId) {
		for (JsonElement id : goods.getAsJsonArray("categoryIds")) {
			for (JsonObject c = store.find("categories", "id", id.getAsString()); c != null;
					c = store.find("categories", "id", c.get("parentId").getAsString())) {
				if (c.get("id").getAsString().equals(categoryId)) {
					return true;
				}
			}
		}
		return false;
	}

	private static JsonObject storeEntry(JsonObject commodity, String storeNo) {
		JsonObject stores = commodity.getAsJsonObject("stores");
		return storeNo != null && stores.has(storeNo) ? stores.getAsJsonObject(storeNo) : null;
	}

	private static boolean sells(JsonObject goods, String storeNo) {
		for (JsonElement c : goods.getAsJsonArray("commodities")) {
			if (storeEntry(c.getAsJsonObject(), storeNo) != null) {
				return true;
			}
		}
		return false;
	}

	private String picture(Request req, JsonObject goods) {
		return req.absoluteUrl("files/" + goods.getAsJsonArray("pictures").get(0).getAsString());
	}

	// categoryId, storeNo (page 1 only; "0" or none: every store), pageNo (from 1): GOODS_PAGE a page
	private Reply goodsByCategory(Request req) {
		String categoryId = req.param("categoryId", "");
		String storeNo = req.param("storeNo", "0");
		int pageNo = Integer.parseInt(req.param("pageNo", "1"));
		JsonArray list = new JsonArray();
		int index = 0;
		for (JsonElement e : store.array("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (inCategory(g, categoryId) && ("0".equals(storeNo) || sells(g, storeNo))
					&& index++ / GOODS_PAGE == pageNo - 1) {
				JsonObject o = new JsonObject();
				o.add("id", g.get("id"));
				o.add("genusName", g.get("genusName"));
				o.addProperty("genusUrl", picture(req, g));
				o.addProperty("picture", picture(req, g));
				o.add("introduce", g.get("introduce"));
				o.add("monicker", g.get("commodityName"));
				list.add(o);
			}
		}
		return Reply.ok(list).total(index);
	}

	/** The commodity of that number, with its goods under "_goods" of a copy. */
	private JsonObject commodity(String commodityNo) {
		for (JsonElement e : store.array("goods")) {
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("commodities")) {
				if (c.getAsJsonObject().get("commodityNo").getAsString().equals(commodityNo)) {
					JsonObject copy = c.getAsJsonObject().deepCopy();
					copy.add("_goods", e);
					return copy;
				}
			}
		}
		return null;
	}

	private JsonArray constants(JsonObject commodity) {
		JsonArray list = new JsonArray();
		for (JsonElement id : commodity.getAsJsonArray("style")) {
			list.add(store.find("constants", "id", id.getAsString()));
		}
		return list;
	}

	private static BigDecimal money(JsonElement e) {
		return e.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	private boolean follows(JsonObject user, String genusId) {
		return user != null && collection(user, genusId) != null;
	}

	/** bean.GoodsDetail: the goods with one commodity (style) at one store. */
	private JsonObject detail(Request req, JsonObject goods, JsonObject commodity, String storeNo, JsonObject user) {
		JsonObject at = storeEntry(commodity, storeNo);
		JsonObject o = new JsonObject();
		JsonArray pictures = new JsonArray();
		for (JsonElement p : goods.getAsJsonArray("pictures")) {
			pictures.add(req.absoluteUrl("files/" + p.getAsString()));
		}
		o.add("pictures", pictures);
		o.addProperty("price", money(at.get("price")));
		o.addProperty("realPrice", money(commodity.get("realPrice")));
		o.addProperty("amout", at.get("stock").getAsString());
		o.add("genusName", goods.get("genusName"));
		o.addProperty("collection", follows(user, goods.get("id").getAsString()) ? 0 : 1);
		o.add("commodityConstant", constants(commodity));
		JsonObject all = new JsonObject();
		for (JsonElement e : store.array("constants")) {
			JsonObject c = e.getAsJsonObject();
			for (JsonElement cm : goods.getAsJsonArray("commodities")) {
				if (cm.getAsJsonObject().getAsJsonArray("style").contains(c.get("id"))) {
					String name = c.get("constantName").getAsString();
					if (!all.has(name)) {
						all.add(name, new JsonArray());
					}
					all.getAsJsonArray(name).add(c);
					break;
				}
			}
		}
		o.add("constant", all);
		JsonObject info = new JsonObject();
		info.addProperty("genusId", goods.get("id").getAsString());
		info.add("commodityNo", commodity.get("commodityNo"));
		info.add("commodityName", goods.get("commodityName"));
		info.add("commodityDetailed", goods.get("commodityDetailed"));
		info.add("commodityIntroduce", goods.get("commodityIntroduce"));
		o.add("commodityInfoPo", info);
		return o;
	}

	private String storeName(String storeNo) {
		JsonObject s = store.find("stores", "storeNo", storeNo);
		return s != null ? s.get("storeName").getAsString() : "";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The goods' first commodity of the store in stock, else its first of the store; records the view. */
	private Reply firstDetail(Request req, JsonObject goods) {
		String storeNo = req.param("storeNo", "");
		if (goods == null) {
			return Reply.fail("商品不存在");
		}
		JsonObject chosen = null;
		for (JsonElement e : goods.getAsJsonArray("commodities")) {
			JsonObject at = storeEntry(e.getAsJsonObject(), storeNo);
			if (at != null && (chosen == null || at.get("stock").getAsInt() > 0 && storeEntry(chosen, storeNo).get("stock").getAsInt() <= 0)) {
				chosen = e.getAsJsonObject();
			}
		}
		if (chosen == null) {
			return Reply.fail("该门店暂无此商品");
		}
		JsonObject user = server.currentUser(req);
		if (user != null) {
			String genusId = goods.get("id").getAsString();
			for (Iterator<JsonElement> it = store.array("browses").iterator(); it.hasNext();) {
				JsonObject b = it.next().getAsJsonObject();
				if (b.get("userId").getAsString().equals(user.get("id").getAsString()) && b.get("genusId").getAsString().equals(genusId)
						&& b.get("storeNo").getAsString().equals(storeNo)) {
					it.remove();
				}
			}
			JsonObject b = new JsonObject();
			b.add("userId", user.get("id"));
			b.addProperty("genusId", genusId);
			b.add("genusname", goods.get("genusName"));
			b.addProperty("genusurl", picture(req, goods));
			b.addProperty("storeNo", storeNo);
			b.addProperty("storename", storeName(storeNo));
			b.add("origin", goods.get("introduce"));
			b.addProperty("browsetime", now());
			store.array("browses").add(b);
		}
		return Reply.ok(detail(req, goods, chosen, storeNo, user));
	}

	// genusId, storeNo
	private Reply firstGetCommodity(Request req) {
		return firstDetail(req, store.find("goods", "id", req.param("genusId")));
	}

	// categoryId, storeNo: the first goods of the category the store sells
	private Reply commodityByCategory(Request req) {
		String categoryId = req.param("categoryId", "");
		JsonObject first = null;
		for (JsonElement e : store.array("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (inCategory(g, categoryId) && (first == null || !sells(first, req.param("storeNo")) && sells(g, req.param("storeNo")))) {
				first = g;
			}
		}
		return firstDetail(req, first);
	}

	// genusId, storeNo, commodityStyle (constant ids, ascending, joined by ",")
	private Reply secondGetcommodity(Request req) {
		JsonObject goods = store.find("goods", "id", req.param("genusId"));
		String style = req.param("commodityStyle", "");
		String storeNo = req.param("storeNo", "");
		if (goods != null) {
			for (JsonElement e : goods.getAsJsonArray("commodities")) {
				StringBuilder key = new StringBuilder();
				for (JsonElement id : e.getAsJsonObject().getAsJsonArray("style")) {
					key.append(key.length() > 0 ? "," : "").append(id.getAsString());
				}
				if (key.toString().equals(style)) {
					if (storeEntry(e.getAsJsonObject(), storeNo) == null) {
						return Reply.fail("该门店暂无此款式");
					}
					return Reply.ok(detail(req, goods, e.getAsJsonObject(), storeNo, server.currentUser(req)));
				}
			}
		}
		return Reply.fail("暂无此款式");
	}

	// ---- follows ----

	private JsonObject collection(JsonObject user, String genusId) {
		for (JsonElement e : store.array("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("userId").getAsString().equals(user.get("id").getAsString()) && c.get("genusId").getAsString().equals(genusId)) {
				return c;
			}
		}
		return null;
	}

	// genusId, storeNo: follows the goods, or stops following it; data 0 = now followed, 1 = not
	private Reply addOrDeleteCollection(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		String genusId = req.param("genusId", "");
		if (store.find("goods", "id", genusId) == null) {
			return Reply.fail("商品不存在");
		}
		JsonObject c = collection(user, genusId);
		if (c != null) {
			store.array("collections").remove(c);
			return Reply.ok("取消收藏成功", 1);
		}
		c = new JsonObject();
		c.addProperty("id", Integer.parseInt(store.nextId("collections")));
		c.add("userId", user.get("id"));
		c.addProperty("genusId", genusId);
		c.addProperty("storeNo", req.param("storeNo", ""));
		c.addProperty("collectTime", now());
		store.array("collections").add(c);
		return Reply.ok("收藏成功", 0);
	}

	// pageSize, pageNo: the user's follows as bean.Attention, newest first
	private Reply findCollection(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		int size = Integer.parseInt(req.param("pageSize", "10"));
		int from = (Integer.parseInt(req.param("pageNo", "1")) - 1) * size;
		JsonArray mine = new JsonArray();
		JsonArray all = store.array("collections");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject c = all.get(i).getAsJsonObject();
			if (c.get("userId").getAsString().equals(user.get("id").getAsString())) {
				mine.add(c);
			}
		}
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(from + size, mine.size()); i++) {
			JsonObject c = mine.get(i).getAsJsonObject().deepCopy();
			JsonObject goods = store.find("goods", "id", c.get("genusId").getAsString());
			c.add("genusname", goods.get("genusName"));
			c.addProperty("genusurl", picture(req, goods));
			c.addProperty("storename", storeName(c.get("storeNo").getAsString()));
			page.add(c);
		}
		return Reply.ok(page).total(mine.size());
	}

	// ---- cart ----

	private static boolean owns(JsonObject user, JsonObject o) {
		return o.get("userId").getAsString().equals(user.get("id").getAsString());
	}

	private static int stock(JsonObject commodity, String storeNo) {
		JsonObject at = storeEntry(commodity, storeNo);
		return at != null ? at.get("stock").getAsInt() : 0;
	}

	// userId, commodityNo, storeNo, amont: adds to the user's line of that commodity and store
	private Reply saveToTrolley(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		String storeNo = req.param("storeNo", "");
		JsonObject commodity = commodity(req.param("commodityNo", ""));
		if (commodity == null || storeEntry(commodity, storeNo) == null) {
			return Reply.fail("该门店暂无此商品");
		}
		int amont = Integer.parseInt(req.param("amont", "1"));
		JsonObject line = null;
		for (JsonElement e : store.array("trolleys")) {
			JsonObject t = e.getAsJsonObject();
			if (owns(user, t) && t.get("commodityNo").equals(commodity.get("commodityNo")) && t.get("storeNo").getAsString().equals(storeNo)) {
				line = t;
			}
		}
		int total = amont + (line != null ? line.get("amont").getAsInt() : 0);
		if (amont < 1 || total > stock(commodity, storeNo)) {
			return Reply.fail("库存不足");
		}
		if (line == null) {
			line = new JsonObject();
			line.addProperty("trolleyId", Integer.parseInt(nextTrolleyId()));
			line.add("userId", user.get("id"));
			line.addProperty("storeNo", storeNo);
			line.add("commodityNo", commodity.get("commodityNo"));
			line.addProperty("states", 1);
			store.array("trolleys").add(line);
		}
		line.addProperty("amont", total);
		line.addProperty("updatetime", now());
		return Reply.ok("加入购物车成功", null);
	}

	private String nextTrolleyId() {
		int max = 0;
		for (JsonElement e : store.array("trolleys")) {
			max = Math.max(max, e.getAsJsonObject().get("trolleyId").getAsInt());
		}
		return String.valueOf(max + 1);
	}

	/** bean.ResultCommodit of a commodity at a store. */
	private JsonObject backCommodity(Request req, JsonObject commodity, String storeNo) {
		JsonObject d = detail(req, commodity.getAsJsonObject("_goods"), commodity, storeNo, null);
		JsonObject o = new JsonObject();
		o.add("price", d.get("price"));
		o.add("pictures", d.get("pictures"));
		o.add("commodityConstant", d.get("commodityConstant"));
		o.add("commodityInfoPo", d.get("commodityInfoPo"));
		return o;
	}

	// userId, states: the user's cart as { storeNo: [bean.Cart] }
	private Reply findAllTrolley(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject map = new JsonObject();
		for (JsonElement e : store.array("trolleys")) {
			JsonObject t = e.getAsJsonObject();
			String storeNo = t.get("storeNo").getAsString();
			JsonObject commodity = commodity(t.get("commodityNo").getAsString());
			if (!owns(user, t) || storeEntry(commodity, storeNo) == null) {
				continue;
			}
			JsonObject cart = t.deepCopy();
			BigDecimal price = money(storeEntry(commodity, storeNo).get("price"));
			cart.addProperty("commodityPrice", price);
			cart.addProperty("totalPrice", price.multiply(new BigDecimal(t.get("amont").getAsInt())));
			cart.addProperty("storeName", storeName(storeNo));
			cart.add("backCommodityVo", backCommodity(req, commodity, storeNo));
			if (!map.has(storeNo)) {
				map.add(storeNo, new JsonArray());
			}
			map.getAsJsonArray(storeNo).add(cart);
		}
		return Reply.ok(map);
	}

	private JsonObject trolley(JsonObject user, String trolleyId) {
		for (JsonElement e : store.array("trolleys")) {
			JsonObject t = e.getAsJsonObject();
			if (owns(user, t) && t.get("trolleyId").getAsString().equals(trolleyId)) {
				return t;
			}
		}
		return null;
	}

	// trolleyId, shoppingCount (userId): data is the line's new total
	private Reply updateCount(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject t = trolley(user, req.param("trolleyId", ""));
		if (t == null) {
			return Reply.fail("购物车中没有该商品");
		}
		int count = Integer.parseInt(req.param("shoppingCount", "0"));
		JsonObject commodity = commodity(t.get("commodityNo").getAsString());
		String storeNo = t.get("storeNo").getAsString();
		if (count < 1 || count > stock(commodity, storeNo)) {
			return Reply.fail("库存不足");
		}
		t.addProperty("amont", count);
		t.addProperty("updatetime", now());
		return Reply.ok(money(storeEntry(commodity, storeNo).get("price")).multiply(new BigDecimal(count)));
	}

	// id ("1,2," trolley ids), userId
	private Reply batchDeleteGoods(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		for (String id : req.param("id", "").split(",")) {
			JsonObject t = trolley(user, id.trim());
			if (t != null) {
				store.array("trolleys").remove(t);
			}
		}
		return Reply.ok("删除成功", null);
	}

	// storeNo: {storeNo, storeName, storeAddress}
	private Reply getStoreInfo(Request req) {
		JsonObject s = store.find("stores", "storeNo", req.param("storeNo"));
		if (s == null) {
			return Reply.fail("门店不存在");
		}
		JsonObject o = new JsonObject();
		o.add("storeNo", s.get("storeNo"));
		o.add("storeName", s.get("storeName"));
		o.add("storeAddress", s.get("address"));
		return Reply.ok(o);
	}

	// ---- orders ----

	// orderList: JSON array of bean.OrderInfo, all of one store; keeps an unpaid order, takes its goods out of
	// the cart, answers {amount, orderNo}
	private Reply addOrder(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonArray list = JsonParser.parseString(req.param("orderList", "[]")).getAsJsonArray();
		if (list.size() == 0) {
			return Reply.fail("请选择商品");
		}
		String storeNo = list.get(0).getAsJsonObject().get("storeNo").getAsString();
		JsonArray goods = new JsonArray();
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (JsonElement e : list) {
			JsonObject info = e.getAsJsonObject();
			JsonObject commodity = commodity(info.get("commodityNo").getAsString());
			int amont = info.get("amont").getAsInt();
			if (!info.get("storeNo").getAsString().equals(storeNo)) {
				return Reply.fail("不允许选择多个门店");
			}
			if (commodity == null || storeEntry(commodity, storeNo) == null) {
				return Reply.fail("该门店暂无此商品");
			}
			if (amont < 1 || amont > stock(commodity, storeNo)) {
				return Reply.fail("库存不足");
			}
			JsonObject g = commodity.getAsJsonObject("_goods");
			BigDecimal price = money(storeEntry(commodity, storeNo).get("price"));
			JsonObject line = new JsonObject();
			line.add("commodityNo", commodity.get("commodityNo"));
			line.addProperty("genusId", g.get("id").getAsString());
			line.add("genusname", g.get("genusName"));
			line.add("commodityName", g.get("commodityName"));
			line.addProperty("pictureurl", picture(req, g));
			line.addProperty("commodityprice", price);
			line.addProperty("amont", amont);
			line.addProperty("totalPrice", price.multiply(new BigDecimal(amont)));
			JsonArray constants = constants(commodity);
			line.add("constantPos", constants);
			StringBuilder style = new StringBuilder();
			for (JsonElement c : constants) {
				style.append(c.getAsJsonObject().get("constantName").getAsString()).append(":")
						.append(c.getAsJsonObject().get("constantValue").getAsString()).append(" ");
			}
			line.addProperty("commoditystyle", style.toString());
			goods.add(line);
			sum = sum.add(price.multiply(new BigDecimal(amont)));
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderId", Integer.parseInt(nextOrderId()));
		order.addProperty("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", random.nextInt(10000)));
		order.add("userId", user.get("id"));
		order.addProperty("storeNo", storeNo);
		order.addProperty("storeName", storeName(storeNo));
		order.add("storeaddress", store.find("stores", "storeNo", storeNo).get("address"));
		order.addProperty("states", 1);
		order.add("payment", list.get(0).getAsJsonObject().get("payment"));
		order.add("invoiceType", list.get(0).getAsJsonObject().get("invoiceType"));
		order.addProperty("deliveryType", 1);
		order.addProperty("consumeno", String.format("%08d", random.nextInt(100000000)));
		order.addProperty("createtime", now());
		order.addProperty("amount", sum);
		order.addProperty("logisticState", 0);
		order.add("goods", goods);
		store.array("orders").add(order);
		for (JsonElement e : list) {
			JsonElement id = e.getAsJsonObject().get("trolleyId");
			JsonObject t = id != null ? trolley(user, id.getAsString()) : null;
			if (t != null) {
				store.array("trolleys").remove(t);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("amount", sum.toString());
		data.add("orderNo", order.get("orderno"));
		return Reply.ok("下单成功", data);
	}

	private String nextOrderId() {
		int max = 0;
		for (JsonElement e : store.array("orders")) {
			max = Math.max(max, e.getAsJsonObject().get("orderId").getAsInt());
		}
		return String.valueOf(max + 1);
	}

	// userId, orderNo, type (4 balance, 8 alipay, 5 wx, 9 upacp), passwd (balance: the login password),
	// Channel (alipay | wx | upacp): balance pays at once (no data key); a channel answers a Ping++ charge
	private Reply orderPay(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject order = store.find("orders", "orderno", req.param("orderNo"));
		if (order == null || !owns(user, order) || order.get("states").getAsInt() != 1) {
			return Reply.fail("订单不存在或已支付");
		}
		BigDecimal amount = order.get("amount").getAsBigDecimal();
		if ("4".equals(req.param("type"))) {
			if (!user.get("password").getAsString().equals(req.param("passwd"))) {
				return Reply.fail("密码错误");
			}
			BigDecimal money = user.has("money") ? user.get("money").getAsBigDecimal() : BigDecimal.ZERO;
			if (money.compareTo(amount) < 0) {
				return Reply.fail("余额不足");
			}
			user.addProperty("money", money.subtract(amount));
			order.addProperty("states", 2);
			order.addProperty("payType", 4);
			return Reply.ok("支付成功", null);
		}
		String channel = req.param("Channel", "");
		if (!channel.matches("alipay|wx|upacp")) {
			return Reply.fail("不支持的支付方式");
		}
		// Unlike a charge that Ping++ itself returns, this one is built here with a random id, has
		// no credential object for the payment channel and stays unpaid, and nothing on this path
		// changes the order, so it keeps states 1.
		JsonObject charge = new JsonObject();
		charge.addProperty("id", "ch_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		charge.addProperty("object", "charge");
		charge.addProperty("livemode", false);
		charge.addProperty("paid", false);
		charge.addProperty("channel", channel);
		charge.add("order_no", order.get("orderno"));
		charge.addProperty("amount", amount.movePointRight(2).intValue());
		charge.addProperty("currency", "cny");
		charge.addProperty("subject", "订单" + order.get("orderno").getAsString());
		return Reply.ok(charge);
	}
}
