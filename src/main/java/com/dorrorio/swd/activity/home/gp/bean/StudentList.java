/*
 * Links a phone number to a bound student's number and that student's full Student record. Both
 * classes are Serializable, so the nested record travels with it in an intent.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;

/**
 * 绑定的学生
 */
public class StudentList implements Serializable {
	private String phone;
	private String studentNo;
	private Student studentInfoPo;

	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getStudentNo() {
		return studentNo;
	}
	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}
	public Student getStudentInfoPo() {
		return studentInfoPo;
	}
	public void setStudentInfoPo(Student studentInfoPo) {
		this.studentInfoPo = studentInfoPo;
	}
}
