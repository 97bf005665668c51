/*
 * Edits the school, grade, class and head-teacher fields of a student record passed in the intent,
 * then hands the edited record to ConfirmModify. Picking works as a chain. searchSchool fetches
 * matching schools into a GradePopupWindow, and each pick comes back through mHandler.
 * showSchoolInfo, showGradeInfo and showClassInfo each write the choice into the record's student
 * object and request the next level: grades, then classes, then the teacher. The fetched grade and
 * class lists are kept so their rows can reopen the pickers. schoolStatus records whether the
 * chosen school allows the change, and modify refuses to continue without it.
 */
package com.dorrorio.swd.activity.home.gp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.bean.Grade;
import com.dorrorio.swd.activity.home.gp.bean.SClass;
import com.dorrorio.swd.activity.home.gp.bean.School;
import com.dorrorio.swd.activity.home.gp.bean.Student;
import com.dorrorio.swd.activity.home.gp.bean.StudentList;
import com.dorrorio.swd.activity.home.gp.bean.Teacher;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class UpdateStudents extends BaseActivity implements View.OnClickListener {


    /**
     * Set to the most recently created screen in onCreate, and cleared when it finishes.
     */
    public static UpdateStudents instance = null;

    private ImageView mTitleBack;
    private TextView mTitleContent;


    private LinearLayout gradeLL;
    private LinearLayout classRoomLL;
    private LinearLayout schoolLL;

    private TextView studentName;
    private TextView studentNo;
    private EditText schoolEditText;
    private TextView grade;
    private TextView className;
    private TextView teacherName;
    private TextView teacherPhone;

    /**
     * Holds the latest picker popup opened from this screen and is replaced each time a list is
     * shown.
     */
    private GradePopupWindow popupWindow;

    /**
     * Record received as the "studentls" extra. Every pick writes into its getStudentInfoPo()
     * object, and that same object is sent on to ConfirmModify.
     */
    private StudentList student;

    /**
     * One helper per request stage, kept so onDestroy can recycle whichever ones were created.
     */
    private MHttpUtils selectSchool;
    private MHttpUtils selectGrade;
    private MHttpUtils selectClass;
    private MHttpUtils selectTeacher;

    /**
     * Lists from the last grade and class requests. While a list is null, its row does not open a
     * picker.
     */
    private List<Grade> grades;
    private List<SClass> sClasses;
    private Teacher teacher;

    /**
     * True only after a school whose states value is not 2 has been picked. It starts false, so
     * the record loaded from the intent cannot be submitted until a school is searched and picked.
     */
    private boolean schoolStatus = false;


    /**
     * Every GradePopupWindow here is given this handler. The what code decides which bean type obj
     * holds and which step runs next.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12:
                    showSchoolInfo((School) msg.obj);
                    break;
                case 13:
                    showGradeInfo((Grade) msg.obj);
                    break;
                case 14:
                    showClassInfo((SClass) msg.obj);
                    break;
            }
        }
    };

    /**
     * Stores the picked class and loads its teacher. The teacher fields change only when a
     * response with code 0 arrives, so on any other reply they keep their previous values.
     */
    private void showClassInfo(SClass pickedClass) {
        className.setText(pickedClass.getClassName());
        student.getStudentInfoPo().setClassName(pickedClass.getClassName());
        student.getStudentInfoPo().setClassNo(pickedClass.getClassNo());
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params,
                new SignSharedPreferences(UpdateStudents.this));
        params.addBodyParameter("classNo", pickedClass.getClassNo());
        params.addBodyParameter("position", "1");
        selectTeacher = MHttpUtils.obtain(
                UpdateStudents.this,
                "Dorrorio/allMessage/findAllTeacherByClass.do",
                params, new MHttpUtils.MHttpCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // The response wraps a single teacher object in data. Any other code
                            // leaves the teacher fields unchanged, with no message shown.
                            if (json.getInt("code") == 0) {
                                teacher = GsonTools.getClass(
                                        json.getString("data"),
                                        Teacher.class);
                                teacherName.setText(teacher.getTeacherName());
                                teacherPhone.setText(teacher.getPhone());
                                student.getStudentInfoPo().setTeacherName(teacher.getTeacherName());
                                student.getStudentInfoPo().setTeacherNo(teacher.getTeacherNo());
                                student.getStudentInfoPo().setTeacherPhone(teacher.getPhone());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showToastShort(R.string.network_exception);
                    }
                });
        selectTeacher.send();
    }

    /**
     * Stores the picked grade, then loads its classes. The class fields keep their old values
     * until the list arrives and its first class is preselected.
     */
    private void showGradeInfo(Grade pickedGrade) {
        grade.setText(pickedGrade.getGradeName());
        student.getStudentInfoPo().setGradeName(pickedGrade.getGradeName());
        student.getStudentInfoPo().setGradeNo(pickedGrade.getGradeNo());
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params,
                new SignSharedPreferences(UpdateStudents.this));
        params.addBodyParameter("gradeNo", pickedGrade.getGradeNo());
        selectClass = MHttpUtils.obtain(UpdateStudents.this,
                "Dorrorio/allMessage/findAllClass.do", params,
                new MHttpUtils.MHttpCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 0) {
                                // Replaces the stored list, so the class row later reopens this
                                // grade's classes.
                                sClasses = GsonTools
                                        .getClasses(json.getString("data"),
                                                SClass.class);

                                // The first class is written into the record at once. Its teacher
                                // is not loaded, because only a pick through the popup calls
                                // showClassInfo.
                                if (!sClasses.isEmpty()) {
                                    className.setText(sClasses.get(0)
                                            .getClassName());
                                    student.getStudentInfoPo().setClassName(sClasses.get(0)
                                            .getClassName());
                                    student.getStudentInfoPo().setClassNo(sClasses.get(0)
                                            .getClassNo());
                                }
                                // An empty list still opens the popup; only the preselection above
                                // is skipped.
                                GradePopupWindow popupWindow = new GradePopupWindow<SClass>(
                                        UpdateStudents.this, sClasses,
                                        mHandler,classRoomLL.getWidth());
                                popupWindow
                                        .showAsDropDown(findViewById(R.id.classroom_ll));
                            } else {
                                showToastShort("暂未查找到班级");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showToastShort(R.string.network_exception);
                    }
                });
        selectClass.send();
    }


    /**
     * Applies a school pick. A states value of 2 marks a school without this feature: a dialog
     * explains it, schoolStatus turns false, the name box is cleared, and the record is left
     * unchanged.
     */
    private void showSchoolInfo(School pickedSchool) {

        if (pickedSchool.getStates() == 2) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setMessage("该学校暂未开启此功能!!");
            builder.setPositiveButton("确定", null);
            builder.show();
            schoolStatus = false;
            schoolEditText.setText("");
        } else {
            schoolStatus = true;
            schoolEditText.setText(pickedSchool.getSchoolName());
            student.getStudentInfoPo().setSchoolNo(pickedSchool.getSchoolNo());
            student.getStudentInfoPo().setSchoolName(pickedSchool.getSchoolName());
            // The school type is an int on the bean but is stored in the record as its decimal
            // text.
            student.getStudentInfoPo().setSchoolType(String.valueOf(pickedSchool.getType()));
            // 换了学校，旧学校的班级、班主任和班级列表不再适用
            sClasses = null;
            className.setText("");
            teacherName.setText("");
            teacherPhone.setText("");
            student.getStudentInfoPo().setClassName("");
            student.getStudentInfoPo().setClassNo("");
            student.getStudentInfoPo().setTeacherName("");
            student.getStudentInfoPo().setTeacherNo("");
            student.getStudentInfoPo().setTeacherPhone("");
            RequestParams params = new RequestParams();
            params = MHttpUtils.getDefaultParams(params,
                    new SignSharedPreferences(UpdateStudents.this));
            params.addBodyParameter("schoolNo", pickedSchool.getSchoolNo());
            selectGrade = MHttpUtils
                    .obtain(UpdateStudents.this,
                            "Dorrorio/allMessage/findAllGrade.do", params,
                            new MHttpUtils.MHttpCallBack() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        // Unlike the class and teacher calls, this response is
                                        // parsed as a bare JSON array. The empty check therefore
                                        // runs on the raw text, and empty text or "[]" means no
                                        // grades.
                                        if (!StringUtils.idEmpty(result)
                                                && !"[]".equals(result)) {

                                            grades = GsonTools.getClasses(result,
                                                    Grade.class);

                                            // The first grade is preselected, as with classes. The
                                            // class fields were cleared when the school was picked,
                                            // so they stay empty until a grade's class list arrives.
                                            if (!grades.isEmpty()) {
                                                grade.setText(grades.get(0).getGradeName());
                                                student.getStudentInfoPo().setGradeName(grades.get(0).getGradeName());
                                                student.getStudentInfoPo().setGradeNo(grades.get(0).getGradeNo());
                                            }

                                            // Opens automatically after a school pick, sized to
                                            // the grade row's width and anchored below it.
                                            popupWindow = new GradePopupWindow<Grade>(
                                                    UpdateStudents.this, grades,
                                                    mHandler, gradeLL.getWidth());
                                            popupWindow
                                                    .showAsDropDown(findViewById(R.id.grade_ll));
                                        } else {
                                            showToastShort("暂未查找到年级");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onFailure(HttpException error,
                                                      String msg) {
                                    showToastShort(R.string.network_exception);
                                }

                            });
            selectGrade.send();
        }
    }


    /**
     * instance is set before the views are built. initView must run before initListener and
     * initData, because both use the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_student);
        instance = this;
        // Null if the extra is missing; initData then leaves the views blank.
        student = (StudentList) getIntent().getSerializableExtra(
                "studentls");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        gradeLL = (LinearLayout) findViewById(R.id.grade_ll);
        classRoomLL = (LinearLayout) findViewById(R.id.classroom_ll);
        schoolLL = (LinearLayout) findViewById(R.id.school_ll);
        studentName = (TextView) findViewById(R.id.student_name);
        studentNo = (TextView) findViewById(R.id.student_no);
        grade = (TextView) findViewById(R.id.grade);
        className = (TextView) findViewById(R.id.class_name);
        teacherName = (TextView) findViewById(R.id.teacher_name);
        teacherPhone = (TextView) findViewById(R.id.teacher_phone);
        schoolEditText = (EditText) findViewById(R.id.edit_school_name);

    }

    /**
     * The school row gets no listener here, so the school picker opens only from searchSchool.
     */
    private void initListener() {
        mTitleBack.setOnClickListener(this);
        gradeLL.setOnClickListener(this);
        classRoomLL.setOnClickListener(this);
    }

    private void initData() {
        mTitleContent.setText("帐号修改");

        if (student != null) {
            Student stu = student.getStudentInfoPo();

            studentName.setText(stu.getStudentName());
            studentNo.setText(stu.getStudentNo());
            grade.setText(stu.getGradeName());
            className.setText(stu.getClassName());
            teacherName.setText(stu.getTeacherName());
            teacherPhone.setText(stu.getTeacherPhone());
            schoolEditText.setText(stu.getSchoolName());

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_left_back:
                finish();
                break;
            case R.id.grade_ll:
                // Reopens the last fetched grade list, but only while the picked school allows the
                // change. Before any school pick, grades is null and the tap does nothing.
                if (grades != null && schoolStatus) {
                    popupWindow = new GradePopupWindow<Grade>(UpdateStudents.this,
                            grades, mHandler, gradeLL.getWidth());
                    popupWindow.showAsDropDown(findViewById(R.id.grade_ll));
                }
                break;
            case R.id.classroom_ll:
                // The same rule applies to classes: sClasses stays null until a grade's classes
                // arrive, and a new school pick resets it to null.
                if (sClasses != null && schoolStatus) {
                    popupWindow = new GradePopupWindow<SClass>(UpdateStudents.this,
                            sClasses, mHandler,classRoomLL.getWidth());
                    popupWindow.showAsDropDown(findViewById(R.id.classroom_ll));
                }
                break;
            default:
                break;
        }

    }

    private String lastSchoolName = null;

    /**
     * Searches schools by the typed name and shows the matches in a popup under the school row.
     * Blank text, or text equal to the previous search, is refused with a toast.
     */
    public void searchSchool(View view) {
        final String schoolStr = schoolEditText.getText().toString().trim();

        if (StringUtils.idEmpty(schoolStr) || schoolStr.equals(lastSchoolName)) {
            showToastShort("请尝试更改输入的内容");
            return;
        }
        // The text is recorded before the request is sent, so it is refused even if this request
        // fails. Only changing the text allows another search.
        lastSchoolName = schoolStr;
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params,
                new SignSharedPreferences(UpdateStudents.this));
        params.addBodyParameter("schoolName", schoolStr);
        selectSchool = MHttpUtils
                .obtain(UpdateStudents.this,
                        "Dorrorio/allMessage/getAllSchool.do", params,
                        new MHttpUtils.MHttpCallBack() {

                            @Override
                            public void onSuccess(String result) {
                                try {

                                    // As with grades, the response is a bare JSON array, and empty
                                    // text or "[]" means no match.
                                    if (!StringUtils.idEmpty(result)
                                            && !"[]".equals(result)) {

                                        List<School> schools = GsonTools.getClasses(result, School.class);
                                        popupWindow = new GradePopupWindow<School>(UpdateStudents.this, schools, mHandler, schoolLL.getWidth());
                                        popupWindow.showAsDropDown(findViewById(R.id.school_ll));
                                    } else {
                                        showToastShort("未找到该学校");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                showToastShort(R.string.network_exception);
                            }

                        });
        selectSchool.send();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request helper that was created is recycled and its reference dropped.
        if (selectSchool != null) {
            selectSchool.recycle();
            selectSchool = null;
        }
        if (selectGrade != null) {
            selectGrade.recycle();
            selectGrade = null;
        }

        if (selectClass != null) {
            selectClass.recycle();
            selectClass = null;
        }

        if (selectTeacher != null) {
            selectTeacher.recycle();
            selectTeacher = null;
        }
        // ConfirmModify finishes this screen through instance while it is still open
        if (isFinishing()) {
            // A destroy that is not a finish leaves instance in place; a recreated screen
            // overwrites it in onCreate anyway.
            instance = null;
        }
    }

    /**
     * Submits only with a non-blank school name and a school that allows the change. The edited
     * record goes to ConfirmModify as the "student" extra, and this screen stays open.
     */
    public void modify(View view) {
        if (StringUtils.idEmpty(schoolEditText.getText().toString().trim())) {
            showToastShort("请填写完整信息");
            return;
        }
        // A school name that was typed but never picked leaves schoolStatus false, so it gets the
        // same dialog as a blocked school.
        if (schoolStatus) {
            Intent intent = new Intent(this, ConfirmModify.class);
            intent.putExtra("student", student);
            startActivity(intent);
        } else {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setMessage("该学校暂未开启此功能!!");
            builder.setPositiveButton("确定", null);
            builder.show();
        }
    }
}
