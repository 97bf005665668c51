/*
 * Holds a class's display name and its number.
 */
package com.dorrorio.swd.activity.home.gp.bean;

/**
 * 班级
 */
public class SClass {
	private String className;
	private String classNo;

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
}
