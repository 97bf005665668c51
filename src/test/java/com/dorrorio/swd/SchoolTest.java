/*
 * Robolectric tests that drive the school-fee screens through an AppDriver, which logs in, starts
 * screens, clicks and types by view id or visible text, and waits, while a StubServer answers the
 * app's requests. Each test begins with signedIn, which leaves a fresh account on
 * GenerationPayment, and then binds students with bind. row finds a student's list row by name,
 * and swipe slides that row open to reach its hidden buttons. settle follows each step that sends
 * a request, so assertions run only after the loading dialog has closed. Server-side effects are
 * checked by reading the store arrays directly, such as schoolBindings and schoolFeeOrders.
 */
package com.dorrorio.swd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.swd.activity.home.gp.AddActivity;
import com.dorrorio.swd.activity.home.gp.BuildStudents;
import com.dorrorio.swd.activity.home.gp.ConfirmModify;
import com.dorrorio.swd.activity.home.gp.GenerationPayment;
import com.dorrorio.swd.activity.home.gp.PaymentDetails;
import com.dorrorio.swd.activity.home.gp.PaymentOrder;
import com.dorrorio.swd.activity.home.gp.PaymentRecord;
import com.dorrorio.swd.activity.home.gp.UpdateStudents;
import com.dorrorio.swd.activity.home.gp.ValidationStudents;
import com.dorrorio.swd.activity.home.gp.bean.Uniform;
import com.dorrorio.swd.activity.mywallet.PayTuition;
import com.dorrorio.swd.views.SwipeLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

	@Test
	public void bindsAStudentAndListsIt() throws Exception {
		// A new account has no bindings, so the list screen answers its first load with a toast
		// instead of rows.
		AppDriver app = signedIn(null);
		assertEquals("您还没有绑定学生", app.latestToast());
		bind(app, "张小明", "S2024001");
		// row returns null unless a visible row shows that name, so a failed binding makes text
		// throw here; the grade cell carries the grade and class names joined.
		assertEquals("张小明", text(row(app, "张小明"), R.id.name));
		assertEquals("一年级一班", text(row(app, "张小明"), R.id.grade));
		assertEquals("阳光小学", text(row(app, "张小明"), R.id.school));
		// app.click takes either a view id name or visible text; here it is text.
		app.click("缴费记录");
		app.waitFor(PaymentRecord.class);
	}

	@Test
	public void studentNeedsNameAndNumberAndMustExist() throws Exception {
		AppDriver app = signedIn(null);
		app.click("+ 新增缴费账户");
		app.waitFor(BuildStudents.class);
		// Empty fields are checked in order, name first and then number, and each check toasts
		// without leaving BuildStudents.
		app.click("下一步");
		assertEquals("姓名不能为空", app.latestToast());
		app.type("student_name", "张小明");
		app.click("下一步");
		assertEquals("学号不能为空", app.latestToast());
		app.type("school_id_et", "S2024999");
		app.click("下一步");
		// An unknown number is refused by the server, so settle waits for that answer; the refusal
		// shows the err_tip view rather than a toast.
		settle(app);
		assertTrue(app.shows("err_tip"));
		app.type("school_id_et", "S2024001");
		app.click("下一步");
		// With a known number on the same screen, the flow moves on, and the validation screen
		// fills in the teacher and guardian from the server's record.
		app.waitFor(ValidationStudents.class);
		assertEquals("班主任：王老师", app.text("teacher"));
		assertEquals("监护人：张三", app.text("guardian"));
	}

	@Test
	public void unbindsAStudent() throws Exception {
		AppDriver app = signedIn(null);
		// The phone comes from the app's saved user, so the server's bindings can later be counted
		// for this account alone.
		String phone = new com.dorrorio.swd.utils.UserUtils(app.current()).getPhone();
		bind(app, "张小明", "S2024001");
		bind(app, "李小红", "S2024002");
		// delete_student lies under the row's front view, so swipe opens the row first and the
		// button is then clicked directly.
		swipe(app, row(app, "李小红")).findViewById(R.id.delete_student).performClick();
		// Gives the confirmation dialog time to appear before its message is checked.
		app.run(100);
		assertTrue(app.shows("确定删除学生李小红吗？"));
		app.click("确定");
		settle(app);
		assertEquals("删除成功", app.latestToast());
		// Comparing with null checks that the row is gone from the visible list.
		assertEquals(null, row(app, "李小红"));
		assertNotNull(row(app, "张小明"));
		// Counting only this phone's bindings shows that the server removed exactly the one
		// student and kept the other.
		int bound = 0;
		for (com.google.gson.JsonElement e : AppDriver.server().store().array("schoolBindings")) {
			bound += phone.equals(e.getAsJsonObject().get("phone").getAsString()) ? 1 : 0;
		}
		assertEquals(1, bound);
	}

	@Test
	public void changesAStudentsClass() throws Exception {
		AppDriver app = signedIn(null);
		bind(app, "王小刚", "S2024003");
		swipe(app, row(app, "王小刚")).findViewById(R.id.update_studentinfo).performClick();
		app.waitFor(UpdateStudents.class);
		// pickSchool searches by part of the name and then picks the full name from the results.
		pickSchool(app, "阳光小", "阳光小学");
		assertEquals("一年级", app.text("grade"));
		// Choosing a grade and then a class each loads data from the server, hence settle after
		// each; the chosen class brings its teacher's name.
		app.click("二年级");
		settle(app);
		app.click("二班");
		settle(app);
		assertEquals("钱老师", app.text("teacher_name"));
		app.click("确认修改");
		app.waitFor(ConfirmModify.class);
		// The label has a full-width space between its two characters, so the expected text must
		// contain the same character.
		assertEquals("班　级：二班", app.text("student_class"));
		// The confirm screen's button has the same label; submitting returns to the list, which
		// toasts and shows the new grade and class.
		app.click("确认修改");
		app.waitFor(GenerationPayment.class);
		settle(app);
		assertEquals("修改成功", app.latestToast());
		assertEquals("二年级二班", text(row(app, "王小刚"), R.id.grade));
	}

	@Test
	public void anotherSchoolDropsTheOldClassAndTeacher() throws Exception {
		AppDriver app = signedIn(null);
		bind(app, "王小刚", "S2024003");
		swipe(app, row(app, "王小刚")).findViewById(R.id.update_studentinfo).performClick();
		app.waitFor(UpdateStudents.class);
		pickSchool(app, "阳光小", "阳光小学");
		app.click("二年级");
		settle(app);
		app.click("一班");
		settle(app);
		assertEquals("赵老师", app.text("teacher_name"));
		// Switching to another school after a class was chosen resets the form to that school's
		// data.
		pickSchool(app, "实验", "实验中学");
		// the grade pop-up is left without a choice
		assertEquals("初一", app.text("grade"));
		// Class and teacher are cleared, not carried over from the first school.
		assertEquals("", app.text("class_name"));
		assertEquals("", app.text("teacher_name"));
		// The class chooser now lists only the new school's classes, so the old 二班 is not offered.
		app.click("classroom_ll");
		assertFalse(app.shows("二班"));
		app.click("确认修改");
		app.waitFor(ConfirmModify.class);
		// Confirming with no class passes through and shows an empty class on the confirm screen.
		assertEquals("班　级：", app.text("student_class"));
	}

	@Test
	public void bindingFromAScreenOpenedWithoutTheFlowOpensTheStudentList() throws Exception {
		AppDriver app = signedIn(null);
		// BuildStudents is started without any intent from the list, yet confirming still leads to
		// GenerationPayment with the new row.
		app.start(BuildStudents.class);
		app.type("student_name", "张小明");
		app.type("school_id_et", "S2024001");
		app.click("下一步");
		app.waitFor(ValidationStudents.class);
		app.click("确认绑定");
		app.waitFor(GenerationPayment.class);
		settle(app);
		assertNotNull(row(app, "张小明"));
	}

	@Test
	public void aSchoolNotOpenRefuses() throws Exception {
		AppDriver app = signedIn(null);
		bind(app, "刘小芳", "S2024005");
		// S2024005 belongs to a school without this feature, so both the payment and update
		// buttons only toast; performClick reaches them without a swipe.
		row(app, "刘小芳").findViewById(R.id.payment).performClick();
		assertEquals("该学校暂未开启次功能", app.latestToast());
		row(app, "刘小芳").findViewById(R.id.update_studentinfo).performClick();
		assertEquals("该学校暂未开启次功能", app.latestToast());
		bind(app, "张小明", "S2024001");
		row(app, "张小明").findViewById(R.id.update_studentinfo).performClick();
		app.waitFor(UpdateStudents.class);
		// 阳光第二小学 is found but not open for the feature, so picking it shows a dialog instead of
		// loading grades.
		app.type("edit_school_name", "第二");
		app.click("搜索");
		settle(app);
		app.click("阳光第二小学");
		assertTrue(app.shows("该学校暂未开启此功能!!"));
		app.click("确定");
		// Dismissing the dialog clears the school field, and with no school the form is refused as
		// incomplete.
		assertEquals("", app.text("edit_school_name"));
		app.click("确认修改");
		assertEquals("请填写完整信息", app.latestToast());
	}

	@Test
	public void paysAFeeOrderFromTheBalanceAndListsItsRecord() throws Exception {
		// The account starts with 2000, enough to cover the 1100.50 order.
		AppDriver app = signedIn("2000");
		// The user object is read again at the end to check the balance the server left.
		JsonObject user = AppDriver.server().account().findUser(new com.dorrorio.swd.utils.UserUtils(app.current()).getPhone());
		bind(app, "张小明", "S2024001");
		swipe(app, row(app, "张小明")).findViewById(R.id.payment).performClick();
		app.waitFor(PaymentOrder.class);
		settle(app);
		assertTrue(app.shows("书本费") && app.shows("120.50元"));
		assertEquals("合计：1100.50", app.text("all_price"));
		assertEquals("2024-2025学年第一学期", app.text("semester"));
		// Paying is refused until uniform details are chosen, because this school's order has
		// uniforms.
		app.click("立即缴费");
		assertEquals("请选择校服信息", app.latestToast());
		app.click("complete_tip");
		// The uniform pop-up pages through two uniform images.
		assertEquals(2, ((ViewPager) app.find("iv_uniform_images")).getAdapter().getCount());
		assertTrue(app.shows("夏季校服"));
		pickSex(app, "女");
		app.type("body_height", "120");
		app.click("submit");
		app.run(100);
		// After submitting, the order screen echoes the chosen sex and height.
		assertTrue(app.shows("性别：女") && app.shows("身高：120CM"));
		app.click("立即缴费");
		settle(app);
		// payment picks balance payment; its dialog shows the order total and takes the login
		// password.
		app.click("payment");
		assertEquals("1100.50", app.text("dialog_money"));
		app.type("password", AppDriver.PASSWORD);
		app.click("submit");
		app.waitFor(PaymentDetails.class);
		assertEquals("-1100.50元", app.text("money"));
		assertEquals("张小明　S2024001", app.text("student_name_no"));
		// 2000 − 1100.50 = 899.50; compareTo ignores scale, so 899.5 and 899.50 both pass.
		assertEquals(0, user.get("money").getAsBigDecimal().compareTo(new java.math.BigDecimal("899.50")));
		app.click("common_title_left_back");
		app.waitFor(GenerationPayment.class);
		app.click("缴费记录");
		app.waitFor(PaymentRecord.class);
		settle(app);
		// The record list shows the negative amount, the paid state and the student's name and
		// number.
		assertTrue(app.shows("-1100.50") && app.shows("支付成功"));
		assertTrue(app.shows("姓名：张小明　学籍号：S2024001"));
	}

	@Test
	public void balancePayNeedsTheLoginPasswordAndEnoughMoneyAndAChannelStaysUnpaid() throws Exception {
		// A balance of 100 is below the 1460.00 total, so only the funds check can stop the third
		// try.
		AppDriver app = signedIn("100");
		bind(app, "陈小华", "S2024004");
		row(app, "陈小华").findViewById(R.id.payment).performClick();
		app.waitFor(PaymentOrder.class);
		settle(app);
		assertEquals("合计：1460.00", app.text("all_price"));
		// Checks come in this order: empty password, wrong password, then too little money;
		// payByBalance asserts that none reaches PaymentDetails.
		payByBalance(app, "");
		assertEquals("密码不能为空", app.latestToast());
		// Closes the password dialog left open by the empty-password refusal before the next try
		// reopens it.
		app.click("dialog_close");
		payByBalance(app, "654321");
		assertEquals("支付密码错误", app.latestToast());
		payByBalance(app, AppDriver.PASSWORD);
		assertEquals("余额不足", app.latestToast());
		// The pay chooser is opened again and the Alipay row is chosen instead of the balance.
		app.click("立即缴费");
		settle(app);
		((View) app.find("支付宝支付").getParent()).performClick();
		app.click("payment");
		settle(app);
		// Extra time lets the channel's failure come back as a toast.
		app.run(300);
		assertEquals("支付失败", app.latestToast());
		app.current(PaymentOrder.class);
		// The order for S2024004 is kept with states 1, which this test takes as still unpaid.
		for (com.google.gson.JsonElement e : AppDriver.server().store().array("schoolFeeOrders")) {
			if ("S2024004".equals(e.getAsJsonObject().get("studentNo").getAsString())) {
				assertEquals(1, e.getAsJsonObject().get("states").getAsInt());
			}
		}
	}

	@Test
	public void payWaitsForTheFeeDetailsAndAnEmptyUniformListNeedsNoUniform() throws Exception {
		AppDriver app = signedIn(null);
		bind(app, "陈小华", "S2024004");
		// getItems.do supplies the fee details; its handler is swapped here and put back in
		// finally, so the replacement lasts only for this test.
		String path = "Dorrorio/item/getItems.do";
		StubServer.Handler old = AppDriver.server().handler(path);
		try {
			AppDriver.server().handle(path, req -> Reply.fail("暂无缴费项目"));
			row(app, "陈小华").findViewById(R.id.payment).performClick();
			app.waitFor(PaymentOrder.class);
			settle(app);
			app.click("立即缴费");
			// With no fee details loaded, paying is refused with a retry toast rather than opening
			// the chooser.
			assertEquals("请稍后重试", app.latestToast());
			app.click("common_title_left_back");
			app.waitFor(GenerationPayment.class);
			// Gson's parseString reads this lenient JSON with unquoted keys and single quotes;
			// uniformsPos is an empty list.
			AppDriver.server().handle(path, req -> Reply.ok(JsonParser.parseString(
					"{allPrice:1460, itemPos:[{itemName:'学费', itemPrice:1460}], schoolPo:{semesterName:'2024-2025学年第一学期'}, uniformsPos:[]}")));
			row(app, "陈小华").findViewById(R.id.payment).performClick();
			app.waitFor(PaymentOrder.class);
			settle(app);
			// With no uniforms the uniform prompt is hidden, and paying goes straight to the
			// confirm dialog.
			assertFalse(app.shows("complete_tip"));
			app.click("立即缴费");
			settle(app);
			assertTrue(app.shows("确认支付"));
		} finally {
			AppDriver.server().handle(path, old);
		}
	}

	@Test
	public void uniformSizesAreAllOrNone() throws Exception {
		AppDriver app = signedIn(null);
		bind(app, "张小明", "S2024001");
		row(app, "张小明").findViewById(R.id.payment).performClick();
		app.waitFor(PaymentOrder.class);
		settle(app);
		app.click("complete_tip");
		// The uniform form checks height first, then sex.
		app.click("submit");
		assertEquals("请输入身高", app.latestToast());
		app.type("body_height", "130");
		app.click("submit");
		assertEquals("请输选择性别", app.latestToast());
		pickSex(app, "男");
		// role_checkbox turns on the three body measurements, which must then all be filled in or
		// all be left out.
		app.click("role_checkbox");
		app.type("bust", "60");
		app.click("submit");
		assertEquals("请输入完整的三围", app.latestToast());
		// The refused form stays open with its height field.
		assertTrue(app.shows("body_height"));
		app.type("waistline", "55");
		app.type("hipline", "65");
		app.click("submit");
		app.run(100);
		assertTrue(app.shows("胸围：60CM") && app.shows("腰围：55CM") && app.shows("臀围：65CM"));

		// AddActivity is started directly with a one-uniform list under the extra key "unforms",
		// as the key stands.
		ArrayList<Uniform> uniforms = new ArrayList<>();
		uniforms.add(new Uniform());
		uniforms.get(0).setUniformsName("夏季校服");
		AddActivity screen = app.start(new Intent(RuntimeEnvironment.getApplication(), AddActivity.class).putExtra("unforms", uniforms));
		app.run(100);
		assertTrue(app.shows("夏季校服"));
		app.type("body_height", "130");
		app.click("submit");
		// This screen checks sex after height as well, with its own toast text.
		assertEquals("请选择性别", app.latestToast());
		app.click("sex");
		app.click("男");
		app.click("role_checkbox");
		app.type("hipline", "65");
		app.click("submit");
		assertEquals("请输入完整的三围", app.latestToast());
		// A refused submit keeps the chosen sex.
		assertEquals("男", app.text("sex"));
		app.start(PayTuition.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pay_tuition), app.text("common_title_content"));
		// PayTuition sits above the uniform screen; going back must return to the same AddActivity
		// instance.
		app.back();
		assertEquals(screen, app.current());
	}

	/** A new account, with that balance when given, signed in and on GenerationPayment. */
	private static AppDriver signedIn(String money) throws Exception {
		AppDriver app = new AppDriver();
		String phone = AppDriver.newUser();
		if (money != null) {
			// The balance is written as a BigDecimal on the server's user before login, so the app
			// reads it at login.
			AppDriver.server().account().findUser(phone).addProperty("money", new java.math.BigDecimal(money));
		}
		app.login(phone, AppDriver.PASSWORD);
		// settle lets the first list request finish, so every test starts from a loaded list.
		app.start(GenerationPayment.class);
		settle(app);
		return app;
	}

	/**
	 * Walks BuildStudents, then ValidationStudents, then GenerationPayment, checking the confirmed
	 * name on the way and that the new row is listed at the end.
	 */
	private static void bind(AppDriver app, String name, String studentNo) {
		app.click("+ 新增缴费账户");
		app.waitFor(BuildStudents.class);
		app.type("student_name", name);
		app.type("school_id_et", studentNo);
		app.click("下一步");
		app.waitFor(ValidationStudents.class);
		assertEquals("姓　名：" + name, app.text("student_name"));
		app.click("确认绑定");
		app.waitFor(GenerationPayment.class);
		settle(app);
		assertNotNull(row(app, name));
	}

	/** Runs the app until no loading dialog is shown. */
	/** On the student's edit screen: searches the query and picks the school from the results. */
	private static void pickSchool(AppDriver app, String query, String school) {
		// The search needs a request, so settle comes before picking from the results and again
		// after the pick loads the school's grades.
		app.type("edit_school_name", query);
		app.click("搜索");
		settle(app);
		app.click(school);
		settle(app);
	}

	/**
	 * Runs the app until no loading dialog is shown: a first run lets the request's ProgressDialog
	 * appear, so the wait can't pass before it shows, and a last run lets the screen apply the
	 * answer after the dialog closes.
	 */
	private static void settle(AppDriver app) {
		app.run(100);
		app.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		app.run(100);
	}

	/**
	 * Only the list's laid-out children are searched, so a row scrolled out of view gives null;
	 * children that are not SwipeLayout rows are skipped.
	 */
	private static View row(AppDriver app, String name) {
		ListView list = (ListView) app.find("student_list");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof SwipeLayout && name.equals(text(row, R.id.name))) {
				return row;
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		// Throws when the id is missing under the parent or is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Drags the row to the left, as a finger does, and waits for it to open. */
	private static View swipe(AppDriver app, View row) {
		// The drag starts 10 px inside the right edge at mid-height; ten moves of 40 px at 10 ms
		// steps carry it 400 px left by 100 ms, and the finger lifts at 110 ms.
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() - 10, y = row.getHeight() / 2f;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 400, y, 0));
		// Lets the open animation finish; the front child (index 1) then sits left of zero.
		app.run(300);
		assertTrue(((ViewGroup) row).getChildAt(1).getLeft() < 0);
		return row;
	}

	/**
	 * Opens the sex chooser, picks the option by its text and checks that the field shows it.
	 */
	private static void pickSex(AppDriver app, String sex) {
		app.click("sex");
		app.click(sex);
		assertEquals(sex, app.text("sex"));
	}

	/**
	 * Each try opens the chooser, picks balance payment and submits the password, then checks that
	 * no success screen opened.
	 */
	private static void payByBalance(AppDriver app, String password) {
		app.click("立即缴费");
		settle(app);
		app.click("payment");
		app.type("password", password);
		app.click("submit");
		settle(app);
		assertFalse(app.current() instanceof PaymentDetails);
	}
}
