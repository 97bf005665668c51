/*
 * Robolectric tests cover the profile screens: name, sex, age, role, portrait upload, password
 * change and the address list with its create, edit, delete, default and choose flows. setUp
 * clears the static login state and creates a fresh user, whose server record the tests edit
 * before opening screens and read back afterwards. openProfile logs in and starts the profile, tap
 * clicks the nearest clickable ancestor of a text, and addAddress writes addresses straight into
 * the server's store.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.userinfo.AddressListActivity;
import com.dorrorio.swd.activity.userinfo.CreateAddressActivity;
import com.dorrorio.swd.activity.userinfo.SelectAddressActivity;
import com.dorrorio.swd.activity.userinfo.SelectPhotoActivity;
import com.dorrorio.swd.activity.userinfo.UpdateAddress;
import com.dorrorio.swd.activity.userinfo.UpdatePassword;
import com.dorrorio.swd.activity.userinfo.UpdateUserSex;
import com.dorrorio.swd.activity.userinfo.UserInfoMainActivity;
import com.dorrorio.swd.bean.Address;
import com.dorrorio.swd.utils.HeadUtils;
import com.dorrorio.swd.utils.UserUtils;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private AppDriver app;
	private final Application ctx = RuntimeEnvironment.getApplication();
	private String phone;
	private JsonObject user;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// These are static, so clearing them keeps one test's login from carrying into the next.
		AppConfig.logined = false;
		MyApplication.swdKey = "";
		phone = AppDriver.newUser();
		user = AppDriver.server().account().findUser(phone);
	}

	@Test
	public void profileShowsTheUserAndChangesTheAge() {
		user.addProperty("username", "李四");
		// Role 1 is expected to show as 教师, and an unset sex as 保密.
		user.addProperty("role", 1);
		openProfile();
		assertEquals("李四", app.text("username"));
		assertEquals("保密", app.text("sex"));
		assertEquals("教师", app.text("role"));
		tap("年龄");
		app.type("edit_age", "18");
		app.click("确定");
		app.waitFor(() -> "18".equals(app.text("age")));
		// The new age must also reach the server's record.
		assertEquals(18, user.get("age").getAsInt());
	}

	@Test
	public void portraitFromTheGalleryIsUploadedAndServed() throws Exception {
		openProfile();
		app.click("ui_head");
		app.waitFor(SelectPhotoActivity.class);
		app.click("pick_photo");
		File picture = new File(ctx.getCacheDir(), "picked.png");
		// An 8 by 8 PNG written to the cache directory stands as the picked gallery picture.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
		app.photo(picture);
		// Waits until the portrait URL is stored for this phone. It must then match the server
		// record and UserUtils and name a file the server holds.
		app.waitFor(() -> !new HeadUtils(ctx).getPortrait(phone).isEmpty());
		String url = new HeadUtils(ctx).getPortrait(phone);
		assertEquals(url, user.get("portrait").getAsString());
		assertEquals(url, new UserUtils(ctx).getPortrait());
		assertTrue(url.startsWith(AppDriver.server().baseUrl() + "files/"));
		assertNotNull(AppDriver.server().store().file(url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void sexChoiceMovesTheTickAndTheProfileFollows() {
		openProfile();
		tap("性别");
		app.waitFor(UpdateUserSex.class);
		// The tick starts on secrecy; woman shows no tick.
		assertTrue(app.shows("secrecy") && !app.shows("woman"));
		tap("女");
		app.waitFor(() -> app.shows("woman") && !app.shows("secrecy"));
		app.click("common_title_left_back");
		app.waitFor(UserInfoMainActivity.class);
		assertEquals("女", app.text("sex"));
		assertEquals("女", user.get("sex").getAsString());
	}

	@Test
	public void changePasswordChecksItsInputsThenAsksForLoginWithTheNewOne() {
		openProfile();
		tap("修改密码");
		app.waitFor(UpdatePassword.class);
		// A 5-character password is rejected by length before the other checks run.
		submitPassword("12345", "12345", "", "请输入6-16位新密码");
		submitPassword("newpass1", "newpass2", "", "两次新密码不一致");
		app.click("get_validate_code");
		app.waitFor(() -> AppDriver.server().account().lastCode(phone, 9) != null);
		String code = AppDriver.server().account().lastCode(phone, 9);
		// Dropping the first character leaves a code one digit short of the required six.
		submitPassword("newpass1", "newpass1", code.substring(1), "请输入6位验证码");
		submitPassword("newpass1", "newpass1", code, "密码修改成功，请重新登录");
		// The login screen is closed and a fresh login with the new password proves the change
		// took.
		app.waitFor(LoginActivity.class).finish();
		app.login(phone, "newpass1");
	}

	@Test
	public void newAddressTakesItsAreaLevelByLevelAndIsListed() {
		openProfile();
		tap("收货地址");
		app.waitFor(AddressListActivity.class);
		app.click("新增收货地址");
		app.waitFor(CreateAddressActivity.class);
		app.type("name", "王五");
		// A 10-digit phone must be refused on save.
		app.type("phone_number", "1390000000");
		app.type("detailed_address", "学府路8号");
		app.click("save");
		// The toast is read at once, so the format check runs without a server round trip.
		assertEquals("手机号格式不正确", app.latestToast());
		app.type("phone_number", "13900000000");
		app.click("location");
		app.waitFor(SelectAddressActivity.class);
		pick("广东省", "深圳市");
		app.click("common_title_left_back");
		// Back from the city level returns to the province level, which lists 北京市 and not 深圳市's
		// siblings.
		app.waitFor(() -> app.shows("北京市") && !app.shows("深圳市"));
		pick("广东省", "广州市");
		pick("广州市", "天河区");
		app.click("天河区");
		app.waitFor(CreateAddressActivity.class);
		assertEquals("广东省广州市天河区", app.text("location"));
		assertEquals("510630", app.text("post_code"));
		app.click("save");
		app.waitFor(AddressListActivity.class);
		app.waitFor(() -> app.shows("王五"));
		assertEquals("广东省广州市天河区学府路8号", app.text("address"));
		JsonObject saved = AppDriver.server().store().find("addresses", "userId", user.get("id").getAsString());
		assertEquals("440106", saved.get("areaCode").getAsString());
		// The first saved address of a user becomes its default.
		assertEquals(1, saved.get("defaultAddress").getAsInt());
	}

	@Test
	public void consigneeComesFromAPickedContactWithItsPhoneCleaned() {
		openProfile();
		app.start(CreateAddressActivity.class);
		app.click("通讯录");
		// The picked number loses its +86 prefix, spaces and dashes, leaving 11 digits.
		app.contact("赵六", "+86 139-0000-1111");
		assertEquals("赵六", app.text("name"));
		assertEquals("13900001111", app.text("phone_number"));
	}

	@Test
	public void addressesAreEditedDeletedMadeDefaultAndChosen() {
		// 甲 is the default and is expected in row 0, with 乙 in row 1.
		addAddress("甲", 1);
		String second = addAddress("乙", 0);
		app.login(phone, AppDriver.PASSWORD);
		app.start(AddressListActivity.class);
		app.waitFor(() -> app.shows("甲") && app.shows("乙"));
		rowView(1, R.id.editing_address).performClick();
		app.waitFor(UpdateAddress.class);
		app.type("name", "丙");
		app.click("save");
		app.waitFor(() -> "修改成功".equals(app.latestToast()));
		// Sends the key straight to the current activity, so its own back handling runs.
		app.current().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.waitFor(AddressListActivity.class);
		app.waitFor(() -> app.shows("丙") && !app.shows("乙"));
		rowView(0, R.id.delete_address).performClick();
		app.click("确定");
		app.waitFor(() -> !app.shows("甲"));
		assertNull(AppDriver.server().store().find("addresses", "person", "甲"));
		// With 甲 deleted, row 0 holds the renamed second address; its box is clickable only while
		// it is not the default.
		CheckBox box = (CheckBox) rowView(0, R.id.default_address);
		assertTrue(box.isClickable() && !box.isChecked());
		box.performClick();
		app.waitFor(() -> box.isChecked() && !box.isClickable());
		assertEquals(1, AppDriver.server().store().find("addresses", "id", second).get("defaultAddress").getAsInt());
		// This extra opens the list in choose mode, where tapping a row returns the Address under
		// the ConfirmOrdersActivity key.
		AddressListActivity choose = app.start(new Intent(ctx, AddressListActivity.class).putExtra("AddressListActivity", 1));
		app.waitFor(() -> app.shows("丙"));
		app.clickItem("address_listView", 0);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals(second, ((Address) shadowOf(choose).getResultIntent().getSerializableExtra("ConfirmOrdersActivity")).getId());
	}

	@Test
	public void aBrokenReplyToSavingAnAddressEndsTheWait() {
		addAddress("甲", 1);
		app.login(phone, AppDriver.PASSWORD);
		app.start(AddressListActivity.class);
		app.waitFor(() -> app.shows("甲"));
		rowView(0, R.id.editing_address).performClick();
		app.waitFor(UpdateAddress.class);
		String path = "Dorrorio/ConsigneeAddress/updateConsigneeAddress.do";
		StubServer.Handler old = AppDriver.server().handler(path);
		// A non-JSON reply must end in a parse-error toast and close the wait dialog.
		AppDriver.server().handle(path, req -> Reply.raw("系统维护中"));
		try {
			app.click("save");
			app.waitFor(() -> "解析异常".equals(app.latestToast()));
		} finally {
			AppDriver.server().handle(path, old);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private void openProfile() {
		app.login(phone, AppDriver.PASSWORD);
		app.start(UserInfoMainActivity.class);
	}

	/** Taps the row with the text and waits for the next level to show the expected entry. */
	private void pick(String text, String expected) {
		app.click(text);
		app.waitFor(() -> app.shows(expected));
	}

	private void submitPassword(String password, String again, String code, String toast) {
		app.type("passwd_1", password);
		app.type("passwd_2", again);
		app.type("validate_code", code);
		app.click("提交");
		app.waitFor(() -> toast.equals(app.latestToast()));
	}

	/** Clicks the clickable row that holds the text. */
	private void tap(String text) {
		View view = app.find(text);
		// Climbs from the text view to the first clickable ancestor, which is the row.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.run(100);
	}

	private View rowView(int position, int id) {
		// getChildAt counts on-screen rows, so position is the visible row, not the adapter
		// position.
		return ((ListView) app.find("address_listView")).getChildAt(position).findViewById(id);
	}

	private String addAddress(String person, int isDefault) {
		JsonObject address = new JsonObject();
		// Writes straight into the store, skipping the app's save flow; the caret separates area
		// from street in the address text.
		String id = AppDriver.server().store().nextId("addresses");
		address.addProperty("id", id);
		address.addProperty("userId", user.get("id").getAsString());
		address.addProperty("person", person);
		address.addProperty("phone", phone);
		address.addProperty("consigneeAddress", "北京市北京市海淀区^中关村1号");
		address.addProperty("defaultAddress", isDefault);
		address.addProperty("areaCode", "110108");
		address.addProperty("postcode", "100080");
		AppDriver.server().store().array("addresses").add(address);
		return id;
	}
}
