/*
 * Holds one student's record: identity, school with its type and state, grade, class, the teacher
 * with a phone number, and the guardian with a phone number. Every field is a plain value with a
 * getter and setter, and nothing is checked or derived here. The class is Serializable, so a whole
 * record can travel in an intent, and StudentList carries one as its studentInfoPo.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;

/**
 * 学生信息，schoolStates 为 1 时学校已开通代收代缴
 */
public class Student implements Serializable {
	private String studentName;
	private String studentNo;
	private String schoolName;
	private String schoolNo;
	/**
	 * Kept as a String here, while School holds its type as an int.
	 */
	private String schoolType;
	/**
	 * The int defaults to 0 when it is never set.
	 */
	private int schoolStates;
	private String gradeName;
	/**
	 * Grade and class each come as a name plus a number, matching the pairs held by Grade and
	 * SClass.
	 */
	private String gradeNo;
	private String className;
	private String classNo;
	private String teacherName;
	private String teacherNo;
	/**
	 * Stored as given, with no format check.
	 */
	private String teacherPhone;
	private String guardianName;
	private String guardianPhone;

	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public String getStudentNo() {
		return studentNo;
	}
	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getSchoolNo() {
		return schoolNo;
	}
	public void setSchoolNo(String schoolNo) {
		this.schoolNo = schoolNo;
	}
	public String getSchoolType() {
		return schoolType;
	}
	public void setSchoolType(String schoolType) {
		this.schoolType = schoolType;
	}
	public int getSchoolStates() {
		return schoolStates;
	}
	public void setSchoolStates(int schoolStates) {
		this.schoolStates = schoolStates;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public String getGradeNo() {
		return gradeNo;
	}
	public void setGradeNo(String gradeNo) {
		this.gradeNo = gradeNo;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getClassNo() {
		return classNo;
	}
	public void setClassNo(String classNo) {
		this.classNo = classNo;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getTeacherNo() {
		return teacherNo;
	}
	public void setTeacherNo(String teacherNo) {
		this.teacherNo = teacherNo;
	}
	public String getTeacherPhone() {
		return teacherPhone;
	}
	public void setTeacherPhone(String teacherPhone) {
		this.teacherPhone = teacherPhone;
	}
	public String getGuardianName() {
		return guardianName;
	}
	public void setGuardianName(String guardianName) {
		this.guardianName = guardianName;
	}
	public String getGuardianPhone() {
		return guardianPhone;
	}
	public void setGuardianPhone(String guardianPhone) {
		this.guardianPhone = guardianPhone;
	}
}
