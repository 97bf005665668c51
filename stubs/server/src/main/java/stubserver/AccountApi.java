/*
 * A stand-in for the app's backend, which can't be reached: the account calls (validation codes,
 * register, login, reset password, session check, logout, app version, feedback).
 * Passwords arrive as the text the app's utils.AES makes; they are kept and compared as that text.
 * The SMS gateway is stood in for by the console: each validation code is printed there.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AccountApi {

	private final StubServer server;
	private final Store store;
	/** phone + "#" + type -> the last code sent */
	private final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	AccountApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
		server.handle("Dorrorio/validation/getValidateCode.do", this::getValidateCode);
		server.handle("Dorrorio/user/register.do", this::register);
		server.handle("Dorrorio/user/remLogin.do", this::remLogin);
		server.handle("Dorrorio/user/resetPassword.do", this::resetPassword);
		server.handle("Dorrorio/user/getUserInfo.do", this::getUserInfo);
		server.handle("Dorrorio/user/logout.do", this::logout);
		server.handle("Dorrorio/version/getNewVersion.do", this::getNewVersion);
		server.handle("Dorrorio/feedback/saveFeedback.do", this::saveFeedback);
	}

	/** The last code sent to the phone for the type and not used yet, or null (for tests). */
	public String lastCode(String phone, int type) {
		synchronized (store) {
			return codes.get(phone + "#" + type);
		}
	}

	/** True when the code is the one sent to the phone for the type; a right code is used up. */
	public boolean checkCode(String phone, String type, String code) {
		synchronized (store) {
			String key = phone + "#" + type;
			if (code != null && code.equals(codes.get(key))) {
				codes.remove(key);
				return true;
			}
			return false;
		}
	}

	public JsonObject findUser(String phone) {
		return store.find("users", "phone", phone);
	}

	/** The user as the app reads it (bean.User), without the password. */
	public static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	// phone, type (1 register, 2 reset password, ...)
	private Reply getValidateCode(Request req) {
		String phone = req.param("phone", "");
		String type = req.param("type", "");
		if (phone.isEmpty() || type.isEmpty()) {
			return Reply.fail("请输入手机号");
		}
		if ("1".equals(type) && findUser(phone) != null) {
			return Reply.fail("该手机号已注册");
		}
		if ("2".equals(type) && findUser(phone) == null) {
			return Reply.fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "#" + type, code);
		System.out.println("[SMS] " + phone + " type " + type + " code " + code);
		return Reply.ok("验证码已发送", null);
	}

	// phone, code (type 1), passWord
	private Reply register(Request req) {
		String phone = req.param("phone", "");
		String password = req.param("passWord", "");
		if (phone.isEmpty() || password.isEmpty()) {
			return Reply.fail("请输入手机号和密码");
		}
		if (findUser(phone) != null) {
			return Reply.fail("该手机号已注册");
		}
		if (!checkCode(phone, "1", req.param("code"))) {
			return Reply.fail("验证码错误");
		}
		JsonObject user = new JsonObject();
		user.addProperty("id", store.nextId("users"));
		user.addProperty("phone", phone);
		user.addProperty("password", password);
		user.addProperty("username", phone);
		user.addProperty("sex", "保密");
		user.addProperty("age", 0);
		user.addProperty("role", 0);
		user.addProperty("portrait", "");
		store.array("users").add(user);
		return Reply.ok("注册成功", publicUser(user));
	}

	// phone, passwd
	private Reply remLogin(Request req) {
		JsonObject user = findUser(req.param("phone"));
		String password = req.param("passwd");
		if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
			return Reply.fail("手机号或密码错误");
		}
		String key = server.openSession(user.get("id").getAsString());
		return Reply.ok("登录成功", publicUser(user)).header("Set-Cookie", "swdKey=" + key + "; Path=/");
	}

	// phone, code (type 2), passWord
	private Reply resetPassword(Request req) {
		String phone = req.param("phone", "");
		String password = req.param("passWord", "");
		JsonObject user = findUser(phone);
		if (user == null) {
			return Reply.fail("该手机号未注册");
		}
		if (password.isEmpty()) {
			return Reply.fail("请输入新密码");
		}
		if (!checkCode(phone, "2", req.param("code"))) {
			return Reply.fail("验证码错误");
		}
		user.addProperty("password", password);
		return Reply.ok("密码重置成功，请使用新密码登录", null);
	}

	private Reply getUserInfo(Request req) {
		JsonObject user = server.sessionUser(req);
		return user != null ? Reply.ok(publicUser(user)) : Reply.notLoggedIn();
	}

	private Reply logout(Request req) {
		server.closeSession(req);
		return Reply.ok("退出成功", null);
	}

	// seed "version": appName, appUrl (a files/ path of this server, or a full URL), versionNumber, log ('#' between lines)
	private Reply getNewVersion(Request req) {
		JsonObject version = store.object("version").deepCopy();
		String url = version.get("appUrl").getAsString();
		if (!url.startsWith("http")) {
			version.addProperty("appUrl", req.absoluteUrl(url));
		}
		return Reply.ok(version);
	}

	// userId, content
	private Reply saveFeedback(Request req) {
		String content = req.param("content", "");
		if (content.trim().isEmpty()) {
			return Reply.fail("请输入反馈内容");
		}
		if (content.length() > 200) {
			return Reply.fail("内容过长");
		}
		JsonObject user = server.currentUser(req);
		JsonObject feedback = new JsonObject();
		feedback.addProperty("id", store.nextId("feedbacks"));
		feedback.addProperty("userId", user != null ? user.get("id").getAsString() : req.param("userId", ""));
		feedback.addProperty("content", content);
		feedback.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		store.array("feedbacks").add(feedback);
		return Reply.ok("提交成功", null);
	}
}
