package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the home tab, location, notices and shake.
 * Seed: "stores" (with their school, city, area and position), "locations" (the province, city and area tree),
 * "ads" (school ads, pictures under files/), "notices", "shakePrizes" (goods of the catalogue or coupon amounts,
 * each with its chance in percent and its stock; what is left over is a miss).
 */
final class HomeApi {

	private final StubServer server;
	private final Store store;
	private final SecureRandom random = new SecureRandom();

	HomeApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
		server.handle("Dorrorio/advertisement/findAdvertisement.do", this::findAdvertisement);
		server.handle("Dorrorio/store/findStore.do", this::findStore);
		server.handle("Dorrorio/store/getLocation.do", this::getLocation);
		server.handle("Dorrorio/notice/findNotice.do", this::findNotice);
		server.handle("Dorrorio/shake/addShakeRecord.do", this::addShakeRecord);
	}

	// level, schoolId: the school's name and its ads, [{schoolname, genre}]
	private Reply findAdvertisement(Request req) {
		JsonObject school = store.find("stores", "schoolId", req.param("schoolId"));
		if (school == null) {
			return Reply.fail("请选择学校");
		}
		JsonArray ads = new JsonArray();
		for (JsonElement e : store.array("ads")) {
			JsonObject ad = e.getAsJsonObject();
			if (ad.get("schoolId").getAsString().equals(req.param("schoolId"))) {
				JsonObject item = new JsonObject();
				item.addProperty("schoolname", school.get("schoolName").getAsString());
				item.addProperty("genre", req.absoluteUrl("files/" + ad.get("genre").getAsString()));
				ads.add(item);
			}
		}
		if (ads.size() == 0) {
			return Reply.fail("该学校暂无广告");
		}
		return Reply.ok(ads);
	}

	// longitude, latitude: the nearest store within about 50 km, {city, schoolName, schoolId, storeName, storeNo}
	private Reply findStore(Request req) {
		double lng = Double.parseDouble(req.param("longitude", "0"));
		double lat = Double.parseDouble(req.param("latitude", "0"));
		JsonObject nearest = null;
		double best = 0.5 * 0.5;
		for (JsonElement e : store.array("stores")) {
			JsonObject s = e.getAsJsonObject();
			if (s.has("longitude")) {
				double dx = s.get("longitude").getAsDouble() - lng;
				double dy = s.get("latitude").getAsDouble() - lat;
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					nearest = s;
				}
			}
		}
		if (nearest == null) {
			return Reply.fail("附近没有找到学校");
		}
		JsonObject found = new JsonObject();
		for (String key : new String[] { "city", "schoolName", "schoolId", "storeName", "storeNo" }) {
			found.add(key, nearest.get(key));
		}
		return Reply.ok(found);
	}

	// type 1 provinces, 2 cities and 3 areas of id: [{id, city}]; type 4 the stores of area id: [{storeName, storeNo, schoolId}]
	private Reply getLocation(Request req) {
		String type = req.param("type", "1");
		String parent = "1".equals(type) ? "0" : req.param("id", "");
		JsonArray list = new JsonArray();
		if ("4".equals(type)) {
			for (JsonElement e : store.array("stores")) {
				JsonObject s = e.getAsJsonObject();
				if (s.has("areaId") && s.get("areaId").getAsString().equals(parent)) {
					JsonObject item = new JsonObject();
					for (String key : new String[] { "storeName", "storeNo", "schoolId" }) {
						item.add(key, s.get(key));
					}
					list.add(item);
				}
			}
		} else {
			for (JsonElement e : store.array("locations")) {
				JsonObject l = e.getAsJsonObject();
				if (l.get("parentId").getAsString().equals(parent)) {
					JsonObject item = new JsonObject();
					item.add("id", l.get("id"));
					item.add("city", l.get("city"));
					list.add(item);
				}
			}
		}
		return Reply.ok(list);
	}

	// the notices, newest first: [{title, content, createtime}]
	private Reply findNotice(Request req) {
		JsonArray notices = store.array("notices");
		if (notices.size() == 0) {
			return Reply.fail("暂无公告");
		}
		JsonArray newest = new JsonArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			newest.add(notices.get(i));
		}
		return Reply.ok(newest);
	}

	// type (1 routine, 2 promotion), storeNo: draws from shakePrizes; data is the goods {genusId, commodityName,
	// commodityUrl} or a coupon amount (kept in coupons); a miss is a failure
	private Reply addShakeRecord(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		String userId = user.get("id").getAsString();
		int draw = random.nextInt(100);
		JsonObject prize = null;
		for (JsonElement e : store.array("shakePrizes")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("type").getAsString().equals(req.param("type", "1")) && p.get("stock").getAsInt() > 0) {
				draw -= p.get("chance").getAsInt();
				if (draw < 0) {
					prize = p;
					break;
				}
			}
		}
		JsonObject goods = prize != null && prize.has("genusId") ? store.find("goods", "id", prize.get("genusId").getAsString()) : null;
		if (prize != null && prize.has("genusId") && goods == null) {
			prize = null;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JsonObject record = new JsonObject();
		record.addProperty("id", store.nextId("shakeRecords"));
		record.addProperty("userId", userId);
		record.addProperty("type", req.param("type", "1"));
		record.addProperty("storeNo", req.param("storeNo", ""));
		record.addProperty("createtime", time);
		store.array("shakeRecords").add(record);
		if (prize == null) {
			return Reply.fail("很遗憾，没有摇中");
		}
		prize.addProperty("stock", prize.get("stock").getAsInt() - 1);
		if (goods != null) {
			JsonObject won = new JsonObject();
			won.addProperty("genusId", goods.get("id").getAsString());
			won.addProperty("commodityName", goods.get(goods.has("commodityName") ? "commodityName" : "genusName").getAsString());
			String picture = goods.has("pictures") ? goods.getAsJsonArray("pictures").get(0).getAsString() : "";
			won.addProperty("commodityUrl", picture.startsWith("http") ? picture : req.absoluteUrl("files/" + picture));
			record.add("prize", won);
			return Reply.ok(won);
		}
		JsonObject coupon = new JsonObject();
		coupon.addProperty("id", store.nextId("coupons"));
		coupon.addProperty("userId", userId);
		coupon.addProperty("money", prize.get("money").getAsString());
		coupon.addProperty("validitytime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
		coupon.addProperty("status", 1);
		store.array("coupons").add(coupon);
		record.add("prize", coupon);
		return Reply.ok(prize.get("money"));
	}
}
