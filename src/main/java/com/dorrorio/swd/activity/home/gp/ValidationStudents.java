/*
 * Shows a student record for the user to confirm, then binds that student to the user's phone
 * number on the server. The record arrives as the "studentinfo" extra, and each line is a label
 * plus a value colored by modifyStrColor. positive sends the binding request, and on success the
 * next screen depends on the intent's INTENT_KEY value.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.bean.Student;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

/**
 * Description 验证学生
 *
 */
public class ValidationStudents extends BaseActivity {

	/**
	 * Extra name for the caller code. A caller that passes INTENT_VALUE is answered by closing
	 * BuildStudents with RESULT_OK instead of opening GenerationPayment.
	 */
	public static String INTENT_KEY = "validate_student";
	public static int INTENT_VALUE = 8483;
	private ImageView mTitleBack;
	private TextView mTitleContent;

	private Student student;
	private int type;
	private TextView schoolName;
	private TextView studentName;
	private TextView grade;
	private TextView teacher;
	private TextView guardian;
	private TextView studentNo;
	private TextView studentClass;
	private TextView teacherPhone;
	private TextView guardianPhone;
	private MHttpUtils send;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valification_student);
		Intent intent = getIntent();
		student = (Student) intent.getSerializableExtra("studentinfo");
		// -1 when the extra is absent, which takes the GenerationPayment branch after a successful
		// binding.
		type = intent.getIntExtra(INTENT_KEY, -1);
		initView();
		initData();
	}

	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);

		schoolName = (TextView) findViewById(R.id.school_name);
		studentName = (TextView) findViewById(R.id.student_name);
		grade = (TextView) findViewById(R.id.grade);
		teacher = (TextView) findViewById(R.id.teacher);
		guardian = (TextView) findViewById(R.id.guardian);
		studentNo = (TextView) findViewById(R.id.school_id);
		studentClass = (TextView) findViewById(R.id.student_class);
		teacherPhone = (TextView) findViewById(R.id.teacher_phone);
		guardianPhone = (TextView) findViewById(R.id.guardian_phone);

	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText("确认学生信息");

		// student must be non-null here. Each label is three characters plus a full-width colon,
		// which modifyStrColor relies on.
		schoolName.setText(student.getSchoolName());
		studentName.setText(modifyStrColor("姓　名：" + student.getStudentName()));
		grade.setText(modifyStrColor("年　级：" + student.getGradeName()));
		teacher.setText(modifyStrColor("班主任：" + student.getTeacherName()));
		guardian.setText(modifyStrColor("监护人：" + student.getGuardianName()));
		studentNo.setText(modifyStrColor("学籍号：" + student.getStudentNo()));
		studentClass.setText(modifyStrColor("班　级：" + student.getClassName()));
		teacherPhone.setText(modifyStrColor("手机号：" + student.getTeacherPhone()));
		guardianPhone.setText(modifyStrColor("手机号：" + student.getGuardianPhone()));
	}

	/***
	 * 正确按钮
	 * 
	 * @param view
	 */
	public void positive(View view) {
		// Indeterminate progress dialog. It is dismissed in the finally of onSuccess and in
		// onFailure, so every reply closes it.
		dialog = ProgressDialog
				.show(ValidationStudents.this, "", getString(R.string.loading),
						true);
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params,
				new SignSharedPreferences(this));
		// The binding pairs the signed-in user's phone with the student number shown on screen.
		params.addBodyParameter("phone", new UserUtils(this).getPhone());
		params.addBodyParameter("studentNo", student.getStudentNo());
		send = MHttpUtils.obtain(this,
				"Dorrorio/bunding/addBunding.do", params, new MHttpUtils.MHttpCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						showToastShort(json.getString("message"));

						if (type == INTENT_VALUE) {
							// Uses the static BuildStudents.instance, so BuildStudents must still
							// be open; it receives RESULT_OK and closes together with this screen.
							BuildStudents.instance.setResult(RESULT_OK);
							BuildStudents.instance.finish();
							finish();
						} else {
							// This screen stays open beneath GenerationPayment.
							startActivity(new Intent(ValidationStudents.this,
									GenerationPayment.class));
						}
					} else {
						showToastShort(json.getString("message"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
				dialog.dismiss();
			}

		});
		send.send();
	}

	private SpannableStringBuilder modifyStrColor(String str) {
		// 构造一个SpannableStringBuilder
		SpannableStringBuilder mStyledText = new SpannableStringBuilder(str);
		ForegroundColorSpan mLabelColorSpan = new ForegroundColorSpan(
				Color.rgb(0x80, 0x80, 0x80));
		ForegroundColorSpan mValueColorSpan = new ForegroundColorSpan(
				Color.rgb(0x35, 0x35, 0x35));
		// 设置富文本样式
		mStyledText.setSpan(mLabelColorSpan, 0, 3,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mStyledText.setSpan(mValueColorSpan, 4, str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return mStyledText;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the binding request helper if positive ran.
		if (send != null) {
			send.recycle();
			send = null;
		}
	}
}
