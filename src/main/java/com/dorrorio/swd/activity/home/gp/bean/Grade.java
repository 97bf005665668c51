/*
 * Holds a grade's display name and its number.
 */
package com.dorrorio.swd.activity.home.gp.bean;

/**
 * 年级
 */
public class Grade {
	private String gradeName;
	private String gradeNo;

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
}
