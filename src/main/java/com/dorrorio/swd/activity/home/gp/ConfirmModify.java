/*
 * Shows a student's details for confirmation and, once confirmed, posts the student number and
 * class number to the server. onCreate reads a serialized StudentList from the intent extra
 * "student", binds the views, then fills them from its nested Student record. positive sends the
 * update; on success it closes the screen held by UpdateStudents.instance and then this one. The
 * request handle is kept in a field so onDestroy can recycle it.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.bean.Student;
import com.dorrorio.swd.activity.home.gp.bean.StudentList;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import org.json.JSONObject;

public class ConfirmModify extends BaseActivity{
	private ImageView mTitleBack;
	private TextView mTitleContent;
	private TextView studentName,grade,teacher,guardian,
			studentNo,studentClass,teacherPhone,guardianPhone,schoolName;
	private ProgressDialog dialog;
	/**
	 * Kept as a field only so onDestroy can recycle the request if the screen closes first. It
	 * stays null until positive runs.
	 */
	private MHttpUtils updateStudentInfo;//更新学生信息
	private StudentList studentList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_modify_student);
		// Must run before initData, which dereferences studentList. The caller puts a StudentList
		// under "student".
		studentList = (StudentList) getIntent().getSerializableExtra("student");
		initView();
		initData();
	}
	private void initView(){
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		studentName = (TextView) findViewById(R.id.student_name);//学生姓名
		grade = (TextView) findViewById(R.id.grade);//学生年级
		teacher = (TextView) findViewById(R.id.teacher);//班主任
		guardian = (TextView) findViewById(R.id.guardian);//监护人
		studentNo = (TextView) findViewById(R.id.school_id);//学籍号
		studentClass = (TextView) findViewById(R.id.student_class);//学生班级
		teacherPhone = (TextView) findViewById(R.id.teacher_phone);//班主任电话
		guardianPhone = (TextView) findViewById(R.id.guardian_phone);//监护人电话
		schoolName = (TextView) findViewById(R.id.school_name);//学校
	}
	private void initData(){
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText("确认学生信息");//设置标题
		Student student = studentList.getStudentInfoPo();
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
	//确定后修改班级
	public void positive(View view){
		dialog = ProgressDialog.show(ConfirmModify.this, "",
				getString(R.string.loading), true);
		RequestParams params = new RequestParams();
		params = MHttpUtils
				.getDefaultParams(params,
						new SignSharedPreferences(ConfirmModify.this));
		// The student number comes from the outer StudentList, while the class number comes from
		// its nested Student record.
		params.addBodyParameter("studentNo", studentList.getStudentNo());
		params.addBodyParameter("classNo", studentList.getStudentInfoPo().getClassNo());
		updateStudentInfo = MHttpUtils.obtain(ConfirmModify.this,
				"Dorrorio/bunding/updatepayStudent.do", params,
				new MHttpUtils.MHttpCallBack(){

					@Override
					public void onStart() {
						
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// Code 0 means success. Any other code leaves both screens open and
							// only shows the server message.
							if(json.getInt("code") == 0){
								// Sets RESULT_OK on the earlier screen before finishing it so its
								// caller sees the change, then closes this one as well.
								UpdateStudents.instance.setResult(RESULT_OK);
								UpdateStudents.instance.finish();
								finish();
								showToastShort(json.getString("message"));
							}else{
								showToastShort(json.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						showToastShort(R.string.network_exception);
						dialog.dismiss();
					}
			
		});
		updateStudentInfo.send();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when positive was never called.
		if(updateStudentInfo != null){
			updateStudentInfo.recycle();
			updateStudentInfo = null;
		}
	}
	//取消后返回上一界面
	public void backing(View view){
		finish();
	}
	//这段前面颜色为(128, 128, 128),后面颜色为(53, 53, 53).
	private SpannableStringBuilder modifyStrColor(String str){
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		ForegroundColorSpan labelSpan = new ForegroundColorSpan(Color.rgb(128, 128, 128));
		ForegroundColorSpan valueSpan = new ForegroundColorSpan(Color.rgb(53, 53, 53));
		builder.setSpan(labelSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(valueSpan, 4, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}
