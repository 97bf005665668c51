/*
 * Holds one order's number, total price, school, class, student and creation time as plain fields
 * with getters and setters. getAllPrice is the only getter that changes the value it returns.
 */
package com.dorrorio.swd.activity.home.gp.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 代收代缴订单
 */
public class ResultOrder implements Serializable {
	private String orderNo;
	private BigDecimal allPrice;
	private String schoolName;
	private String className;
	private String studentName;
	private String studentNo;
	private String createTime;

	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public BigDecimal getAllPrice() {
		// Rounds half up to two decimal places on every read and leaves the stored total
		// unchanged. For example, 12.005 reads as 12.01. A null total throws here.
		return allPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	public void setAllPrice(BigDecimal allPrice) {
		this.allPrice = allPrice;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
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
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
