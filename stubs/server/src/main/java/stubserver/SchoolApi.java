package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A stand-in for the app's backend, which can't be reached: the calls of the school fees (代收代缴): students, bindings, fee orders and payments.
 * Seed: schools (states 1 open, 2 not open; semesterName), schoolGrades (schoolNo), schoolClasses (gradeNo),
 * schoolTeachers (classNo, position "1" the class teacher), schoolStudents (classNo, guardian), schoolFeeItems
 * (schoolNo, gradeNo, itemName, itemPrice), schoolUniforms (schoolNo); the app adds schoolBindings (phone, studentNo)
 * and schoolFeeOrders (states 1 unpaid, 2 paid). The balance is the user's "money".
 */
final class SchoolApi {

	private static final String CLOSED = "该学校暂未开启此功能";

	private final StubServer server;
	private final Store store;

	SchoolApi(StubServer server) {
		this.server = server;
		this.store = server.store();
	}

	void register() {
		server.handle("Dorrorio/bunding/findGuardianInfo.do", this::findGuardianInfo);
		server.handle("Dorrorio/bunding/findStudentInfo.do", this::findStudentInfo);
		server.handle("Dorrorio/bunding/addBunding.do", this::addBunding);
		server.handle("Dorrorio/bunding/deleteBunding.do", this::deleteBunding);
		server.handle("Dorrorio/bunding/updatepayStudent.do", this::updatepayStudent);
		server.handle("Dorrorio/allMessage/getAllSchool.do", this::getAllSchool);
		server.handle("Dorrorio/allMessage/findAllGrade.do", this::findAllGrade);
		server.handle("Dorrorio/allMessage/findAllClass.do", this::findAllClass);
		server.handle("Dorrorio/allMessage/findAllTeacherByClass.do", this::findAllTeacherByClass);
		server.handle("Dorrorio/item/getItems.do", this::getItems);
		server.handle("Dorrorio/paymentfees/addPaymentOrder.do", this::addPaymentOrder);
		server.handle("Dorrorio/paymentfees/orderPays.do", this::orderPays);
		server.handle("Dorrorio/paymentfees/getPaymentOrderInfo.do", this::getPaymentOrderInfo);
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
	}

	private JsonObject teacherOf(String classNo) {
		for (JsonElement e : store.array("schoolTeachers")) {
			JsonObject t = e.getAsJsonObject();
			if (classNo.equals(str(t, "classNo")) && "1".equals(str(t, "position"))) {
				return t;
			}
		}
		return null;
	}

	/** The student as bean Student: the student with its class, grade, school and class teacher. */
	private JsonObject studentInfo(JsonObject student) {
		JsonObject c = store.find("schoolClasses", "classNo", str(student, "classNo"));
		JsonObject g = store.find("schoolGrades", "gradeNo", str(c, "gradeNo"));
		JsonObject s = store.find("schools", "schoolNo", str(g, "schoolNo"));
		JsonObject t = teacherOf(str(c, "classNo"));
		JsonObject info = new JsonObject();
		info.addProperty("studentName", str(student, "studentName"));
		info.addProperty("studentNo", str(student, "studentNo"));
		info.addProperty("schoolName", str(s, "schoolName"));
		info.addProperty("schoolNo", str(s, "schoolNo"));
		info.addProperty("schoolType", str(s, "type"));
		info.addProperty("schoolStates", s.get("states").getAsInt());
		info.addProperty("gradeName", str(g, "gradeName"));
		info.addProperty("gradeNo", str(g, "gradeNo"));
		info.addProperty("className", str(c, "className"));
		info.addProperty("classNo", str(c, "classNo"));
		info.addProperty("teacherName", str(t, "teacherName"));
		info.addProperty("teacherNo", str(t, "teacherNo"));
		info.addProperty("teacherPhone", str(t, "phone"));
		info.addProperty("guardianName", str(student, "guardianName"));
		info.addProperty("guardianPhone", str(student, "guardianPhone"));
		return info;
	}

	private JsonObject binding(String phone, String studentNo) {
		for (JsonElement e : store.array("schoolBindings")) {
			JsonObject b = e.getAsJsonObject();
			if (phone.equals(str(b, "phone")) && studentNo.equals(str(b, "studentNo"))) {
				return b;
			}
		}
		return null;
	}

	// phone: the students bound to it (StudentList); no data when there are none
	private Reply findGuardianInfo(Request req) {
		String phone = req.param("phone", "");
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array("schoolBindings")) {
			JsonObject b = e.getAsJsonObject();
			JsonObject student = store.find("schoolStudents", "studentNo", str(b, "studentNo"));
			if (phone.equals(str(b, "phone")) && student != null) {
				JsonObject row = new JsonObject();
				row.addProperty("phone", phone);
				row.addProperty("studentNo", str(student, "studentNo"));
				row.add("studentInfoPo", studentInfo(student));
				list.add(row);
			}
		}
		return list.size() == 0 ? Reply.ok("您还没有绑定学生", null) : Reply.ok(list);
	}

	// studentName, studentNo
	private Reply findStudentInfo(Request req) {
		JsonObject student = store.find("schoolStudents", "studentNo", req.param("studentNo"));
		if (student == null || !str(student, "studentName").equals(req.param("studentName"))) {
			return Reply.fail("未查询到该学生");
		}
		return Reply.ok(studentInfo(student));
	}

	// phone, studentNo
	private Reply addBunding(Request req) {
		String phone = req.param("phone", "");
		String studentNo = req.param("studentNo", "");
		if (store.find("schoolStudents", "studentNo", studentNo) == null) {
			return Reply.fail("未查询到该学生");
		}
		if (binding(phone, studentNo) != null) {
			return Reply.fail("该学生已绑定");
		}
		JsonObject b = new JsonObject();
		b.addProperty("phone", phone);
		b.addProperty("studentNo", studentNo);
		store.array("schoolBindings").add(b);
		return Reply.ok("绑定成功", null);
	}

	// phone, studentNo
	private Reply deleteBunding(Request req) {
		JsonObject b = binding(req.param("phone", ""), req.param("studentNo", ""));
		if (b == null) {
			return Reply.fail("未绑定该学生");
		}
		store.array("schoolBindings").remove(b);
		return Reply.ok("删除成功", null);
	}

	// studentNo, classNo: moves the student to the class
	private Reply updatepayStudent(Request req) {
		JsonObject student = store.find("schoolStudents", "studentNo", req.param("studentNo"));
		JsonObject c = store.find("schoolClasses", "classNo", req.param("classNo"));
		if (student == null || c == null) {
			return Reply.fail("请选择班级");
		}
		JsonObject g = store.find("schoolGrades", "gradeNo", str(c, "gradeNo"));
		if (store.find("schools", "schoolNo", str(g, "schoolNo")).get("states").getAsInt() == 2) {
			return Reply.fail(CLOSED);
		}
		student.addProperty("classNo", str(c, "classNo"));
		return Reply.ok("修改成功", null);
	}

	// schoolName (part of it): a bare array of schools
	private Reply getAllSchool(Request req) {
		String name = req.param("schoolName", "");
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array("schools")) {
			JsonObject s = e.getAsJsonObject();
			if (str(s, "schoolName").contains(name)) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "schoolName", "schoolNo", "states", "type" }) {
					row.add(key, s.get(key));
				}
				list.add(row);
			}
		}
		return Reply.raw(list);
	}

	private JsonArray rows(String arrayKey, String field, String value, String... keys) {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array(arrayKey)) {
			JsonObject o = e.getAsJsonObject();
			if (value != null && value.equals(str(o, field))) {
				JsonObject row = new JsonObject();
				for (String key : keys) {
					row.add(key, o.get(key));
				}
				list.add(row);
			}
		}
		return list;
	}

	// schoolNo: a bare array of grades
	private Reply findAllGrade(Request req) {
		return Reply.raw(rows("schoolGrades", "schoolNo", req.param("schoolNo"), "gradeName", "gradeNo"));
	}

	// gradeNo
	private Reply findAllClass(Request req) {
		JsonArray list = rows("schoolClasses", "gradeNo", req.param("gradeNo"), "className", "classNo");
		return list.size() == 0 ? Reply.fail("暂未查找到班级") : Reply.ok(list);
	}

	// classNo, position ("1" the class teacher)
	private Reply findAllTeacherByClass(Request req) {
		for (JsonElement e : store.array("schoolTeachers")) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "classNo").equals(req.param("classNo")) && str(t, "position").equals(req.param("position"))) {
				JsonObject teacher = new JsonObject();
				for (String key : new String[] { "teacherName", "teacherNo", "phone" }) {
					teacher.add(key, t.get(key));
				}
				return Reply.ok(teacher);
			}
		}
		return Reply.fail("暂未查找到班主任");
	}

	/** The fee sheet (bean OrderDetail) of a school's grade, or null when it has no fee items. */
	private JsonObject feeSheet(JsonObject school, String gradeNo, Request req) {
		JsonArray items = new JsonArray();
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonElement e : store.array("schoolFeeItems")) {
			JsonObject item = e.getAsJsonObject();
			if (str(school, "schoolNo").equals(str(item, "schoolNo")) && str(item, "gradeNo").equals(gradeNo)) {
				JsonObject row = new JsonObject();
				row.add("itemName", item.get("itemName"));
				row.add("itemPrice", item.get("itemPrice"));
				items.add(row);
				sum = sum.add(item.get("itemPrice").getAsBigDecimal());
			}
		}
		if (items.size() == 0) {
			return null;
		}
		JsonObject sheet = new JsonObject();
		sheet.addProperty("allPrice", sum);
		sheet.add("itemPos", items);
		JsonObject schoolPo = new JsonObject();
		schoolPo.add("schoolName", school.get("schoolName"));
		schoolPo.add("schoolNo", school.get("schoolNo"));
		schoolPo.add("semesterName", school.get("semesterName"));
		sheet.add("schoolPo", schoolPo);
		JsonArray uniforms = rows("schoolUniforms", "schoolNo", str(school, "schoolNo"), "uniformsName", "uniformsUrl");
		for (JsonElement e : uniforms) {
			JsonObject u = e.getAsJsonObject();
			u.addProperty("uniformsUrl", req.absoluteUrl(str(u, "uniformsUrl")));
		}
		if (uniforms.size() > 0) {
			sheet.add("uniformsPos", uniforms);
		}
		return sheet;
	}

	// schoolNo, gradeNo: the fee items, their sum, the semester and the school's uniforms
	private Reply getItems(Request req) {
		JsonObject school = store.find("schools", "schoolNo", req.param("schoolNo"));
		if (school == null || school.get("states").getAsInt() == 2) {
			return Reply.fail(CLOSED);
		}
		JsonObject sheet = feeSheet(school, req.param("gradeNo"), req);
		return sheet == null ? Reply.fail("暂无缴费项目") : Reply.ok(sheet);
	}

	// phone, studentNo, semesterName, and the uniform's height, sex (1 男, 2 女) and bust, waist, hipline (all or none)
	private Reply addPaymentOrder(Request req) {
		String phone = req.param("phone", "");
		JsonObject student = store.find("schoolStudents", "studentNo", req.param("studentNo"));
		if (student == null || binding(phone, str(student, "studentNo")) == null) {
			return Reply.fail("未绑定该学生");
		}
		JsonObject info = studentInfo(student);
		JsonObject school = store.find("schools", "schoolNo", str(info, "schoolNo"));
		if (school.get("states").getAsInt() == 2) {
			return Reply.fail(CLOSED);
		}
		JsonObject sheet = feeSheet(school, str(info, "gradeNo"), req);
		if (sheet == null) {
			return Reply.fail("暂无缴费项目");
		}
		int sizes = 0;
		for (String key : new String[] { "bust", "waist", "hipline" }) {
			sizes += req.param(key, "").isEmpty() ? 0 : 1;
		}
		if (sheet.has("uniformsPos") && (req.param("height", "").isEmpty() || req.param("sex", "").isEmpty())) {
			return Reply.fail("请选择校服信息");
		}
		if (sizes != 0 && sizes != 3) {
			return Reply.fail("请输入完整的三围");
		}
		JsonObject order = new JsonObject();
		String id = store.nextId("schoolFeeOrders");
		order.addProperty("id", id);
		order.addProperty("orderNo", new SimpleDateFormat("'JF'yyyyMMddHHmmss").format(new Date()) + id);
		order.add("allPrice", sheet.get("allPrice"));
		order.add("schoolName", info.get("schoolName"));
		order.add("className", info.get("className"));
		order.add("studentName", info.get("studentName"));
		order.add("studentNo", info.get("studentNo"));
		order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		JsonObject result = order.deepCopy();
		result.remove("id");
		order.addProperty("phone", phone);
		order.addProperty("states", 1);
		order.add("studentInfoPo", info);
		JsonObject itemsInfo = new JsonObject();
		itemsInfo.add("allPrice", sheet.get("allPrice"));
		itemsInfo.add("schoolPo", sheet.get("schoolPo"));
		order.add("itemsInfo", itemsInfo);
		for (String key : new String[] { "height", "sex", "bust", "waist", "hipline" }) {
			order.addProperty(key, req.param(key));
		}
		store.array("schoolFeeOrders").add(order);
		return Reply.ok(result);
	}

	// orderNo, type (4 balance with passwd; 8 alipay, 5 wx, 9 upacp with Channel: a Ping++ charge)
	private Reply orderPays(Request req) {
		JsonObject user = server.currentUser(req);
		if (user == null) {
			return Reply.notLoggedIn();
		}
		JsonObject order = store.find("schoolFeeOrders", "orderNo", req.param("orderNo"));
		if (order == null || !str(order, "phone").equals(str(user, "phone"))) {
			return Reply.fail("订单不存在");
		}
		if (order.get("states").getAsInt() == 2) {
			return Reply.fail("该订单已支付");
		}
		BigDecimal price = order.get("allPrice").getAsBigDecimal();
		if (!"4".equals(req.param("type"))) {
			JsonObject charge = new JsonObject();
			charge.addProperty("id", "ch_" + str(order, "orderNo"));
			charge.addProperty("object", "charge");
			charge.addProperty("channel", req.param("Channel"));
			charge.addProperty("order_no", str(order, "orderNo"));
			charge.addProperty("amount", price.movePointRight(2).intValue());
			charge.addProperty("currency", "cny");
			charge.addProperty("paid", false);
			return Reply.ok(charge);
		}
		if (!str(user, "password").equals(req.param("passwd"))) {
			return Reply.fail("支付密码错误");
		}
		BigDecimal money = user.has("money") ? user.get("money").getAsBigDecimal() : BigDecimal.ZERO;
		if (money.compareTo(price) < 0) {
			return Reply.fail("余额不足");
		}
		user.addProperty("money", money.subtract(price));
		order.addProperty("states", 2);
		return Reply.ok("支付成功", null);
	}

	// phone, states (2 paid): the user's fee orders in that state (bean Record)
	private Reply getPaymentOrderInfo(Request req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : store.array("schoolFeeOrders")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "phone").equals(req.param("phone")) && str(o, "states").equals(req.param("states"))) {
				list.add(o);
			}
		}
		return Reply.ok(list);
	}
}
