/*
 * Holds a school's name, number, state code, type code and semester name. Every field is a plain
 * value with a getter and setter, and nothing is checked or derived here.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;

/**
 * 学校（states 为 2 时未开通），作为 schoolPo 时带学期名称
 */
public class School implements Serializable {
	private String schoolName;
	private String schoolNo;
	/**
	 * The int defaults to 0 when it is never set.
	 */
	private int states;
	private int type;
	private String semesterName;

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
	public int getStates() {
		return states;
	}
	public void setStates(int states) {
		this.states = states;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSemesterName() {
		return semesterName;
	}
	public void setSemesterName(String semesterName) {
		this.semesterName = semesterName;
	}
}
