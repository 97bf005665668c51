/*
 * Holds a class teacher's name, number and phone number as plain fields with getters and setters.
 */
package com.dorrorio.swd.activity.home.gp.bean;

/**
 * 班主任
 */
public class Teacher {
	private String teacherName;
	private String teacherNo;
	private String phone;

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
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
