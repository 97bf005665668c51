/*
 * Robolectric tests of the account flows, driving the app through AppDriver against a shared
 * StubServer. They cover login and its failures, registration and password reset with the codes
 * the server records, and the resend countdown. They also cover the user-info service, the about
 * screen's update download, explanation and feedback, and logout. Tests that replace a server
 * handler put the previous one back in finally, because the server lives for the whole JVM. The
 * helpers at the end fail a login on the real screen, wait for a recorded code, click by text, and
 * call server paths directly with a cookie.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.dorrorio.swd.activity.AboutUsActivity;
import com.dorrorio.swd.activity.AppExplain;
import com.dorrorio.swd.activity.Feedback;
import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.RegisterActivity;
import com.dorrorio.swd.activity.ResetPasswordActivity;
import com.dorrorio.swd.activity.userinfo.UserInfoMainActivity;
import com.dorrorio.swd.server.GetUserInfo;
import com.dorrorio.swd.utils.UserUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountApi;
import stubserver.Reply;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private AppDriver app;
	private final Application ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// Both values are statics that outlive a single test, so each test starts logged out with
		// no session key.
		AppConfig.logined = false;
		MyApplication.swdKey = "";
	}

	@Test
	public void logsInWithTheSeedAccount() throws Exception {
		app.login(AppDriver.PHONE, AppDriver.PASSWORD);
		// A non-empty session key shows that the login reply was taken in.
		assertTrue(!MyApplication.swdKey.isEmpty());
	}

	@Test
	public void registersWithTheCodeFromTheServerThenLogsIn() {
		String phone = "13600000001";
		app.start(RegisterActivity.class);
		app.type("phone_number", phone);
		app.click("get_validate_code");
		// Type 1 is the code kind used for registration, as in AppDriver.newUser; the reset tests
		// below use type 2.
		app.type("validate_code", code(phone, 1));
		app.type("password", "abc123");
		app.click("register");
		app.waitFor(() -> app.shows("注册成功"));
		app.click("确定");
		app.login(phone, "abc123");
		assertEquals(phone, new UserUtils(ctx).getPhone());
	}

	@Test
	public void loginRefusesAMalformedPhoneBeforeAnyCallAndShowsTheServersMessage() {
		// A 10-digit number must fail with the format message and leave no dialog. Then a wrong
		// password must show the server's text and set no session key.
		loginFails("1380000000", AppDriver.PASSWORD, ctx.getString(R.string.phone_type_err));
		assertNull(ShadowDialog.getLatestDialog());
		loginFails(AppDriver.PHONE, "wrong-pw", "手机号或密码错误");
		assertEquals("", MyApplication.swdKey);
	}

	@Test
	public void aLoginReplyWithoutTheSessionKeyEndsTheWaitUnlogged() {
		String path = "Dorrorio/user/remLogin.do";
		StubServer.Handler old = AppDriver.server().handler(path);
		// The replacement answers success with the public user record only, and the app must end
		// its wait with "登录失败" and stay logged out.
		AppDriver.server().handle(path, req -> Reply.ok("登录成功", AccountApi.publicUser(AppDriver.server().account().findUser(AppDriver.PHONE))));
		try {
			loginFails(AppDriver.PHONE, AppDriver.PASSWORD, "登录失败");
		} finally {
			AppDriver.server().handle(path, old);
		}
		assertFalse(AppConfig.logined);
	}

	@Test
	public void theSessionServiceKeepsTheStoredUserWhenTheServerCantBeReached() {
		String phone = AppDriver.newUser();
		app.login(phone, AppDriver.PASSWORD);
		String path = "Dorrorio/user/getUserInfo.do";
		StubServer.Handler old = AppDriver.server().handler(path);
		AtomicBoolean asked = new AtomicBoolean();
		// The handler records that it was asked and then throws, so the service's request fails.
		AppDriver.server().handle(path, req -> {
			asked.set(true);
			throw new IllegalStateException("服务暂停");
		});
		try {
			Robolectric.buildService(GetUserInfo.class).create();
			app.waitFor(asked::get);
			// After the server was asked, the extra 500 ms lets the service finish handling the
			// failure before the assertions run.
			app.run(500);
		} finally {
			AppDriver.server().handle(path, old);
		}
		assertTrue(AppConfig.logined);
		assertEquals(phone, new UserUtils(ctx).getPhone());
	}

	@Test
	public void splashLogsInWithTheSavedAccountAndTheSessionServiceLogsOutOnCode3() throws Exception {
		String phone = AppDriver.newUser();
		// Writes the saved phone and password into the "userInfo" preferences that the launch flow
		// is expected to log in with.
		ctx.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("user", phone)
				.putString("password", AppDriver.PASSWORD).commit();
		app.launch();
		app.waitFor(() -> AppConfig.logined && !MyApplication.swdKey.isEmpty());
		assertEquals(phone, new UserUtils(ctx).getPhone());
		// A live session answers code 0. After logout.do the same key answers 3, as
		// logoffEndsTheSessionOnTheServer also checks, and the service must then log out and clear
		// the stored user id.
		assertEquals(0, post("Dorrorio/user/getUserInfo.do", MyApplication.swdKey).get("code").getAsInt());
		post("Dorrorio/user/logout.do", MyApplication.swdKey);
		Robolectric.buildService(GetUserInfo.class).create();
		app.waitFor(() -> !AppConfig.logined);
		assertEquals("", new UserUtils(ctx).getUserId());
	}

	@Test
	public void resetPasswordRetiresTheOldOne() {
		String phone = AppDriver.newUser();
		app.start(ResetPasswordActivity.class);
		app.type("phone_number", phone);
		app.click("get_validate_code");
		app.type("validate_code", code(phone, 2));
		app.type("password", "654321");
		app.type("password2", "654321");
		app.click("reset_password");
		app.waitFor(() -> app.shows("密码重置成功，请使用新密码登录"));
		app.click("确定");
		// The old password must now be refused before the new one logs in.
		loginFails(phone, AppDriver.PASSWORD, "手机号或密码错误");
		app.login(phone, "654321");
	}

	@Test
	public void resetPasswordSendsNoOtherCodeDuringTheCountdown() {
		String phone = AppDriver.newUser();
		app.start(ResetPasswordActivity.class);
		app.type("phone_number", phone);
		app.click("get_validate_code");
		String code = code(phone, 2);
		// Waits until the button shows the countdown text, then clicks again during it; the last
		// recorded code must still be the first one.
		app.waitFor(() -> app.text("get_validate_code").endsWith("秒后重新获取"));
		app.click("get_validate_code");
		app.run(1000);
		assertEquals(code, AppDriver.server().account().lastCode(phone, 2));
	}

	@Test
	public void aboutOffersTheNewerVersionWhoseFinishedDownloadIsHandedToTheInstaller() {
		app.start(AboutUsActivity.class);
		assertEquals("v 1.0", app.text("current_version"));
		app.waitFor(() -> "检测到新版本".equals(app.text("version_tip")));
		tap("版本更新");
		app.waitFor(() -> app.shows("新版本") && app.shows("优化登录流程"));
		app.click("立即更新");
		// The app is expected to keep its download id in the "download" preferences, and that id
		// is used to look up the request whose URL is checked.
		long id = ctx.getSharedPreferences("download", Context.MODE_PRIVATE).getLong("id", -1);
		DownloadManager.Request request = shadowOf((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		assertEquals(AppDriver.server().baseUrl() + "files/swd.apk", shadowOf(request).getUri().toString());
		// AppDriver.run fetches the file and broadcasts completion, after which screen() must list
		// the install intent the app sent.
		app.run(200);
		assertTrue(new java.io.File(shadowOf(request).getDestination().getPath()).length() > 0);
		assertTrue(app.screen().contains("intent: android.intent.action.VIEW application/vnd.android.package-archive content://downloads/"));
	}

	@Test
	public void aboutOpensTheExplanationAndFeedbackWhichRefusesOver200CharactersAndIsKept() throws Exception {
		app.login(AppDriver.newUser(), AppDriver.PASSWORD);
		app.start(AboutUsActivity.class);
		app.click("软件说明");
		app.waitFor(AppExplain.class);
		assertEquals("软件说明", app.text("common_title_content"));
		app.click("common_title_left_back");
		app.click("feedback");
		app.waitFor(Feedback.class);
		JsonArray feedbacks = AppDriver.server().store().array("feedbacks");
		int before = feedbacks.size();
		// new String(new char[201]) is 201 NUL characters, and replace turns them into 201 copies
		// of one character, one over the limit in the test name.
		app.type("et_feedback", new String(new char[201]).replace('\0', '好'));
		app.click("提交");
		assertEquals("内容过长", app.latestToast());
		app.type("et_feedback", "希望增加夜间模式");
		app.click("提交");
		app.waitFor(() -> app.shows("提交成功"));
		app.waitFor(AboutUsActivity.class);
		// feedbacks is the server's live store array, so it grows by exactly one only if the short
		// text was kept and the long one was not.
		assertEquals(before + 1, feedbacks.size());
		JsonObject kept = feedbacks.get(before).getAsJsonObject();
		assertEquals("希望增加夜间模式", kept.get("content").getAsString());
		assertEquals(new UserUtils(ctx).getUserId(), kept.get("userId").getAsString());
	}

	@Test
	public void logoffEndsTheSessionOnTheServer() throws Exception {
		app.login(AppDriver.newUser(), AppDriver.PASSWORD);
		String key = MyApplication.swdKey;
		app.start(UserInfoMainActivity.class);
		app.click("退出登录");
		// Waits both for logout and for the user-info screen to leave the top.
		app.waitFor(() -> !AppConfig.logined && !(app.current() instanceof UserInfoMainActivity));
		assertEquals("", MyApplication.swdKey);
		// The key from before logout must now get code 3 from the server.
		assertEquals(3, post("Dorrorio/user/getUserInfo.do", key).get("code").getAsInt());
	}

	private void loginFails(String phone, String password, String toast) {
		app.start(LoginActivity.class);
		app.type("phone_number", phone);
		app.type("password", password);
		app.click("login");
		app.waitFor(() -> toast.equals(app.latestToast()));
		// Finishing the screen and running 100 ms lets AppDriver drop it from its stack before the
		// next start.
		app.current(LoginActivity.class).finish();
		app.run(100);
	}

	/** The SMS code the server printed for the phone and type. */
	private String code(String phone, int type) {
		// The code request is sent asynchronously by the app, so this waits until the server has
		// recorded a code for that phone and type.
		app.waitFor(() -> AppDriver.server().account().lastCode(phone, type) != null);
		return AppDriver.server().account().lastCode(phone, type);
	}

	/** Clicks the clickable row that holds the text. */
	private void tap(String text) {
		View view = app.find(text);
		// Climbs from the text view to the nearest clickable ancestor; the loop assumes one
		// exists.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.run(100);
	}

	/**
	 * Posts with no body, only the session cookie, and parses the reply as a JSON object.
	 */
	private static JsonObject post(String path, String swdKey) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + path).openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("Cookie", "swdKey=" + swdKey);
		return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
