/*
 * Serves the profile calls from the in-memory store. Handlers change the user object of the
 * session in place; only uploadUser falls back to the user whose id the call sends. The caller's
 * addresses live in the shared addresses array and are found only when they belong to that user.
 * The first address a user adds becomes the default, and setting a default clears the flag on that
 * user's other addresses. The area lookup filters the seed's areas by clazz and, when one is sent,
 * by parentId.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the profile, portrait, password and addresses.
 * Addresses are store.array("addresses") in bean.Address's shape; the area tree is the seed's "areas"
 * (id, city, postcode, clazz 1 province / 2 city / 3 area, parentId).
 */
final class ProfileApi {

	private final StubServer server;
	private final Store store;

	ProfileApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
		server.handle("Dorrorio/user/uploadUser.do", this::uploadUser);
		server.handle("Dorrorio/user/uploadPortrait.do", this::uploadPortrait);
		server.handle("Dorrorio/user/changeoPassword.do", this::changeoPassword);
		server.handle("Dorrorio/ConsigneeAddress/findConsigneeAddress.do", this::findConsigneeAddress);
		server.handle("Dorrorio/ConsigneeAddress/defaultAddress.do", this::defaultAddress);
		server.handle("Dorrorio/ConsigneeAddress/deleteConsigneeAddress.do", this::deleteConsigneeAddress);
		server.handle("Dorrorio/ConsigneeAddress/addConsigneeAddress.do", this::addConsigneeAddress);
		server.handle("Dorrorio/ConsigneeAddress/updateConsigneeAddress.do", this::updateConsigneeAddress);
		server.handle("Dorrorio/area/findArea.do", this::findArea);
	}

	// the user of the session, else of the id the call sends
	private JsonObject user(Request req) {
		JsonObject user = server.currentUser(req);
		return user != null ? user : store.find("users", "id", req.param("id"));
	}

	// id, sex and/or age
	private Reply uploadUser(Request req) {
		JsonObject user = user(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		if (req.param("sex") != null) {
			user.addProperty("sex", req.param("sex"));
		}
		if (req.param("age") != null) {
			try {
				user.addProperty("age", Integer.parseInt(req.param("age")));
			} catch (NumberFormatException e) {
				return Reply.fail("年龄格式不正确");
			}
		}
		return Reply.ok("修改成功", AccountApi.publicUser(user));
	}

	// multipart: the picture in any file part; answers its URL
	private Reply uploadPortrait(Request req) {
		JsonObject user = server.sessionUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		if (req.files().isEmpty()) {
			return Reply.fail("请选择图片");
		}
		String name = "portrait_" + user.get("id").getAsString() + "_" + System.currentTimeMillis() + ".png";
		store.putFile(name, req.files().values().iterator().next().bytes);
		String url = req.absoluteUrl("files/" + name);
		user.addProperty("portrait", url);
		return Reply.ok("上传成功", url);
	}

	// code (SMS type 9), password
	private Reply changeoPassword(Request req) {
		JsonObject user = server.sessionUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		String password = req.param("password", "");
		if (password.isEmpty()) {
			return Reply.fail("请输入新密码");
		}
		if (!server.account().checkCode(user.get("phone").getAsString(), "9", req.param("code"))) {
			return Reply.fail("验证码错误");
		}
		user.addProperty("password", password);
		server.closeSession(req);
		return Reply.ok("密码修改成功，请重新登录", null);
	}

	// userId
	private Reply findConsigneeAddress(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array("addresses")) {
			if (ownedBy(e.getAsJsonObject(), user)) {
				list.add(e);
			}
		}
		return Reply.ok(list);
	}

	// userId, consigneeAddressId
	private Reply defaultAddress(Request req) {
		JsonObject user = server.currentUser(req);
		JsonObject address = address(req.param("consigneeAddressId"), user);
		if (address == null) {
			return Reply.fail("收货地址不存在");
		}
		for (JsonElement e : store.array("addresses")) {
			if (ownedBy(e.getAsJsonObject(), user)) {
				e.getAsJsonObject().addProperty("defaultAddress", e == address ? 1 : 0);
			}
		}
		return Reply.ok("设置成功", null);
	}

	// consigneeAddressId
	private Reply deleteConsigneeAddress(Request req) {
		JsonObject address = address(req.param("consigneeAddressId"), server.currentUser(req));
		if (address == null) {
			return Reply.fail("收货地址不存在");
		}
		store.array("addresses").remove(address);
		return Reply.ok("删除成功", null);
	}

	// userId, consigneeAddress ("area^detail"), person, phone, postcode, areaCode; the first one is the default
	private Reply addConsigneeAddress(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		if (req.param("person", "").isEmpty() || req.param("consigneeAddress", "").isEmpty()) {
			return Reply.fail("请填写收货人和收货地址");
		}
		boolean first = true;
		for (JsonElement e : store.array("addresses")) {
			first &= !ownedBy(e.getAsJsonObject(), user);
		}
		JsonObject address = new JsonObject();
		address.addProperty("id", store.nextId("addresses"));
		address.addProperty("userId", user.get("id").getAsString());
		address.addProperty("defaultAddress", first ? 1 : 0);
		fill(address, req);
		store.array("addresses").add(address);
		return Reply.ok("添加成功", address);
	}

	// id, userId, consigneeAddress, person, phone, postcode, areaCode
	private Reply updateConsigneeAddress(Request req) {
		JsonObject address = address(req.param("id"), server.currentUser(req));
		if (address == null) {
			return Reply.fail("收货地址不存在");
		}
		fill(address, req);
		return Reply.ok("修改成功", address);
	}

	// clazz (1 province, 2 city, 3 area), parentId; answers [{id, city, postcode}]
	private Reply findArea(Request req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array("areas")) {
			JsonObject area = e.getAsJsonObject();
			if (area.get("clazz").getAsString().equals(req.param("clazz"))
					&& (req.param("parentId") == null || req.param("parentId").equals(area.get("parentId").getAsString()))) {
				JsonObject city = new JsonObject();
				city.add("id", area.get("id"));
				city.add("city", area.get("city"));
				city.add("postcode", area.get("postcode"));
				list.add(city);
			}
		}
		return Reply.ok(list);
	}

	private static boolean ownedBy(JsonObject address, JsonObject user) {
		return user != null && address.get("userId").getAsString().equals(user.get("id").getAsString());
	}

	private JsonObject address(String id, JsonObject user) {
		JsonObject address = store.find("addresses", "id", id);
		return address != null && ownedBy(address, user) ? address : null;
	}

	private static void fill(JsonObject address, Request req) {
		for (String key : new String[] { "consigneeAddress", "person", "phone", "postcode", "areaCode" }) {
			address.addProperty(key, req.param(key, ""));
		}
	}
}
